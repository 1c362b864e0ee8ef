// Stand-in for the platform: a query result read once, row by row.
package kd.bos.algo;

public interface DataSet extends AutoCloseable {

    boolean hasNext();

    Row next();

    @Override
    void close();
}
