/*
 * Sets up one database session that owns a DAO for each of the twelve entity types listed below,
 * all sharing the session's SQLite database. For each type, the constructor takes the matching
 * config from the supplied map, clones it, and gives the clone an identity scope of the requested
 * kind. It then builds each DAO on its own config and registers it under its entity class. The
 * configs must be ready before the DAOs are built, because each DAO is constructed from its
 * config. clear() empties every identity scope, and the getters hand out the DAOs built here.
 */
package org.talribex.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone, and its identity scope is the object cache that
     * clear() empties.
     */
    private final DaoConfig offeringCategoryDaoConfig;
    private final DaoConfig offeringDaoConfig;
    private final DaoConfig buddhaDaoConfig;
    private final DaoConfig buddhaOfferingDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig musicDaoConfig;
    private final DaoConfig monkDaoConfig;
    private final DaoConfig bookDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig syllabusDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig fosssDaoConfig;

    /**
     * Each DAO is created once in the constructor, so a getter returns the same instance on every
     * call.
     */
    private final OfferingCategoryDao offeringCategoryDao;
    private final OfferingDao offeringDao;
    private final BuddhaDao buddhaDao;
    private final buddhaOfferingDao buddhaOfferingDao;
    private final UserDao userDao;
    private final MusicDao musicDao;
    private final MonkDao monkDao;
    private final BookDao bookDao;
    private final ImageDao imageDao;
    private final SyllabusDao syllabusDao;
    private final NoticeDao noticeDao;
    private final FosssDao fosssDao;

    /**
     * daoConfigMap needs an entry for each of the twelve DAO classes; if one is missing, get
     * returns null and the clone() call after it throws NullPointerException. The same scope type
     * is applied to every config.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the config held in the shared map, so
        // separate sessions built from one map get separate caches.
        offeringCategoryDaoConfig = daoConfigMap.get(OfferingCategoryDao.class).clone();
        offeringCategoryDaoConfig.initIdentityScope(type);

        offeringDaoConfig = daoConfigMap.get(OfferingDao.class).clone();
        offeringDaoConfig.initIdentityScope(type);

        buddhaDaoConfig = daoConfigMap.get(BuddhaDao.class).clone();
        buddhaDaoConfig.initIdentityScope(type);

        buddhaOfferingDaoConfig = daoConfigMap.get(buddhaOfferingDao.class).clone();
        buddhaOfferingDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        musicDaoConfig = daoConfigMap.get(MusicDao.class).clone();
        musicDaoConfig.initIdentityScope(type);

        monkDaoConfig = daoConfigMap.get(MonkDao.class).clone();
        monkDaoConfig.initIdentityScope(type);

        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        syllabusDaoConfig = daoConfigMap.get(SyllabusDao.class).clone();
        syllabusDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        fosssDaoConfig = daoConfigMap.get(FosssDao.class).clone();
        fosssDaoConfig.initIdentityScope(type);

        // The FosssDao constructor reads FOSSS column indices from db, so that table must already
        // exist when the session is built.
        offeringCategoryDao = new OfferingCategoryDao(offeringCategoryDaoConfig, this);
        offeringDao = new OfferingDao(offeringDaoConfig, this);
        buddhaDao = new BuddhaDao(buddhaDaoConfig, this);
        buddhaOfferingDao = new buddhaOfferingDao(buddhaOfferingDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        musicDao = new MusicDao(musicDaoConfig, this);
        monkDao = new MonkDao(monkDaoConfig, this);
        bookDao = new BookDao(bookDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        syllabusDao = new SyllabusDao(syllabusDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        fosssDao = new FosssDao(fosssDaoConfig, this);

        // registerDao records the entity-class-to-DAO mapping in the base session, which its
        // generic methods use to find the right DAO for an entity object.
        registerDao(OfferingCategory.class, offeringCategoryDao);
        registerDao(Offering.class, offeringDao);
        registerDao(Buddha.class, buddhaDao);
        registerDao(buddhaOffering.class, buddhaOfferingDao);
        registerDao(User.class, userDao);
        registerDao(Music.class, musicDao);
        registerDao(Monk.class, monkDao);
        registerDao(Book.class, bookDao);
        registerDao(Image.class, imageDao);
        registerDao(Syllabus.class, syllabusDao);
        registerDao(Notice.class, noticeDao);
        registerDao(Fosss.class, fosssDao);
    }

    /**
     * After clearing, a load no longer returns an object cached earlier and reads the row from the
     * database again.
     */
    public void clear() {
        offeringCategoryDaoConfig.getIdentityScope().clear();
        offeringDaoConfig.getIdentityScope().clear();
        buddhaDaoConfig.getIdentityScope().clear();
        buddhaOfferingDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        musicDaoConfig.getIdentityScope().clear();
        monkDaoConfig.getIdentityScope().clear();
        bookDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        syllabusDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        fosssDaoConfig.getIdentityScope().clear();
    }

    /**
     * Callers should use these getters instead of building their own DAOs, because DAOs built here
     * share this session's identity scopes.
     */
    public OfferingCategoryDao getOfferingCategoryDao() {
        return offeringCategoryDao;
    }

    public OfferingDao getOfferingDao() {
        return offeringDao;
    }

    public BuddhaDao getBuddhaDao() {
        return buddhaDao;
    }

    public buddhaOfferingDao getBuddhaOfferingDao() {
        return buddhaOfferingDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public MusicDao getMusicDao() {
        return musicDao;
    }

    public MonkDao getMonkDao() {
        return monkDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public SyllabusDao getSyllabusDao() {
        return syllabusDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public FosssDao getFosssDao() {
        return fosssDao;
    }
}
