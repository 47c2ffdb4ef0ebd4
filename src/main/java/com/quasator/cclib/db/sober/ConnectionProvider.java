/*
 * Hands out JDBC connections to callers, failing with SQLException.
 */
package com.quasator.cclib.db.sober;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider {
	Connection getConnection() throws SQLException;
}
