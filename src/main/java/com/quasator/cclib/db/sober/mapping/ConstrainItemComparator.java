/*
 * Orders constraint items by ascending index, so a key's columns follow their declared positions.
 */
package com.quasator.cclib.db.sober.mapping;

import java.util.Comparator;

public class ConstrainItemComparator implements Comparator<ConstraintItem> {
	@Override
	public int compare(ConstraintItem a, ConstraintItem b) {
		return Integer.compare(a.getIndex(), b.getIndex());
	}
}
