// Stand-in for the platform: one row of a DataSet, read by select-list position or by field.
package kd.bos.algo;

public interface Row {

    Long getLong(int index);

    Long getLong(String field);
}
