package net.zenvanor.vinject.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The SQLite connection that repositories use.
 */
public final class Database {

    private static Connection connection;

    private Database() {
    }

    /**
     * Opens the SQLite database in the given file (its folder made when absent).
     */
    public static synchronized void open(File file) {
        close();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open database " + file, e);
        }
    }

    /**
     * @return the open connection
     * @throws IllegalStateException when no database is open
     */
    public static synchronized Connection getConnection() {
        if (connection == null) {
            throw new IllegalStateException("Database is not open");
        }
        return connection;
    }

    /**
     * Closes the connection, if open.
     */
    public static synchronized void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException ignored) {
        }
        connection = null;
    }
}
