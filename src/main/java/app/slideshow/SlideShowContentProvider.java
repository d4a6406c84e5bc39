/*
 * Defines a SQLite-backed content provider for slideshow data. Annotated nested classes declare
 * the thumbnails, images, image_lists and list_images tables plus a read-only view, and
 * getContentUri builds URIs from their table names. When the database is first created, the schema
 * gains indexes, a view joining list entries to their images, and triggers that keep each list's
 * image_count and each image's refcount in step with list_images. initialize must be called with a
 * context before the provider resolves its authority, because the instance getAuthority reads the
 * shared holder. Change notifications on list_images are repeated on the view's URI, so observers
 * of either table see updates.
 */
package app.slideshow;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.lanvorio.simpleprovider.Column;
import de.lanvorio.simpleprovider.AbstractProvider;
import de.lanvorio.simpleprovider.Table;

import java.util.List;

public class SlideShowContentProvider extends AbstractProvider {
  /**
   * Process-wide holder for the context passed to initialize. Its context stays null until
   * initialize runs.
   */
  private static class ContextHolder {
    private static ContextHolder sharedInstance = new ContextHolder();

    public static ContextHolder getInstance() {
      return sharedInstance;
    }

    private Context context;

    public Context getContext() {
      return context;
    }

    public void setContext(Context context) {
      this.context = context;
    }
  }
  
  /**
   * Stores the application context rather than the one given, so an Activity passed here is not
   * kept alive by the static holder.
   */
  public static void initialize(Context context) {
    ContextHolder.getInstance().setContext(context.getApplicationContext());
  }
  
  @Table(name = "thumbnails")
  public class Thumbnail {
    @Column(type = Column.FieldType.INTEGER, primaryKey = true)
    public static final String KEY_ID = "_id";
    
    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_CREATED = "created";
    
    /**
     * The constraint text allows at most one thumbnail per image. Because foreign keys are
     * enabled, deleting the image also deletes its thumbnail row.
     */
    @Column(type = Column.FieldType.INTEGER, defaultValue = "UNIQUE NOT NULL REFERENCES images (_id) ON DELETE CASCADE")
    public static final String KEY_IMAGE_ID = "image_id";
    
    @Column(type = Column.FieldType.BLOB)
    public static final String KEY_IMAGE_BLOB = "image_blob";
  }
  
  @Table(name = "images")
  public class Image {
    @Column(type = Column.FieldType.INTEGER, primaryKey = true)
    public static final String KEY_ID = "_id";
    
    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_CREATED = "created";

    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_FILESIZE = "filesize";

    /**
     * The column is unique, so inserting a second image with the same digest fails the constraint.
     */
    @Column(type = Column.FieldType.TEXT, notNull = true, unique = true)
    public static final String KEY_DIGEST = "digest";
    
    @Column(type = Column.FieldType.TEXT, notNull = true)
    public static final String KEY_FILENAME = "filename";
    
    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_WIDTH = "width";
    
    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_HEIGHT = "height";

    /**
     * Counts the list_images rows that point at this image. It starts at 0 and is kept by the
     * refcount triggers, not by callers.
     */
    @Column(type = Column.FieldType.INTEGER, defaultValue = "NOT NULL DEFAULT 0")
    public static final String KEY_REFCOUNT = "refcount";

    @Column(type = Column.FieldType.TEXT)
    public static final String KEY_THUMBNAIL = "thumbnail";
  }
  
  @Table(name = "image_lists")
  public class ImageList {
    @Column(type = Column.FieldType.INTEGER, primaryKey = true)
    public static final String KEY_ID = "_id";

    public static final String DEFAULT_SORT_ORDER = KEY_ID;

    @Column(type = Column.FieldType.TEXT, notNull = true)
    public static final String KEY_NAME = "name";
    
    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_CREATED = "created";

    /**
     * The list_count triggers keep this equal to the number of this list's rows in
     * list_images_view.
     */
    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_IMAGE_COUNT = "image_count";
    
    @Column(type = Column.FieldType.INTEGER)
    public static final String KEY_THUMBNAIL_IMAGE_ID = "thumbnail_image_id";
  }

  @Table(name = "list_images")
  public class RawListImage {
    @Column(type = Column.FieldType.INTEGER, primaryKey = true)
    public static final String KEY_ID = "_id";

    @Column(type = Column.FieldType.INTEGER, notNull = true)
    public static final String KEY_IMAGE_ORDER = "image_order";

    /**
     * Deleting an image or a list cascades to its rows here. That needs the foreign key support
     * switched on by shouldEnableForeignKeys.
     */
    @Column(type = Column.FieldType.INTEGER, defaultValue = "NOT NULL REFERENCES images (_id) ON DELETE CASCADE")
    public static final String KEY_IMAGE_ID = "image_id";

    @Column(type = Column.FieldType.INTEGER, defaultValue = "NOT NULL REFERENCES image_lists (_id) ON DELETE CASCADE")
    public static final String KEY_LIST_ID = "list_id";
  }

  @Table(name = "list_images_view", withId = true)
  public class ListItem {
    public static final String KEY_ID = "_id";

    /**
     * List entries sort by their stored position.
     */
    public static final String DEFAULT_SORT_ORDER = "image_order";

    public static final String KEY_IMAGE_ORDER = "image_order";
    public static final String KEY_CREATED = "created";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_IMAGE_ID = "image_id";
    public static final String KEY_LIST_ID = "list_id";
    public static final String KEY_FILESIZE = "filesize";
    public static final String KEY_THUMBNAIL_IMAGE_ID = "thumbnail_image_id";
    public static final String KEY_DIGEST = "digest";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
  }

  @Override
  protected String getDatabaseFileName() {
    return "slideshow.db";
  }

  @Override
  protected int getSchemaVersion() {
    return 1;
  }

  @Override
  protected boolean shouldEnableForeignKeys() {
    // SQLite leaves foreign keys off by default. Without this, the REFERENCES ... ON DELETE
    // CASCADE clauses above would not be enforced.
    return true;
  }

  @Override
  protected void onCreateDatabase(SQLiteDatabase db) {
    // This runs first because the indexes, view and triggers below all refer to tables that must
    // already exist. createListItemView comes before the count triggers, whose bodies query the
    // view.
    super.onCreateDatabase(db);
    createIndexesOnListImages(db);

    createListItemView(db);
    createImageCountTriggers(db);
    createRefCountTriggers(db);
  }

  @Override
  protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
    super.onUpgradeDatabase(db, oldVersion, newVersion);
  }

  @Override
  protected String getAuthority() {
    // Reads the statically held context, so this throws a NullPointerException if initialize has
    // not been called.
    return getAuthority(ContextHolder.getInstance().getContext());
  }

  public static String getAuthority(Context context) {
    // For a package com.example.slides this returns com.example.slides.sscp.
    return context.getPackageName() + ".sscp";
  }

  public static Uri getContentUri(Context context, Class<?> tableClass) {
    String tableName = tableClass.getAnnotation(Table.class).name();

    return Uri.parse("content://" + getAuthority(context))
        .buildUpon().appendPath(tableName).build();
  }

  @Override
  protected void notifyChange(Uri uri, ContentObserver observer) {
    super.notifyChange(uri, observer);

    List<String> segments = uri.getPathSegments();

    // changes to list_images also change the list_images_view rows
    if(segments.get(0).equals("list_images")) {
      Uri contentUri = getContentUri(getContext(), ListItem.class);
      // An item URI such as .../list_images/7 maps to .../list_images_view/7, since view rows
      // reuse the list_images _id. Any other path length notifies the whole view.
      if(segments.size() == 2) {
        contentUri = ContentUris.withAppendedId(contentUri, Long.parseLong(segments.get(1)));
      }

      getContext().getContentResolver().notifyChange(contentUri, observer);
    }
  }

  private static void createIndexesOnListImages(SQLiteDatabase db) {
    // Indexes on both foreign key columns serve the view's join on image_id and the triggers'
    // per-list counts.
    db.execSQL("CREATE INDEX list_images_idx_image_id  ON list_images(image_id)");
    db.execSQL("CREATE INDEX list_images_idx_list_id  ON list_images(list_id)");
  }

  private static void createListItemView(SQLiteDatabase db) {
    // The inner join means a list entry appears only while its image row exists. Each view row's
    // _id is the list_images row id.
    db.execSQL(
        "CREATE VIEW list_images_view AS " +
            "SELECT list_images._id, list_images.image_order, list_images.image_id, list_images.list_id, " +
            "images.created, images.filename, images.digest, images.thumbnail, images.width, images.height " +
            "  FROM list_images INNER JOIN images ON images._id = list_images.image_id"
    );
  }

  private void createImageCountTriggers(SQLiteDatabase db) {
    // The UPDATE trigger recounts both the new and the old list, so moving an entry between lists
    // corrects both totals.
    createImageCountTrigger(db, "INSERT", new String[] {"NEW"});
    createImageCountTrigger(db, "DELETE", new String[] {"OLD"});
    createImageCountTrigger(db, "UPDATE", new String[] {"NEW", "OLD"});
  }

  private void createImageCountTrigger(SQLiteDatabase db, String op, String[] correlationNames) {
    StringBuilder sb = new StringBuilder()
        .append("CREATE TRIGGER list_count_on_").append(op).append(" AFTER ").append(op).append(" ON list_images ")
        .append("FOR EACH ROW BEGIN ");

    for(String correlationName : correlationNames) {
      // For INSERT this builds: CREATE TRIGGER list_count_on_INSERT AFTER INSERT ON list_images
      // FOR EACH ROW BEGIN UPDATE image_lists SET image_count = (SELECT COUNT(_id) FROM
      // list_images_view WHERE list_id = NEW.list_id) WHERE _id = NEW.list_id;END. It recounts
      // fully rather than adding or subtracting one.
      sb
          .append(
              "UPDATE image_lists SET image_count = (" +
                  "SELECT COUNT(_id) FROM list_images_view WHERE list_id = " + correlationName + ".list_id" +
              ") WHERE _id = " + correlationName + ".list_id;");
    }

    String trigger = sb.append("END").toString();
    db.execSQL(trigger);
  }

  private void createRefCountTriggers(SQLiteDatabase db) {
    // Each insert into list_images adds one to the image's refcount and each delete subtracts one,
    // so refcount tracks how many list entries reference the image.
    createRefCountTrigger(db, "INSERT", "NEW", true);
    createRefCountTrigger(db, "DELETE", "OLD", false);
  }

  private void createRefCountTrigger(SQLiteDatabase db, String op, String correlationName, boolean increment) {
    String trigger = new StringBuilder()
        .append("CREATE TRIGGER image_refcount_on_").append(op).append(" AFTER ").append(op)
        .append(" ON list_images FOR EACH ROW BEGIN ")
        .append("  UPDATE images SET refcount = refcount ").append((increment ? "+1" : "-1"))
        .append("   WHERE _id = ").append(correlationName).append(".image_id;")
        .append("END").toString();
    db.execSQL(trigger);
  }
}
