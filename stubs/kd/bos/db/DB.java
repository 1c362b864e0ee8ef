// Stand-in for the platform: runs SQL queries on the stand-in database.
package kd.bos.db;

import kd.bos.standin.StandInDB;

public final class DB {
    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return StandInDB.query(sql, params, handler);
    }
}
