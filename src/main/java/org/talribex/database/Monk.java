/*
 * Holds one monk record and, like the image entity, converts it to ContentValues for the content
 * provider and to and from Gson JSON, using keys and column names from MonkDao.Properties. It is
 * also an active greenDAO entity: once __setDaoSession attaches a session, delete, refresh and
 * update go through MonkDao, and getBookList loads this monk's books through BookDao by id. These
 * calls throw DaoException while the entity is detached. The loaded book list is cached until
 * resetBookList clears it, and neither toContentValues nor the serializer includes it.
 */
package org.talribex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.IDatabaseEntity;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.greenrobot.dao.DaoException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Entity mapped to table MONK.
 */
public class Monk implements IDatabaseEntity {

    /**
     * Primitive, so a Monk from the no-argument constructor has id 0 until set; equals, hashCode
     * and the book query all use it.
     */
    long id;
    String name;
    String introduce;
    String avatar_url;
    String photo_url;
    /**
     * Primitive, so it defaults to false when never set.
     */
    boolean is_favoured;
    String monk_type_label;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient MonkDao myDao;

    /**
     * Null means not yet loaded; getBookList fills it on the next call.
     */
    List<Book> bookList;

    public Monk() {
    }

    public Monk(long id) {
        this.id = id;
    }

    /**
     * Does not take a session, so an entity built here stays detached until __setDaoSession is
     * called.
     */
    public Monk(long id, String name, String introduce, String avatar_url, String photo_url, boolean is_favoured, String monk_type_label) {
        this.id = id;
        this.name = name;
        this.introduce = introduce;
        this.avatar_url = avatar_url;
        this.photo_url = photo_url;
        this.is_favoured = is_favoured;
        this.monk_type_label = monk_type_label;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, and delete, refresh, update
        // and an unloaded getBookList then throw.
        myDao = daoSession != null ? daoSession.getMonkDao() : null;
    }

    /**
     * Convenient method to delete this entity using dao.delete()
     */
    public void delete() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o == this) result = true;
            else {
                // Exact class comparison, so a subclass instance with the same id is not equal to
                // a Monk.
                if (this.getClass() == o.getClass()) {
                    Monk monk = (Monk) o;
                    if (this.getId() == monk.getId()) result = true;
                }
            }
        }
        return result;
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // Worked example: id 7 gives 7; id 4294967303 gives 4294967303 ^ 1 = 4294967302, which
        // casts to int 6.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Book> getBookList() {
        if (bookList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BookDao targetDao = daoSession.getBookDao();
            // The query runs outside the lock, so two threads calling at once may both query the
            // database.
            List<Book> bookListNew = targetDao._queryMonk_BookList(id);
            synchronized (this) {
                // Rechecked under the lock so the first stored list wins and a later caller's
                // result is dropped.
                if (bookList == null) {
                    bookList = bookListNew;
                }
            }
        }
        return bookList;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public boolean getIs_favoured() {
        return is_favoured;
    }

    public String getMonk_type_label() {
        return monk_type_label;
    }

    public String getName() {
        return name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void refresh() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetBookList() {
        // Synchronized on the same monitor getBookList locks, so clearing does not interleave with
        // storing a freshly loaded list.
        bookList = null;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIs_favoured(boolean is_favoured) {
        this.is_favoured = is_favoured;
    }

    public void setMonk_type_label(String monk_type_label) {
        this.monk_type_label = monk_type_label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Only the seven column fields are written; the cached book list and session fields are
        // left out.
        cv.put(MonkDao.Properties.Id.columnName, id);
        cv.put(MonkDao.Properties.Name.columnName, name);
        cv.put(MonkDao.Properties.Introduce.columnName, introduce);
        cv.put(MonkDao.Properties.Avatar_url.columnName, avatar_url);
        cv.put(MonkDao.Properties.Photo_url.columnName, photo_url);
        // Stored as a Boolean in ContentValues; SQLite has no boolean type, so the provider's
        // insert determines how it lands in the column.
        cv.put(MonkDao.Properties.Is_favoured.columnName, is_favoured);
        cv.put(MonkDao.Properties.Monk_type_label.columnName, monk_type_label);
        return cv;
    }

    @Override
    public Uri insertToContentProvider(Context context) {
        // The row reaches the table only through the provider at MonkDao.CONTENT_URI, not through
        // the attached DAO.
        Uri uri = context.getContentResolver().insert(MonkDao.CONTENT_URI, toContentValues());
        return uri;
    }

    public static void bulkInsertToContentProvider(Context context, List<Monk> entities) {
        // Keeps list order; an empty list sends an empty array to bulkInsert.
        ContentValues[] values = new ContentValues[entities.size()];

        for (int i = 0, count = entities.size(); i < count; i++) {
            values[i] = entities.get(i).toContentValues();
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.bulkInsert(MonkDao.CONTENT_URI, values);
    }

    /**
     * Convenient method to update this entity using dao.update()
     */
    public void update() {
        // Writes the current field values back through MonkDao; changes made to the book list are
        // not persisted by this call.
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.update(this);
    }

    public static class MonkDeserializer implements JsonDeserializer<Monk> {
        @Override
        public Monk deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObj = json.getAsJsonObject();
            Monk monk = new Monk();

            // Reads each key by its property name and expects all of them to be present; the
            // result has no session, so it is detached.
            monk.setId(jsonObj.get(MonkDao.Properties.Id.name).getAsLong());
            monk.setName(jsonObj.get(MonkDao.Properties.Name.name).getAsString());
            monk.setIntroduce(jsonObj.get(MonkDao.Properties.Introduce.name).getAsString());
            monk.setAvatar_url(jsonObj.get(MonkDao.Properties.Avatar_url.name).getAsString());
            monk.setPhoto_url(jsonObj.get(MonkDao.Properties.Photo_url.name).getAsString());
            // Read as a JSON boolean, the form MonkSerializer writes for this field.
            monk.setIs_favoured(jsonObj.get(MonkDao.Properties.Is_favoured.name).getAsBoolean());
            monk.setMonk_type_label(jsonObj.get(MonkDao.Properties.Monk_type_label.name).getAsString());

            return monk;
        }
    }

    public static class MonkSerializer implements JsonSerializer<Monk> {

        @Override
        public JsonElement serialize(Monk src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();

            // Keys here are the property names. Null strings become JSON null.
            obj.addProperty(MonkDao.Properties.Id.name, src.getId());
            obj.addProperty(MonkDao.Properties.Name.name, src.getName());
            obj.addProperty(MonkDao.Properties.Introduce.name, src.getIntroduce());
            obj.addProperty(MonkDao.Properties.Avatar_url.name, src.getAvatar_url());
            obj.addProperty(MonkDao.Properties.Photo_url.name, src.getPhoto_url());
            // Written as a JSON boolean, matching what MonkDeserializer reads with getAsBoolean.
            obj.addProperty(MonkDao.Properties.Is_favoured.name, src.getIs_favoured());
            obj.addProperty(MonkDao.Properties.Monk_type_label.name, src.getMonk_type_label());

            return obj;
        }
    }
}
