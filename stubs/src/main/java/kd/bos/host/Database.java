// Stand-in for the host platform: the one embedded H2 database behind every DBRoute. Tables are
// created from the metadata on first use.
package kd.bos.host;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.MemDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/**
 * Keeps one static JDBC connection to an H2 database, using the URL last opened or else the
 * gl.db.url system property or DEFAULT_URL. Each new connection gets a sequence, a table for every
 * main entity in Metadata and a table for each of its entry entities, with columns typed from the
 * property types. reset drops all objects and creates them again. begin and end count nesting on
 * that shared connection, so only the outermost end commits or rolls back, and a rollback asked
 * for at any depth rolls back everything. execute, query and queryDataSet convert parameters with
 * toJdbc, and queryDataSet reads rows back through fromJdbc into a MemDataSet.
 */
public final class Database {
    public static final String DEFAULT_URL = "jdbc:h2:mem:gl;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static Connection connection;

    private Database() {
    }

    private static String url;

    public static synchronized Connection connection() {
        return open(url == null ? System.getProperty("gl.db.url", DEFAULT_URL) : url);
    }

    /** The connection to the database at this URL; another URL closes the one open before. */
    public static synchronized Connection open(String dbUrl) {
        if (connection != null && !dbUrl.equals(url)) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            connection = null;
        }
        if (connection == null) {
            try {
                url = dbUrl;
                connection = DriverManager.getConnection(dbUrl, "sa", "");
                createTables(connection);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    /** Empties the database: every table is dropped and created anew from the metadata. */
    public static synchronized void reset() {
        try (Statement st = connection().createStatement()) {
            st.execute("DROP ALL OBJECTS");
            createTables(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void createTables(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS gl_id_seq START WITH 1000000000");
            for (MainEntityType type : Metadata.entities().values()) {
                st.execute(ddl(type, null));
                for (DynamicProperty p : type.getProperties()) {
                    if (p.isEntry()) {
                        st.execute(ddl((EntityType) p.getItemType(), "fid BIGINT DEFAULT 0"));
                    }
                }
            }
        }
    }

    private static String ddl(EntityType type, String parentKey) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getTable()).append(" (");
        sb.append(type.getPkColumn()).append(" BIGINT PRIMARY KEY");
        if (parentKey != null) {
            sb.append(", ").append(parentKey);
        }
        for (DynamicProperty p : type.getProperties()) {
            // Two properties may name one column (gl_assist value and assvals): it is created once.
            if (p.getAlias() != null && !"id".equals(p.getName()) && sb.indexOf(" " + p.getAlias() + " ") < 0) {
                sb.append(", ").append(p.getAlias()).append(' ').append(sqlType(p));
            }
        }
        return sb.append(')').toString();
    }

    private static String sqlType(DynamicProperty p) {
        switch (p.getType()) {
            case "int": return "INT DEFAULT 0";
            case "text": return "VARCHAR DEFAULT ''";
            case "bool": return "CHAR(1) DEFAULT '0'";
            case "decimal": return "DECIMAL(28,10) DEFAULT 0";
            case "date": return "TIMESTAMP";
            default: return "BIGINT DEFAULT 0";
        }
    }

    private static int txDepth;
    private static boolean txRollback;

    /** Opens a transaction; nested ones join it, and a rollback of any rolls back all. */
    public static synchronized void begin() {
        try {
            if (txDepth++ == 0) {
                connection().setAutoCommit(false);
                txRollback = false;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void end(boolean rollback) {
        txRollback |= rollback;
        try {
            if (--txDepth == 0) {
                if (txRollback) {
                    connection().rollback();
                } else {
                    connection().commit();
                }
                connection().setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value as the runner prints it: dates as yyyy-MM-dd, decimals without trailing zeros. */
    public static String format(Object v) {
        if (v instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
            return (d.scale() < 0 ? d.setScale(0) : d).toPlainString();
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        return String.valueOf(v);
    }

    public static synchronized long newId() {
        try (Statement st = connection().createStatement();
             ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR gl_id_seq")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a SQL script file (seed data). */
    public static void runScript(String file) {
        execute("RUNSCRIPT FROM '" + file.replace("'", "''") + "'");
    }

    public static int execute(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, toJdbc(params[i]));
        }
        return ps;
    }

    /** A Java value as the database stores it: booleans '1'/'0', chars as text, dates as timestamps. */
    public static Object toJdbc(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof Character) return v.toString();
        if (v instanceof Date && !(v instanceof Timestamp)) return new Timestamp(((Date) v).getTime());
        return v;
    }

    public static <T> T query(String sql, Object[] params, ResultHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** A query's rows as a data set; the column types come from the result, or from {@code types}. */
    public static DataSet queryDataSet(String sql, Object[] params, String[] names, String[] types) {
        return query(sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            String[] labels = new String[n];
            DataType[] dataTypes = new DataType[n];
            for (int i = 0; i < n; i++) {
                labels[i] = names == null ? md.getColumnLabel(i + 1) : names[i];
                dataTypes[i] = types == null ? dataType(md.getColumnType(i + 1)) : dataType(types[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = fromJdbc(rs.getObject(i + 1), dataTypes[i]);
                }
                rows.add(row);
            }
            return new MemDataSet(new RowMeta(labels, dataTypes), rows);
        });
    }

    static Object fromJdbc(Object v, DataType type) {
        if (v == null) return null;
        if (type == DataType.BooleanType) return "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString());
        if (type == DataType.LongType && v instanceof Number) return ((Number) v).longValue();
        if (type == DataType.IntegerType && v instanceof Number) return ((Number) v).intValue();
        if (type == DataType.BigDecimalType && !(v instanceof BigDecimal)) return new BigDecimal(v.toString());
        if (v instanceof Timestamp) return new Date(((Timestamp) v).getTime());
        if (v instanceof java.sql.Date) return new Date(((java.sql.Date) v).getTime());
        return v;
    }

    public static DataType dataType(String metaType) {
        switch (metaType) {
            case "int": return DataType.IntegerType;
            case "text": return DataType.StringType;
            case "bool": return DataType.BooleanType;
            case "decimal": return DataType.BigDecimalType;
            case "date": return DataType.DateType;
            case "any": return DataType.AnyType;
            default: return DataType.LongType;
        }
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT: return DataType.LongType;
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return DataType.IntegerType;
            case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return DataType.BigDecimalType;
            case Types.TIMESTAMP: case Types.DATE: case Types.TIMESTAMP_WITH_TIMEZONE: return DataType.DateType;
            case Types.BOOLEAN: return DataType.BooleanType;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.CLOB: return DataType.StringType;
            default: return DataType.AnyType;
        }
    }

    public interface ResultHandler<T> {
        T handle(ResultSet rs) throws SQLException;
    }
}
