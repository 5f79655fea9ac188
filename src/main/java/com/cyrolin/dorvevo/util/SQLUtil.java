/*
 * Closes JDBC objects without throwing, so they can be called in cleanup code without hiding an
 * earlier exception.
 */
package com.cyrolin.dorvevo.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes JDBC objects, ignoring null and any SQLException.
 */
public class SQLUtil {

    public static void closeQuietly(ResultSet resultSet) {
        try {
            // A null argument does nothing, so a resource that was never opened can be passed in.
            if (resultSet != null)
                resultSet.close();
        } catch (SQLException ignored) {
        }
    }

    public static void closeQuietly(Statement statement) {
        try {
            if (statement != null)
                statement.close();
        } catch (SQLException ignored) {
        }
    }

    public static void closeQuietly(Connection connection) {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException ignored) {
        }
    }
}
