/*
 * Entry point to the greenDAO schema at version 2, which holds only the RECORD table. It creates
 * or drops that table through RecordDao, registers RecordDao so its config is shared, and opens
 * DaoSession objects over one database; DevOpenHelper creates the tables on first open.
 */
package com.evvelix.always.color.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

  public static void createAllTables(Database db, boolean ifNotExists) {
    RecordDao.createTable(db, ifNotExists);
  }

  public static void dropAllTables(Database db, boolean ifExists) {
    RecordDao.dropTable(db, ifExists);
  }

  public DaoMaster(SQLiteDatabase db) {
    this(new StandardDatabase(db));
  }

  public DaoMaster(Database db) {
    // Schema version 2 here must match the version DevOpenHelper passes to the open helper.
    super(db, 2);
    registerDaoClass(RecordDao.class);
  }

  public DaoSession newSession() {
    // Session identity scope: within one session, loading the same row returns the same entity
    // object.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

  /**
   * Creates all tables when the database is first created.
   */
  public static abstract class DevOpenHelper extends DatabaseOpenHelper {
    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, 2);
    }

    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version 2");
      // ifNotExists is false because onCreate runs only on a newly created database.
      createAllTables(db, false);
    }
  }
}
