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

import org.greenrobot.greendao.j.f_2;

/**
 * init must run before any other method. Until then the session is null and every DAO call throws.
 */
public class RecordRepository {
    private DaoSession daoSession;

    public static RecordRepository getInstance() {
        return RecordRepository.SingletonHolder.instance;
    }

    /**
     * Opens poly_data.db for writing. Calling init again replaces the session.
     */
    public void init(Context context) {
        SQLiteOpenHelper helper = new RecordDatabaseHelper(context, "poly_data.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public void updateRecord(RecordEntity record) {
        RecordDao recordDao = getRecordDao();
        recordDao.B(record);
    }

    public void saveRecord(RecordEntity record) {
        RecordDao recordDao = getRecordDao();
        // The lookup is keyed on the incoming record's uuid.
        f_2<RecordEntity> queryBuilder = recordDao.y();
        queryBuilder.n(RecordDao.Properties.Uuid.a(record.getUuid()));
        RecordEntity first = queryBuilder.m();
        if (first != null) {
            // Keep the stored row's id when the incoming record has none.
            if (record.getId() == null) {
                record.setId(first.getId());
            }
            // A non-null incoming id is passed on unchanged, even if it differs from the stored
            // row's id.
            recordDao.B(record);
        } else {
            recordDao.p(record);
        }
    }

    public void deleteRecord(RecordEntity entity) {
        RecordDao recordDao = getRecordDao();
        recordDao.f(entity);
    }

    public List<RecordEntity> getEmptyModeRecords() {
        RecordDao recordDao = getRecordDao();
        f_2<RecordEntity> queryBuilder = recordDao.y();
        queryBuilder.n(RecordDao.Properties.GameMode.b("empty"));
        queryBuilder.l(RecordDao.Properties.ModifiedTime);
        return queryBuilder.j();
    }

    public List<RecordEntity> getRecordsByModifiedTime() {
        RecordDao recordDao = getRecordDao();
        f_2<RecordEntity> queryBuilder = recordDao.y();
        queryBuilder.l(RecordDao.Properties.ModifiedTime);
        return queryBuilder.j();
    }

    public RecordEntity getRecordByUuid(String uuid) {
        RecordDao recordDao = getRecordDao();
        f_2<RecordEntity> queryBuilder = recordDao.y();
        queryBuilder.n(RecordDao.Properties.Uuid.a(uuid));
        return queryBuilder.m();
    }

    public RecordDao getRecordDao() {
        return daoSession.getRecordDao();
    }

    /**
     * The holder class delays creation until the first getInstance call; JVM class initialization
     * makes that creation happen once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static RecordRepository instance = new RecordRepository();
    }
}
