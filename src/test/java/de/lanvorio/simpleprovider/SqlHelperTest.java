/*
 * Checks, under Robolectric, how SqlHelper derives a table name from a class without a given name,
 * pluralizes words, and builds column definitions from public fields of
 * SlideShowContentProvider.Image and their @Column annotations.
 */
package de.lanvorio.simpleprovider;

import static org.junit.Assert.*;

import app.slideshow.SlideShowContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlHelperTest {
  @Table
  static class Category {
  }

  private static String definition(String field) throws Exception {
    java.lang.reflect.Field f = SlideShowContentProvider.Image.class.getField(field);
    return SqlHelper.getColumnDefinition(f, f.getAnnotation(Column.class));
  }

  @Test
  public void unnamedTablesTakeTheirClassNameInThePlural() {
    assertEquals("categories", SqlHelper.getTableName(Category.class, Category.class.getAnnotation(Table.class)));
    // A y after a vowel only takes s, unlike Category's consonant y, and Status, already ending in
    // s, stays as it is.
    assertEquals("days", SqlHelper.pluralize("Day"));
    assertEquals("keys", SqlHelper.pluralize("Key"));
    assertEquals("toys", SqlHelper.pluralize("Toy"));
    assertEquals("guys", SqlHelper.pluralize("Guy"));
    assertEquals("status", SqlHelper.pluralize("Status"));
    assertEquals("images", SqlHelper.pluralize("Image"));
  }

  @Test
  public void columnDefinitionsTakeFlagsUnlessAConstraintTextIsGiven() throws Exception {
    assertEquals("_id INTEGER PRIMARY KEY", definition("KEY_ID"));
    assertEquals("digest TEXT NOT NULL UNIQUE", definition("KEY_DIGEST"));
    assertEquals("thumbnail TEXT", definition("KEY_THUMBNAIL"));
    assertEquals("refcount INTEGER NOT NULL DEFAULT 0", definition("KEY_REFCOUNT"));
  }
}
