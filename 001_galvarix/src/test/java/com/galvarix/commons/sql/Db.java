/*
 * Test helper for the sql tests. It builds one connection pool when the class loads, runs a
 * parameterised statement on a borrowed connection and copies any result into a CachedRowSet, then
 * turns rows into comparable strings. The rows are copied before the connection goes back to the
 * pool, so callers can still read them afterwards.
 */
package com.galvarix.commons.sql;

import com.galvarix.commons.sql.proxy.ConnectionGetter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/** H2 in memory, reached through the c3p0 named configuration "h2" of c3p0-config.xml. */
final class Db {

    static final ConnectionGetter POOL;

    static {
        try {
            POOL = new ConnectionGetter("h2");
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception. Wrapping the failure makes
            // class loading fail, so every later use of Db errors out.
            throw new ExceptionInInitializerError(e);
        }
    }

    static void exec(String sql, Object... params) throws Exception {
        rows(sql, params);
    }

    /** Runs the statement with its parameters; a query's rows come back in a CachedRowSet. */
    static CachedRowSet rows(String sql, Object... params) throws Exception {
        Connection con = POOL.getConnection();
        // Only the statement is closed here. The connection goes back through closeConnection in
        // finally, even when prepare or execute throws.
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
            // execute is true only when the first result is a result set. For DDL and DML the
            // rowset comes back empty.
            if (ps.execute()) {
                crs.populate(ps.getResultSet());
            }
            return crs;
        } finally {
            POOL.closeConnection(con);
        }
    }

    /** The visible rows as "v1,v2,..." in cursor order. */
    static List<String> list(ResultSet rs) throws Exception {
        List<String> rows = new ArrayList<>();
        rs.beforeFirst();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // A SQL NULL is appended as "null", so the row (1, NULL) reads "1,null", which
            // JoinTest expects.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append(i > 1 ? "," : "").append(rs.getObject(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static List<String> sorted(ResultSet rs) throws Exception {
        List<String> rows = list(rs);
        // Natural String order compares text, so "11,2" sorts before "5,5". Callers use this where
        // the code under test fixes no row order.
        rows.sort(null);
        return rows;
    }
}
