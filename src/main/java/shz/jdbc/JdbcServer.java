package shz.jdbc;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import javax.sql.DataSource;

import shz.AccessibleHelp;
import shz.PRException;

/**
 * Plain JDBC over a DataSource. A class maps to the table of its simple name and a field to the
 * column of its name, both in snake_case (OperationRecord.oldData is operation_record.old_data);
 * the field named id is the id column.
 */
public class JdbcServer {

    private final DataSource dataSource;

    public JdbcServer(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Runs the function with one connection, closed afterwards, and this server as the executor.
     */
    public <R> R apply(BiFunction<Connection, JdbcServer, R> function) {
        // The connection closes when the function returns, so nothing returned may still need it.
        try (Connection connection = dataSource.getConnection()) {
            return function.apply(connection, this);
        } catch (SQLException e) {
            throw PRException.of(e);
        }
    }

    public boolean isIdField(Field field) {
        // Matched by name only; the field's type plays no part.
        return "id".equals(field.getName());
    }

    /**
     * Inserts the fields that have a value, so the database fills the others; returns the row
     * count.
     */
    public int insert(Connection connection, Object entity) {
        final Map<String, Object> values = new LinkedHashMap<>();
        // Null fields are left out, so the database fills those columns, such as a generated id.
        for (Field field : AccessibleHelp.fields(entity.getClass())) {
            final Object value = AccessibleHelp.getField(field, entity);
            if (value != null) {
                values.put(name(field.getName()), value);
            }
        }
        // Table and column names come from class and field names, never from values. Values go
        // only through placeholders, in the same LinkedHashMap order as the columns.
        final String sql = "INSERT INTO " + name(entity.getClass().getSimpleName())
            + " (" + String.join(", ", values.keySet())
            + ") VALUES (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            int i = 0;
            for (Object value : values.values()) {
                // JDBC parameter indexes start at 1, hence the pre-increment.
                ps.setObject(++i, value);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw PRException.of(e);
        }
    }

    /**
     * A new instance filled from the row with that id, null when there is none.
     */
    public <T> T selectById(Connection connection, Class<T> cls, Object id) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + name(cls.getSimpleName()) + " WHERE id = ?")) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read.
                if (!rs.next()) {
                    return null;
                }
                final T t = AccessibleHelp.newObject(cls);
                for (Field field : AccessibleHelp.fields(cls)) {
                    // SELECT * must give a column for every field. An unknown column label makes
                    // getObject throw SQLException, which comes out as PRException.
                    AccessibleHelp.setField(field, t, rs.getObject(name(field.getName()), field.getType()));
                }
                return t;
            }
        } catch (SQLException e) {
            throw PRException.of(e);
        }
    }

    private static String name(String javaName) {
        // "OperationRecord" gives "operation_record", "item2Name" gives "item2_name" and "id"
        // stays "id". A run of capitals is not split: "HTTPServer" gives "httpserver".
        return javaName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

}
