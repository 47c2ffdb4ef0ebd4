/*
 * Tests DruidManager against druid-test.properties: each alias gives a provider connected to its
 * own database, one alias falls back to a backup source, and bad configs or unknown aliases raise
 * DruidException.
 */
package com.quasator.cclib.druid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DruidManagerTest {
	@BeforeClass
	public static void init() throws DruidException {
		// Loaded once for the whole class; every test reads the aliases it sets up.
		DruidManager.init("druid-test.properties");
	}

	private static String databaseOf(String alias) throws DruidException, SQLException {
		// Both the connection and the result set are closed when the block ends.
		try (Connection c = DruidManager.getProvider(alias).getConnection();
				ResultSet rs = c.createStatement().executeQuery("SELECT DATABASE()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void connectsEachAlias() throws Exception {
		assertEquals("MAIN", databaseOf("main"));
		assertEquals("USER", databaseOf("user"));
	}

	@Test
	public void fallsBackToBackupWhenNormalSourceFails() throws Exception {
		assertEquals("BACKUP", databaseOf("log"));
	}

	@Test
	public void rejectsBadConfigAndUnknownAlias() {
		// Each file breaks the config differently, and all must fail at init rather than later.
		assertThrows(DruidException.class, () -> DruidManager.init("no-such.properties"));
		assertThrows(DruidException.class, () -> DruidManager.init("druid-bad-prefix.properties"));
		assertThrows(DruidException.class, () -> DruidManager.init("druid-no-dot.properties"));
		assertThrows(DruidException.class, () -> DruidManager.init("druid-no-name.properties"));
		assertThrows(DruidException.class, () -> DruidManager.getProvider("nobody"));
	}
}
