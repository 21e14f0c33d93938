/*
 * Holds the RecordDao for one session. The constructor clones the shared RECORD config so this
 * session gets its own identity scope of the given type, builds the DAO on that copy, and
 * registers it under RecordEntity so generic session calls for that class reach it.
 */
package com.evvelix.always.color.greendao.gen;

import java.util.Map;

import com.evvelix.always.color.storage.model.RecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

  private final RecordDao recordDao;

  private final DaoConfig recordDaoConfig;

  public DaoSession(Database database, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap
  ) {
    super(database);

    recordDaoConfig = daoConfigMap.get(RecordDao.class).clone();
    recordDaoConfig.initIdentityScope(type);

    recordDao = new RecordDao(recordDaoConfig, this);

    registerDao(RecordEntity.class, recordDao);
  }


  public RecordDao getRecordDao() {
    return recordDao;
  }

}
