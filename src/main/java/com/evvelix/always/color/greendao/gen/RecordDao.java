/*
 * Maps RecordEntity objects to rows of the RECORD table and back for greenDAO. Properties, the
 * CREATE TABLE text, both bindValues methods and both readEntity methods rely on one column order,
 * 0 to 14: the bind index is the column plus 1 and the cursor index is the offset plus the column,
 * so adding or moving a column means changing all of them together. Two list fields are stored as
 * text through IntegerListConverter and StringListConverter, and the id is the SQLite row id,
 * written back after insert.
 */
package com.evvelix.always.color.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evvelix.always.color.storage.IntegerListConverter;
import com.evvelix.always.color.storage.StringListConverter;
import com.evvelix.always.color.storage.model.RecordEntity;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD".
 */
public class RecordDao extends AbstractDao<RecordEntity, Long> {

  public static final String TABLENAME = "RECORD";

  /**
   * Properties of entity RecordEntity.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * The first argument is the column index that readEntity uses and the last is the SQL column
     * name; Id maps to _id, the primary key.
     */
    public final static Property Id = new Property(0, Long.class, "id", true,
        "_id");
    public final static Property Name = new Property(1, String.class, "name",
        false, "NAME");
    public final static Property Category = new Property(2, String.class, "category",
        false, "CATEGORY");
    public final static Property TotalCount = new Property(3, int.class,
        "totalCount", false, "TOTAL_COUNT");
    public final static Property Uuid = new Property(4, String.class, "uuid",
        false, "UUID");
    public final static Property ModifiedTime = new Property(5, Long.class,
        "modifiedTime", false, "MODIFIED_TIME");
    public final static Property ImgPath = new Property(6, String.class, "imgPath",
        false, "IMG_PATH");
    public final static Property GameMode = new Property(7, String.class,
        "gameMode", false, "GAME_MODE");
    public final static Property Progress = new Property(8, String.class, "progress",
        false, "PROGRESS");
    public final static Property SvgProgress = new Property(9,
        String.class, "svgProgress", false, "SVG_PROGRESS");
    public final static Property Config = new Property(10, String.class,
        "config", false, "CONFIG");
    public final static Property Tag = new Property(11,
        String.class, "tag", false, "TAG");
    public final static Property Magic = new Property(12, int.class,
        "magic", false, "MAGIC");
    public final static Property Width = new Property(13, int.class, "width",
        false, "WIDTH");
    public final static Property Height = new Property(14, int.class, "height",
        false, "HEIGHT");
  }

  /**
   * One converter of each kind, used by bindValues on write and readEntity on read, so both
   * directions use the same text form.
   */
  private final IntegerListConverter integerListConverter = new IntegerListConverter();
  private final StringListConverter stringListConverter = new StringListConverter();

  public RecordDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists the statement does not fail when the table already exists.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Nullable columns back object fields; the int fields totalCount, magic, width and height are
    // NOT NULL and are always bound.
    db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"NAME\" TEXT," + // 1: name
        "\"CATEGORY\" TEXT," + // 2: category
        "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 3: totalCount
        "\"UUID\" TEXT," + // 4: uuid
        "\"MODIFIED_TIME\" INTEGER," + // 5: modifiedTime
        "\"IMG_PATH\" TEXT," + // 6: imgPath
        "\"GAME_MODE\" TEXT," + // 7: gameMode
        "\"PROGRESS\" TEXT," + // 8: progress
        "\"SVG_PROGRESS\" TEXT," + // 9: svgProgress
        "\"CONFIG\" TEXT," + // 10: config
        "\"TAG\" TEXT," + // 11: tag
        "\"MAGIC\" INTEGER NOT NULL ," + // 12: magic
        "\"WIDTH\" INTEGER NOT NULL ," + // 13: width
        "\"HEIGHT\" INTEGER NOT NULL );"); // 14: height

  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, RecordEntity entity) {
    // Clearing first leaves every field skipped below as NULL rather than a value left on this
    // statement from an earlier entity.
    stmt.clearBindings();

    Long id = entity.getId();
    // A null id binds NULL, so SQLite assigns a new row id to _id on insert.
    if (id != null) {
      stmt.bindLong(1, id);
    }

    String name = entity.getName();
    if (name != null) {
      stmt.bindString(2, name);
    }

    // CATEGORY takes getTitle; further down CONFIG takes getTag, TAG takes getSource and MAGIC
    // takes getScore, and readEntity uses the matching setters.
    String category = entity.getTitle();
    if (category != null) {
      stmt.bindString(3, category);
    }
    // TOTAL_COUNT comes from getExpectedCount and is bound without a null check.
    stmt.bindLong(4, entity.getExpectedCount());

    String uuid = entity.getUuid();
    if (uuid != null) {
      stmt.bindString(5, uuid);
    }

    Long modifiedTime = entity.getModifiedTime();
    if (modifiedTime != null) {
      stmt.bindLong(6, modifiedTime);
    }

    String imgPath = entity.getImgPath();
    if (imgPath != null) {
      stmt.bindString(7, imgPath);
    }

    String gameMode = entity.getGameMode();
    if (gameMode != null) {
      stmt.bindString(8, gameMode);
    }

    // PROGRESS stores getColorIndexes as text from IntegerListConverter; SVG_PROGRESS stores
    // getLabels through StringListConverter, and a null list leaves its column NULL.
    ArrayList<Integer> progress = entity.getColorIndexes();
    if (progress != null) {
      stmt.bindString(9, integerListConverter.toDatabaseValue(progress));
    }

    ArrayList<String> svgProgress = entity.getLabels();
    if (svgProgress != null) {
      stmt.bindString(10, stringListConverter.toDatabaseValue(svgProgress));
    }

    String config = entity.getTag();
    if (config != null) {
      stmt.bindString(11, config);
    }

    String tag = entity.getSource();
    if (tag != null) {
      stmt.bindString(12, tag);
    }
    // Primitive ints, bound unconditionally to fill the NOT NULL columns.
    stmt.bindLong(13, entity.getScore());
    stmt.bindLong(14, entity.getWidth());
    stmt.bindLong(15, entity.getHeight());
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, RecordEntity entity) {
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    String name = entity.getName();
    if (name != null) {
      stmt.bindString(2, name);
    }

    String category = entity.getTitle();
    if (category != null) {
      stmt.bindString(3, category);
    }
    stmt.bindLong(4, entity.getExpectedCount());

    String uuid = entity.getUuid();
    if (uuid != null) {
      stmt.bindString(5, uuid);
    }

    Long modifiedTime = entity.getModifiedTime();
    if (modifiedTime != null) {
      stmt.bindLong(6, modifiedTime);
    }

    String imgPath = entity.getImgPath();
    if (imgPath != null) {
      stmt.bindString(7, imgPath);
    }

    String gameMode = entity.getGameMode();
    if (gameMode != null) {
      stmt.bindString(8, gameMode);
    }

    ArrayList<Integer> progress = entity.getColorIndexes();
    if (progress != null) {
      stmt.bindString(9, integerListConverter.toDatabaseValue(progress));
    }

    ArrayList<String> svgProgress = entity.getLabels();
    if (svgProgress != null) {
      stmt.bindString(10, stringListConverter.toDatabaseValue(svgProgress));
    }

    String config = entity.getTag();
    if (config != null) {
      stmt.bindString(11, config);
    }

    String tag = entity.getSource();
    if (tag != null) {
      stmt.bindString(12, tag);
    }
    stmt.bindLong(13, entity.getScore());
    stmt.bindLong(14, entity.getWidth());
    stmt.bindLong(15, entity.getHeight());
  }

  @Override
  public Long getKey(RecordEntity entity) {
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  @Override
  public RecordEntity readEntity(Cursor cursor, int offset) {
    // Arguments follow column order 0 to 14. Nullable columns are read through isNull, and NOT
    // NULL ints are read directly. A list column gives null when NULL, otherwise the converter
    // parses its text.
    RecordEntity entity = new RecordEntity( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category
        cursor.getInt(offset + 3), // totalCount
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uuid
        cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // modifiedTime
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imgPath
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gameMode
        cursor.isNull(offset + 8) ? null : integerListConverter.fromDatabaseValue(cursor.getString(offset + 8)), // progress
        cursor.isNull(offset + 9) ? null : stringListConverter.fromDatabaseValue(cursor.getString(offset + 9)), // svgProgress
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // config
        cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tag
        cursor.getInt(offset + 12), // magic
        cursor.getInt(offset + 13), // width
        cursor.getInt(offset + 14) // height
    );
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, RecordEntity entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setExpectedCount(cursor.getInt(offset + 3));
    entity.setUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setModifiedTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    entity.setImgPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setGameMode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setColorIndexes(cursor.isNull(offset + 8) ? null : integerListConverter.fromDatabaseValue(cursor.getString(offset + 8)));
    entity.setLabels(cursor.isNull(offset + 9) ? null : stringListConverter.fromDatabaseValue(cursor.getString(offset + 9)));
    entity.setTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setSource(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setScore(cursor.getInt(offset + 12));
    entity.setWidth(cursor.getInt(offset + 13));
    entity.setHeight(cursor.getInt(offset + 14));
  }

  @Override
  protected final Long updateKeyAfterInsert(RecordEntity entity, long rowId) {
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // Reads only the key, from column 0, _id.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public boolean hasKey(RecordEntity entity) {
    // A null id means the entity has not been inserted yet.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
