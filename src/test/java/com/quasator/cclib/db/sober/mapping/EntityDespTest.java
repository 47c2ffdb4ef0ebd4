/*
 * Tests the table mapping: DDL generated from annotated entity classes, running it plus an insert
 * on an in-memory H2 database in MySQL mode, table name and option defaults, rejection of an
 * entity without an id, and column lists with and without constraints. The nested classes are
 * fixtures, each covering one annotation case.
 */
package com.quasator.cclib.db.sober.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quasator.cclib.db.sober.SoberException;
import com.quasator.cclib.db.sober.annotation.Column;
import com.quasator.cclib.db.sober.annotation.Constraint;
import com.quasator.cclib.db.sober.annotation.Table;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;

public class EntityDespTest {
	@Table(name = "person")
	public static class Person {
		@Column("int(11) NOT NULL AUTO_INCREMENT")
		private Integer id;
		/**
		 * first is at position 2 and last at 1 of idx_name, so the key lists `last` before
		 * `first`.
		 */
		@Column("varchar(32) NOT NULL")
		@Constraint(key = { "2@idx_name" })
		private String first;
		@Column("varchar(32) NOT NULL")
		@Constraint(key = { "1@idx_name" })
		private String last;
		@Column("varchar(64) NOT NULL")
		@Constraint(unique = { "1@uq_email" })
		private String email;
		private String notAColumn;

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getFirst() { return first; }
		public String getLast() { return last; }
		public String getEmail() { return email; }
	}

	@Table
	public static class Unnamed {
		@Column("int(11) NOT NULL AUTO_INCREMENT")
		private Integer id;

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
	}

	public static class NoTable {
		@Column("int(11) NOT NULL AUTO_INCREMENT")
		private Integer id;

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
	}

	/**
	 * Has no id field, which EntityDesp.createFrom rejects with SoberException.
	 */
	@Table
	public static class NoId {
		@Column("int(11)")
		private Integer count;

		public Integer getCount() { return count; }
	}

	@Test
	public void createsTableAndInsertsRowOnMySqlMode() throws Exception {
		EntityDesp desp = EntityDesp.createFrom(Person.class);
		String ddl = desp.tableDefinationString();
		assertTrue(ddl, ddl.contains("  KEY `idx_name` (`last`,`first`)"));
		assertTrue(ddl, ddl.contains("  UNIQUE `uq_email` (`email`)"));

		Person p = new Person();
		p.first = "Ada";
		p.last = "Lovelace";
		p.email = "ada@example.org";
		// The DDL is MySQL syntax, so H2 runs in MySQL compatibility mode on a private in-memory
		// database.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:sober;MODE=MySQL")) {
			c.createStatement().execute(ddl);
			PreparedStatement ps = c.prepareStatement("INSERT INTO person " + desp.insertValueString(p));
			List<Object> values = desp.valueList(p);
			// JDBC parameters are 1-based, so value i binds to placeholder i + 1 in valueList
			// order.
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			ps.executeUpdate();
			ResultSet rs = c.createStatement().executeQuery("SELECT id, first, last, email FROM person");
			rs.next();
			// id was never set on p, so the auto-increment column is expected to give the first
			// row 1.
			assertEquals(1, rs.getInt(1));
			assertEquals("Ada", rs.getString(2));
			assertEquals("Lovelace", rs.getString(3));
			assertEquals("ada@example.org", rs.getString(4));
		}
	}

	@Test
	public void takesSimpleClassNameWithoutTableName() throws Exception {
		assertTrue(EntityDesp.createFrom(Unnamed.class).tableDefinationString()
				.startsWith("CREATE TABLE IF NOT EXISTS Unnamed ("));
		assertTrue(EntityDesp.createFrom(NoTable.class).tableDefinationString()
				.endsWith(") ENGINE=InnoDB DEFAULT CHARSET=utf8;\n"));
	}

	@Test
	public void rejectsEntityWithoutId() {
		assertThrows(SoberException.class, () -> EntityDesp.createFrom(NoId.class));
	}

	@Test
	public void fragmentGivesColumnsWithoutConstraints() throws Exception {
		List<ColumnDesp> columns = FragmentDesp.createFrom(Person.class).getColumns();
		assertEquals(4, columns.size());
		// Index 1 is first, so the test relies on columns following field declaration order: id,
		// first, last, email.
		assertEquals("`first` varchar(32) NOT NULL", columns.get(1).columnDefinationString());
		// FragmentDesp reads columns without constraints, while EntityDesp keeps them, as the next
		// line checks.
		assertNull(columns.get(1).constraint);
		assertNotNull(EntityDesp.createFrom(Person.class).getColumns().get(1).constraint);
	}
}
