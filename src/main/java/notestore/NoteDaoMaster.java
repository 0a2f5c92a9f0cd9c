/*
 * Registers NoteDao with greenDAO at schema version 1000 on the given Database and opens
 * NoteDaoSession instances, by default with a session-wide identity scope.
 */
package notestore;

import com.cylavik.statistic.dao.NoteDao;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.database.Database;

public class NoteDaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

    public NoteDaoMaster(Database db) {
        super(db, 1000);
        registerDaoClass(NoteDao.class);
    }

    public NoteDaoSession newSession() {
        return newSession(IdentityScopeType.Session);
    }

    public NoteDaoSession newSession(IdentityScopeType type) {
        return new NoteDaoSession(db, type, daoConfigMap);
    }
}
