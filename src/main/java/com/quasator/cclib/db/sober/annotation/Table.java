/*
 * Marks a class as a table entity and sets its table name, storage engine and default charset.
 */
package com.quasator.cclib.db.sober.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/** table name, the class's simple name when empty */
	String name() default "";

	/**
	 * With both defaults, generated DDL ends with ENGINE=InnoDB DEFAULT CHARSET=utf8.
	 */
	String engine() default "InnoDB";

	String charset() default "utf8";
}
