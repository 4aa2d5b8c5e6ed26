/*
 * Hands out JDBC connections from a c3p0 pool and takes them back. getConnection can apply a
 * transaction isolation level and refuses any connection that is not in auto-commit mode.
 * closeConnection rolls back any open work before closing. The Statement overload closes the
 * statement first and then its connection. Errors while closing are logged and never thrown.
 */
package com.galvarix.commons.sql.proxy;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionGetter {

    final static Logger LOGGER = LogManager.getLogger(ConnectionGetter.class.getName());

    private final ComboPooledDataSource cpds;
    private final int transactionIsolation;

    /**
     * The alias names a c3p0 configuration. TRANSACTION_NONE marks that the pool's own isolation
     * level is left unchanged.
     */
    public ConnectionGetter(String dbAlias) throws Exception {
        cpds = new ComboPooledDataSource(dbAlias);
        transactionIsolation = Connection.TRANSACTION_NONE;
    }

    public ConnectionGetter(String dbAlias, int transactionIsolation ) throws Exception {
        cpds = new ComboPooledDataSource(dbAlias);
        this.transactionIsolation = transactionIsolation;
    }

    public Connection getConnection() throws Exception {
        Connection con = cpds.getConnection();
        try {
            if (transactionIsolation != Connection.TRANSACTION_NONE) {
                con.setTransactionIsolation(transactionIsolation);
            }
            // Callers rely on auto-commit mode, so a connection handed out without it is refused with
            // an exception.
            if (!con.getAutoCommit()) {
                throw new Exception("AutoCommit false ing Connection.get !!!!");

            }
        } catch (Exception e) {
            // a refused connection goes back to the pool
            con.close();
            throw e;
        }
        return con;
    }

    public void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                try {
                    // JDBC does not allow rollback while auto-commit is on, so it is switched off
                    // first. The rollback discards anything left uncommitted before the connection
                    // goes back to the pool.
                    connection.setAutoCommit(false);
                    connection.rollback();
                } catch (SQLException e) {
                    LOGGER.error("Error rolling back connection ", e);
                } finally {
                    // In the finally block, close runs even when the rollback failed.
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.error("Error closing connection ", e);
            }
        }
    }

    public void closeConnection(Statement stmt) {
        if (stmt != null) {
            try {
                // The connection is fetched before the statement is closed, because a closed
                // statement can no longer report its connection.
                Connection con = stmt.getConnection();
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOGGER.error("Error closing statement ", e);
                } finally {
                    closeConnection(con);
                }
            } catch (SQLException e) {
                LOGGER.error("Error closing connection ", e);
            }
        }
    }
}
