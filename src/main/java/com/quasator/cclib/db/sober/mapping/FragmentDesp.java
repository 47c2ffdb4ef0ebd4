/*
 * Collects column descriptions for the declared fields of a class, as EntityDesp.createFrom does,
 * but with false passed to ColumnDesp.createFrom, no table name and no id requirement. Fields that
 * yield null are left out.
 */
package com.quasator.cclib.db.sober.mapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FragmentDesp {
	private List<ColumnDesp> columns = new ArrayList<>();

	public static FragmentDesp createFrom(Class<?> clazz) throws SecurityException, NoSuchMethodException {
		FragmentDesp fragmentDesp = new FragmentDesp();
		for (Field f : clazz.getDeclaredFields()) {
			ColumnDesp cd = ColumnDesp.createFrom(clazz, f, false);
			if (cd != null) {
				fragmentDesp.columns.add(cd);
			}
		}

		return fragmentDesp;
	}

	// -----------setters and getters--------------
	public List<ColumnDesp> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDesp> columns) {
		this.columns = columns;
	}
}
