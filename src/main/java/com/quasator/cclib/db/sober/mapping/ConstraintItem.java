/*
 * Pairs a column name with its position inside one key or unique constraint.
 */
package com.quasator.cclib.db.sober.mapping;

public class ConstraintItem {
	private int index;
	private String columnName;

	public ConstraintItem(int index, String columnName) {
		this.index = index;
		this.columnName = columnName;
	}

	public int getIndex() {
		return index;
	}

	public String getColumnName() {
		return columnName;
	}
}
