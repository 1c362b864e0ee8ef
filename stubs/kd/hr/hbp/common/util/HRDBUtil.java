// Stand-in for the platform: runs HR SQL queries and updates on the stand-in database.
package kd.hr.hbp.common.util;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.standin.StandInDB;

public final class HRDBUtil {
    private HRDBUtil() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return StandInDB.query(sql, params, handler);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return StandInDB.update(sql, params);
    }
}
