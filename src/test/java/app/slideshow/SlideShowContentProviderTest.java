/*
 * Exercises the slideshow content provider through the app's ContentResolver under Robolectric.
 * Small helpers insert images, image lists and list entries as ContentValues, and another reads
 * one column back as strings. The single test builds two images and two lists. It then checks that
 * list image counts and image refcounts follow entries as they are added, moved to another list
 * and removed with their list, and that the list-item table pairs entries with image filenames.
 * Each table's URI comes from getContentUri with the table's class.
 */
package app.slideshow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideShowContentProviderTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = context.getContentResolver();

  private Uri uri(Class<?> table) {
    return SlideShowContentProvider.getContentUri(context, table);
  }

  /** Inserts a row of the given column/value pairs; returns its id. */
  private long insert(Class<?> table, Object... pairs) {
    ContentValues v = new ContentValues();
    for (int i = 0; i < pairs.length; i += 2) {
      // Every value is stored in its String.valueOf form, so 640 goes in as "640". Arguments must
      // alternate column name and value; an odd count throws ArrayIndexOutOfBoundsException on the
      // last name.
      v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
    }
    // parseId reads the new row's id from the last path segment of the returned URI.
    return ContentUris.parseId(resolver.insert(uri(table), v));
  }

  private long image(String name) {
    return insert(SlideShowContentProvider.Image.class, "created", 1, "filesize", 100, "digest", name,
        "filename", name, "width", 640, "height", 480);
  }

  private long list(String name) {
    return insert(SlideShowContentProvider.ImageList.class, "name", name, "created", 1, "image_count", 0);
  }

  private long entry(long listId, long imageId, int order) {
    return insert(SlideShowContentProvider.RawListImage.class, "list_id", listId, "image_id", imageId,
        "image_order", order);
  }

  /** The first column of every row of the query, as strings. */
  private List<String> column(Uri uri, String column, String sortOrder) {
    List<String> values = new ArrayList<>();
    // Only the named column is projected, so getString(0) is that column. try-with-resources
    // closes the cursor even if an assertion later fails.
    try (Cursor c = resolver.query(uri, new String[] {column}, null, null, sortOrder)) {
      while (c.moveToNext()) {
        values.add(c.getString(0));
      }
    }
    return values;
  }

  @Test
  public void listsOfImagesKeepTheirCountsAndCascade() {
    long sea = image("sea.jpg");
    long sky = image("sky.jpg");
    long holidays = list("Holidays");
    long other = list("Other");
    // Entries are inserted out of order (sky at 2 before sea at 1), so only the sort on
    // image_order puts sea.jpg first in Holidays.
    entry(holidays, sky, 2);
    entry(holidays, sea, 1);
    long moved = entry(other, sea, 1);

    Uri lists = uri(SlideShowContentProvider.ImageList.class);
    Uri images = uri(SlideShowContentProvider.Image.class);
    Uri entries = uri(SlideShowContentProvider.RawListImage.class);
    // In _id order, Holidays has two entries and Other one. sea is in both lists, so its refcount
    // is 2; sky's is 1.
    assertEquals(asList("2", "1"), column(lists, "image_count", "_id"));
    assertEquals(asList("2", "1"), column(images, "refcount", "_id"));
    assertEquals(asList("sea.jpg", "sky.jpg", "sea.jpg"),
        column(uri(SlideShowContentProvider.ListItem.class), "filename", "list_id, image_order"));
    assertEquals(asList("Other"), column(ContentUris.withAppendedId(lists, other), "name", null));

    // an entry moved to another list is counted in its new list only
    ContentValues v = new ContentValues();
    v.put("list_id", holidays);
    // Only list_id is changed, and update reports one affected row. Holidays then counts 3 and
    // Other 0.
    assertEquals(1, resolver.update(ContentUris.withAppendedId(entries, moved), v, null, null));
    assertEquals(asList("3", "0"), column(lists, "image_count", "_id"));

    // deleting a list deletes its entries, which release their images
    assertEquals(1, resolver.delete(ContentUris.withAppendedId(lists, holidays), null, null));
    // Deleting Holidays leaves no entries at all, because the moved entry now belongs to Holidays
    // too.
    assertEquals(asList(), column(entries, "_id", null));
    assertEquals(asList("0", "0"), column(images, "refcount", "_id"));
    assertEquals(asList("Other"), column(lists, "name", null));
  }
}
