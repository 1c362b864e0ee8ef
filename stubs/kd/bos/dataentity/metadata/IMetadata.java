// Stand-in for the platform: a named metadata element with its column alias.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getAlias();

    String getName();
}
