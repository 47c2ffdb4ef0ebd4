/*
 * Builds a description of an annotated class and turns it into MySQL-style SQL text. createFrom
 * reads the Table annotation and declared fields into a table name, a ColumnDesp list and the id
 * accessors. tableDefinationString renders CREATE TABLE from those columns, and insertValueString
 * and valueList give insert placeholders and their values. All three walk the same columns list,
 * so its order sets both the SQL column order and the order of bound values.
 */
package com.quasator.cclib.db.sober.mapping;

import com.quasator.cclib.db.sober.SoberException;
import com.quasator.cclib.db.sober.annotation.Table;
import com.quasator.cclib.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityDesp {
	private Class<?> pojoClass;
	private String tableName;
	private List<ColumnDesp> columns = new ArrayList<>();

	/**
	 * Set by createFrom to the public getId() and setId(Integer) of the class.
	 */
	public Method idGetter;
	public Method idSetter;

	/**
	 * Null when the class has no Table annotation.
	 */
	public Table table;

	/**
	 * The table name falls back to the simple class name when the annotation is absent or its name
	 * is empty. Only fields declared on this class are scanned, and fields for which
	 * ColumnDesp.createFrom returns null are left out. One column must be named exactly id, and
	 * getMethod then needs public getId() and setId(Integer), else NoSuchMethodException is
	 * thrown.
	 */
	public static EntityDesp createFrom(Class<?> clazz)
			throws SecurityException, NoSuchMethodException, SoberException {
		EntityDesp entityDescription = new EntityDesp();
		Table t = clazz.getAnnotation(Table.class);
		entityDescription.table = t;
		if (t == null || t.name().equals("")) {
			entityDescription.setTableName(clazz.getSimpleName());
		} else {
			entityDescription.setTableName(t.name());
		}
		entityDescription.setPojoClass(clazz);

		boolean hasId = false;
		for (Field f : clazz.getDeclaredFields()) {
			ColumnDesp columnDescription = ColumnDesp.createFrom(clazz, f, true);
			if (columnDescription != null) {
				entityDescription.columns.add(columnDescription);
				if (columnDescription.getColumnName().equals("id")) {
					hasId = true;
				}
			}
		}

		if (hasId == false) {
			throw new SoberException("No id field defined.");
		}
		entityDescription.idGetter = entityDescription.pojoClass.getMethod("getId");
		entityDescription.idSetter = entityDescription.pojoClass.getMethod("setId", Integer.class);

		return entityDescription;
	}

	/**
	 * Chooses which annotation array getConstraintDefStrings reads and which keyword it writes.
	 */
	private enum ConstraintType {
		KEY, UNIQUE,
	}

	/** carries @Table's defaults for an entity without the annotation */
	@Table
	private static class DefaultTable {
	}

	/**
	 * Column lines, a primary key that is always on `id`, then KEY and UNIQUE groups are joined
	 * with comma-newline, so the last inner line has no trailing comma.
	 */
	public String tableDefinationString() {
		List<String> definations = new ArrayList<>();
		definations.add(String.format("CREATE TABLE IF NOT EXISTS %s (", getTableName()));
		List<String> columnDefinations = new ArrayList<>();
		for (ColumnDesp cd : columns) {
			columnDefinations.add("  " + cd.columnDefinationString());
		}
		columnDefinations.add("  PRIMARY KEY (`id`)");
		columnDefinations.addAll(getConstraintDefStrings(ConstraintType.KEY));
		columnDefinations.addAll(getConstraintDefStrings(ConstraintType.UNIQUE));
		definations.add(StringUtil.join(",\n", columnDefinations));
		// Without a Table on the entity, the annotation on DefaultTable supplies @Table's default
		// engine and charset.
		Table t = table != null ? table : DefaultTable.class.getAnnotation(Table.class);
		definations.add(String.format(") ENGINE=%s DEFAULT CHARSET=%s;\n", t.engine(), t.charset()));
		return StringUtil.join("\n", definations);
	}

	/**
	 * Each entry has the form index@name; for example, 2@idx_email puts this column at position 2
	 * in group idx_email. Entries that don't split into exactly two parts are skipped, and a
	 * non-numeric index throws NumberFormatException.
	 */
	private List<String> getConstraintDefStrings(ConstraintType type) {
		Map<String, ArrayList<ConstraintItem>> collections = new HashMap<>();
		for (ColumnDesp cd : columns) {
			if (cd.constraint == null) {
				continue;
			}

			String[] ks = null;
			if (type == ConstraintType.KEY) {
				ks = cd.constraint.key();
			}
			if (type == ConstraintType.UNIQUE) {
				ks = cd.constraint.unique();
			}

			for (String k : ks) {
				String[] itemSplit = k.split("@");
				if (itemSplit.length != 2) {
					continue;
				}
				int index = Integer.parseInt(itemSplit[0]);
				String keyName = itemSplit[1];
				ConstraintItem ci = new ConstraintItem(index, cd.getColumnName());

				if (collections.containsKey(keyName)) {
					collections.get(keyName).add(ci);
				} else {
					// No group is ever stored under an empty name, so entries with an empty name
					// are dropped here.
					if (keyName.equals("")) {
						continue;
					}
					ArrayList<ConstraintItem> list = new ArrayList<ConstraintItem>();
					list.add(ci);
					collections.put(keyName, list);
				}
			}

		}

		List<String> constraints = new ArrayList<String>();
		// Groups come out in HashMap order, and within a group the columns are ordered by
		// ConstrainItemComparator.
		for (Map.Entry<String, ArrayList<ConstraintItem>> entry : collections.entrySet()) {
			ArrayList<ConstraintItem> curConstraintItem = entry.getValue();

			Collections.sort(curConstraintItem, new ConstrainItemComparator());
			List<String> sortedConstraintString = new ArrayList<String>();
			for (ConstraintItem ci : curConstraintItem) {
				sortedConstraintString.add(String.format("`%s`", ci.getColumnName()));
			}

			String cons = null;
			if (type == ConstraintType.KEY) {
				cons = "KEY";
			}
			if (type == ConstraintType.UNIQUE) {
				cons = "UNIQUE";
			}
			constraints.add(String.format("  %s `%s` (%s)", cons, entry.getKey(), StringUtil.join(",", sortedConstraintString)));
		}

		return constraints;
	}

	/**
	 * For columns id, name and age this yields (name,age) VALUES (?,?). Math.max keeps an id-only
	 * entity from a negative length, which gives () VALUES ().
	 */
	public String insertValueString(Object obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (ColumnDesp desp : columns) {
			String name = desp.getColumnName();
			if (name.equals("id")) {
				continue;
			}
			names.append(String.format("%s,", name));
			values.append("?,");
		}

		return String.format("(%s) VALUES (%s)", names.subSequence(0, Math.max(0, names.length() - 1)),
				values.subSequence(0, Math.max(0, values.length() - 1)));
	}

	/**
	 * Uses the same order and the same id skip as insertValueString, so each value lines up with
	 * its placeholder.
	 */
	public List<Object> valueList(Object obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		List<Object> values = new ArrayList<>();
		for (ColumnDesp desp : columns) {
			String name = desp.getColumnName();
			if (name.equals("id")) {
				continue;
			}
			Object o = desp.getter.invoke(obj);
			values.add(o);
		}

		return values;
	}

	// -----------setters and getters--------------
	public Class<?> getPojoClass() {
		return pojoClass;
	}

	public void setPojoClass(Class<?> pojoClass) {
		this.pojoClass = pojoClass;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<ColumnDesp> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDesp> columns) {
		this.columns = columns;
	}
}
