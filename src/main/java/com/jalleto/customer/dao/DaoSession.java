/*
 * Builds one CbdCartDao per session from the master's config map and exposes it.
 */
package com.jalleto.customer.dao;

import java.util.Map;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session of the local database; holds the DAO of each table.
 */
public class DaoSession extends AbstractDaoSession {

	private final CbdCartDao cbdCartDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// The config is cloned so each session gets its own identity scope; initialising the
		// shared config would make sessions share cached entities.
		DaoConfig config = daoConfigMap.get(CbdCartDao.class).clone();
		config.initIdentityScope(type);
		cbdCartDao = new CbdCartDao(config, this);
		registerDao(CbdCart.class, cbdCartDao);
	}

	public CbdCartDao getCbdCartDao() {
		return cbdCartDao;
	}
}
