// Stand-in for the platform: entity metadata, read from the metadata section of the loaded data files.
package kd.bos.entity;

import kd.bos.standin.EntityStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return EntityStore.metadata(entityNumber);
    }
}
