package com.quasator.cclib.db.sober.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The keys a column belongs to, each entry as "index@keyName"; the columns of one key are ordered by index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Constraint {
	/**
	 * Non-unique keys; "2@idx_name" puts this column second in idx_name.
	 */
	String[] key() default {};

	String[] unique() default {};
}
