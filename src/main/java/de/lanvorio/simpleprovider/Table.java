package de.lanvorio.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A custom annotation to mark database table.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * The name of the table in DB
     *
     * @return specified name of the table in DB, or inferred otherwise
     */
    String name() default "";

    int version() default 1;

    boolean withId() default false;
}
