package com.brivilio.cdc.web.models;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AllotCsvParser: Annotate these on fields that should be parsed into CSV <p>
 * One can choose to specify position in CSV for import and position for export
 * (either one or both)
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface AllotCsvParser {
	// Zero is the default and marks a field that has no import position.
	int positionInCsv() default 0;

	// Zero likewise marks a field that has no export position.
	int positionInOutputCsv() default 0;
}
