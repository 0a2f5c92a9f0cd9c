/*
 * Builds one NoteDao per session from a clone of the master's NoteDao config, so the caller's
 * identity scope applies to this session alone. It then registers that DAO for the Note entity, so
 * session-level entity calls route to it.
 */
package notestore;

import com.cylavik.statistic.dao.NoteDao;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class NoteDaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final DaoConfig daoConfig;

    private final NoteDao noteDao;

    public NoteDaoSession(
            Database db, IdentityScopeType identityScopeType, Map<Class<? extends
            org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        daoConfig = daoConfigMap.get(NoteDao.class).clone();
        daoConfig.initIdentityScope(identityScopeType);

        noteDao = new NoteDao(daoConfig, this);

        registerDao(Note.class, noteDao);
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

}
