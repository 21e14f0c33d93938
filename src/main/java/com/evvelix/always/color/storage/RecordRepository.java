/*
 * Single access point for stored records. init opens poly_data.db with the migrating helper and
 * keeps one DaoSession, and every other method gets RecordDao from that session. Saves are upserts
 * keyed by uuid, and list queries return the most recently modified records first.
 */
package com.evvelix.always.color.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvelix.always.color.greendao.gen.DaoMaster;
import com.evvelix.always.color.greendao.gen.DaoSession;
import com.evvelix.always.color.greendao.gen.RecordDao;
import com.evvelix.always.color.storage.model.RecordEntity;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class RecordRepository {
    /**
     * Null until init runs, so any DAO method called before init fails with a
     * NullPointerException.
     */
    private DaoSession daoSession;

    public static RecordRepository getInstance() {
        return RecordRepository.SingletonHolder.instance;
    }

    public void init(Context context) {
        // Each call opens the database and replaces the session, so a second call changes the
        // session used by every later call.
        SQLiteOpenHelper helper = new RecordDatabaseHelper(context, "poly_data.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public void updateRecord(RecordEntity record) {
        RecordDao recordDao = getRecordDao();
        // greenDAO updates the row matching the record's primary key, so the id must be set.
        recordDao.update(record);
    }

    public void saveRecord(RecordEntity record) {
        RecordDao recordDao = getRecordDao();
        QueryBuilder<RecordEntity> queryBuilder = recordDao.queryBuilder();
        // unique() returns null when no row matches and throws if more than one row has this uuid.
        queryBuilder.where(RecordDao.Properties.Uuid.eq(record.getUuid()));
        RecordEntity first = queryBuilder.unique();
        if (first != null) {
            // Keep the stored row's id when the incoming record has none.
            if (record.getId() == null) {
                record.setId(first.getId());
            }
            recordDao.update(record);
        } else {
            recordDao.insert(record);
        }
    }

    public void deleteRecord(RecordEntity entity) {
        RecordDao recordDao = getRecordDao();
        recordDao.delete(entity);
    }

    public List<RecordEntity> getStartedRecords() {
        RecordDao recordDao = getRecordDao();
        QueryBuilder<RecordEntity> queryBuilder = recordDao.queryBuilder();
        // SQL <> excludes rows whose gameMode is NULL as well as rows equal to "empty".
        queryBuilder.where(RecordDao.Properties.GameMode.notEq("empty"));
        queryBuilder.orderDesc(RecordDao.Properties.ModifiedTime);
        return queryBuilder.list();
    }

    public List<RecordEntity> getRecordsByModifiedTime() {
        RecordDao recordDao = getRecordDao();
        QueryBuilder<RecordEntity> queryBuilder = recordDao.queryBuilder();
        queryBuilder.orderDesc(RecordDao.Properties.ModifiedTime);
        return queryBuilder.list();
    }

    public RecordEntity getRecordByUuid(String uuid) {
        RecordDao recordDao = getRecordDao();
        QueryBuilder<RecordEntity> queryBuilder = recordDao.queryBuilder();
        queryBuilder.where(RecordDao.Properties.Uuid.eq(uuid));
        return queryBuilder.unique();
    }

    public RecordDao getRecordDao() {
        return daoSession.getRecordDao();
    }

    /**
     * The nested holder delays creating the instance until the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static RecordRepository instance = new RecordRepository();
    }
}
