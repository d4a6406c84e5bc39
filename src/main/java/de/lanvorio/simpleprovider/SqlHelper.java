/*
 * Builds SQL table names and column definitions from Table and Column annotations. A table name
 * falls back to a lowercased plural of the class name. A column definition joins the column name
 * read from a static field, its type and its constraints.
 */
package de.lanvorio.simpleprovider;

import android.text.TextUtils;

import java.lang.reflect.Field;

final class SqlHelper {
    static String getTableName(Class<?> c, Table table) {
        String name = table.name();
        if (TextUtils.isEmpty(name)) {
            name = pluralize(c.getSimpleName());
        }
        return name;
    }

    /**
     * The name is lowercased and then pluralized: Category becomes categories, Day becomes days,
     * and a name already ending in s, such as News, stays news.
     */
    static String pluralize(String name) {
        name = name.toLowerCase();
        // we don't know any plural form for definite name including 's'
        if (!name.endsWith("s")) {
            if (name.endsWith("ay")) {
                name = name.replaceAll("ay$", "ays");
            } else if (name.endsWith("ey")) {
                name = name.replaceAll("ey$", "eys");
            } else if (name.endsWith("oy")) {
                name = name.replaceAll("oy$", "oys");
            } else if (name.endsWith("uy")) {
                name = name.replaceAll("uy$", "uys");
            } else if (name.endsWith("y")) {
                name = name.replaceAll("y$", "ies");
            } else {
                name += "s";
            }
        }
        return name;

    }

    static String getColumnDefinition(Field column,
                                      Column meta) throws IllegalAccessException {
        StringBuilder sql = new StringBuilder();
        sql.append(meta.defaultValue());
        // A non-empty defaultValue becomes the entire constraint text after a leading space, and
        // the three flags are ignored. With an empty one, the flags are appended in order;
        // primaryKey plus notNull gives " PRIMARY KEY NOT NULL".
        if (TextUtils.isEmpty(meta.defaultValue())) {
            if (meta.primaryKey()) {
                sql.append(" PRIMARY KEY");
            }
            if (meta.notNull()) {
                sql.append(" NOT NULL");
            }
            if (meta.unique()) {
                sql.append(" UNIQUE");
            }
        } else {
            sql.insert(0, " ");
        }
        String def = sql.toString(); // column constraints
        // get(null) reads a static field, so the field must be static. Its value is the column
        // name: a field holding _id with type INTEGER and primaryKey gives "_id INTEGER PRIMARY
        // KEY".
        String name = String.valueOf(column.get(null)); // column name
        return name + " " + meta.type() + def;
    }
}
