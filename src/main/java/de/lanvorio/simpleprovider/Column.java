package de.lanvorio.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A custom annotation to mark database column.
 *
 * <p>
 * It should only be declared for static Strings/Integers with unique names for
 * every column.
 * Every declared field will be created as column within the corresponding
 * table.
 * </p>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum FieldType {
        /**
         * These names are written into the SQL as they stand, as the column's type.
         */
        NULL, INTEGER, FLOAT, TEXT, BLOB, REAL;
    }

    FieldType type();

    boolean primaryKey() default false;

    boolean notNull() default false;

    boolean unique() default false;

    int size() default 1;

    /**
     * A non-empty value replaces the primaryKey, notNull and unique constraints in the SQL that
     * SqlHelper builds.
     */
    String defaultValue() default "";
}
