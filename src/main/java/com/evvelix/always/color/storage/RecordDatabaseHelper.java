/*
 * Opens the greenDAO database through the generated development helper and replaces its upgrade
 * step with a MigrationHelper run over the record table.
 */
package com.evvelix.always.color.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvelix.always.color.greendao.gen.DaoMaster;
import com.evvelix.always.color.greendao.gen.RecordDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class RecordDatabaseHelper extends DaoMaster.DevOpenHelper {
    public RecordDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    // Migrates the record table on schema upgrade instead of dropping it
    @Override
    public void onUpgrade(Database db, int oldVersion, final int newVersion) {
        // MigrationHelper calls back here to drop and recreate every generated table. The ifExists
        // and ifNotExists flags pass straight to DaoMaster, and the log lines record each step
        // with its flag.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
                Log.w("FunColor", "onCreateAllTables ifNotExists: " + ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
                Log.w("FunColor", "onDropAllTables ifExists: " + ifExists);
            }
        }, RecordDao.class);
    }
}
