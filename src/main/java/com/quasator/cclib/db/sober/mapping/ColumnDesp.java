/*
 * Describes one annotated field as a table column: its name, its DDL text, the public getter that
 * reads its value and, when asked for, its key constraints.
 */
package com.quasator.cclib.db.sober.mapping;

import com.quasator.cclib.db.sober.annotation.Column;
import com.quasator.cclib.db.sober.annotation.Constraint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ColumnDesp {
	private String columnName;
	private String definition;

	public Method getter;
	public Constraint constraint;

	/**
	 * @param withConstraint
	 *            read the field's constraint, as a table's entity does
	 * @return null when the field is not a column
	 */
	public static ColumnDesp createFrom(Class<?> clazz, Field f, boolean withConstraint)
			throws SecurityException, NoSuchMethodException {
		Column column = f.getAnnotation(Column.class);
		if (column == null) {
			return null;
		}
		ColumnDesp cd = new ColumnDesp();
		String name = f.getName();
		cd.columnName = name;
		cd.definition = column.value();
		// Only the first letter is capitalised, so field first needs a public getFirst();
		// getMethod finds public methods only and otherwise throws NoSuchMethodException.
		cd.getter = clazz.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
		if (withConstraint) {
			cd.constraint = f.getAnnotation(Constraint.class);
		}
		return cd;
	}

	public String columnDefinationString() {
		// Backticks quote the name, giving for example `first` varchar(32) NOT NULL.
		return String.format("`%s` %s", columnName, definition);
	}

	public String getColumnName() {
		return columnName;
	}
}
