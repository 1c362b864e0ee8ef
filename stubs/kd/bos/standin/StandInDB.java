// Stand-in for the platform: the one H2 database behind every DB route, with its schemas run on first use.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import kd.bos.db.ResultSetHandler;

public final class StandInDB {
    private static final String[] SCHEMAS = {"/db/hbss_paramwhitelist.sql", "/standin/platform_schema.sql"};
    private static final Set<String> READY = new HashSet<>();

    private StandInDB() {
    }

    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    public static int update(String sql, Object[] params) {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("update failed: " + sql, e);
        }
    }

    public static void execute(String script) {
        try (Connection c = connect()) {
            run(c, script);
        } catch (SQLException e) {
            throw new IllegalStateException("script failed", e);
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private static synchronized Connection connect() throws SQLException {
        String url = System.getProperty("standin.jdbc.url", "jdbc:h2:mem:hbss;DB_CLOSE_DELAY=-1");
        Connection c = DriverManager.getConnection(url);
        if (!READY.contains(url)) {
            try {
                for (String schema : SCHEMAS) {
                    run(c, resource(schema));
                }
            } catch (SQLException | RuntimeException e) {
                c.close();
                throw e;
            }
            READY.add(url);
        }
        return c;
    }

    private static String resource(String path) {
        try (InputStream in = StandInDB.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing on the classpath: " + path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static void run(Connection c, String script) throws SQLException {
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\\R")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        try (Statement st = c.createStatement()) {
            for (String statement : sql.toString().split(";")) {
                if (!statement.isBlank()) {
                    st.execute(statement);
                }
            }
        }
    }
}
