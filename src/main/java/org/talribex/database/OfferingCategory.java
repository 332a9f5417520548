/*
 * Holds one category row and converts it to ContentValues for single or bulk inserts through the
 * content provider. The nested serializer and deserializer convert it to and from JSON, keyed by
 * the property names in OfferingCategoryDao.Properties. After __setDaoSession attaches a session,
 * getOfferingList loads the offerings of this category id on first access, and delete, update and
 * refresh use the cached OfferingCategoryDao. The session fields are transient, so a
 * Java-deserialized copy starts detached and those calls throw DaoException.
 */
package org.talribex.database;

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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Entity mapped to table OFFERING_CATEGORY.
 */
public class OfferingCategory implements IDatabaseEntity, Serializable {

    long id;
    String name;
    String tag;
    String img_url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OfferingCategoryDao myDao;

    /**
     * Cached result of getOfferingList. Null means it has not been loaded yet or was reset.
     */
    List<Offering> offeringList;

    public OfferingCategory() {
    }

    public OfferingCategory(long id) {
        this.id = id;
    }

    public OfferingCategory(long id, String name, String tag, String img_url) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.img_url = img_url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which detaches the entity.
        myDao = daoSession != null ? daoSession.getOfferingCategoryDao() : null;
    }

    @Override
    public Uri insertToContentProvider(Context context){
        // Only this category's own row is inserted; offeringList is not written.
        Uri uri = context.getContentResolver().insert(OfferingCategoryDao.CONTENT_URI, toContentValues());
        return uri;
    }

    /**
     * All rows go in one bulkInsert call, in list order. An empty list sends an empty array, and a
     * null list throws NullPointerException at size().
     */
    public static void bulkInsertToContentProvider(Context context, List<OfferingCategory> newEntities){


        int count = newEntities.size();
        ContentValues[] values=new ContentValues[count];

        for(int i=0;i<count;i++){
            values[i] = newEntities.get(i).toContentValues();
        }
        context.getContentResolver().bulkInsert(OfferingCategoryDao.CONTENT_URI , values);

    }


    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The keys come from OfferingCategoryDao.Properties, so they follow any column rename made
        // there.
        cv.put(OfferingCategoryDao.Properties.Id.columnName,id);
        cv.put(OfferingCategoryDao.Properties.Name.columnName, name);
        cv.put( OfferingCategoryDao.Properties.Tag.columnName, tag);
        cv.put(  OfferingCategoryDao.Properties.Img_url.columnName, img_url);
        return cv;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Offering> getOfferingList() {
        if (offeringList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferingDao targetDao = daoSession.getOfferingDao();
            // The query runs outside the lock, and the second null check inside keeps whichever
            // list was stored first. Later calls return that list until resetOfferingList clears
            // it.
            List<Offering> offeringListNew = targetDao._queryOfferingCategory_OfferingList(id);
            synchronized (this) {
                if(offeringList == null) {
                    offeringList = offeringListNew;
                }
            }
        }
        return offeringList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOfferingList() {
        // Synchronized on the same monitor as the assignment in getOfferingList.
        offeringList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }




    public static class OfferingCategorySerializer implements JsonSerializer<OfferingCategory> {
        @Override
        public JsonElement serialize(OfferingCategory src, Type typeOfSrc,
                                     JsonSerializationContext context){
            // Keys are the property names, as the deserializer reads them.
            JsonObject obj = new JsonObject();
            obj.addProperty(OfferingCategoryDao.Properties.Id.name, src.getId());
            obj.addProperty(OfferingCategoryDao.Properties.Name.name,src.getName());
            obj.addProperty(OfferingCategoryDao.Properties.Tag.name, src.getTag());
            obj.addProperty(OfferingCategoryDao.Properties.Img_url.name, src.getImg_url());

            return obj;
        }
    }

    public static class OfferingCategoryDeserializer implements JsonDeserializer<OfferingCategory> {
        @Override
        public OfferingCategory deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context)
                throws JsonParseException {
            // Every key must be present: a missing one makes get return null and the next call
            // throws. No category is returned for partial JSON.
            JsonObject jsonObj = json.getAsJsonObject();
            OfferingCategory offeringCategory = new OfferingCategory();
            // The id comes from the JSON, so the category keeps the key it was sent with rather
            // than getting a new one on insert.
            offeringCategory.setId( jsonObj.get(OfferingCategoryDao.Properties.Id.name).getAsLong());
            offeringCategory.setName(jsonObj.get(OfferingCategoryDao.Properties.Name.name).getAsString());
            offeringCategory.setTag( jsonObj.get(OfferingCategoryDao.Properties.Tag.name).getAsString());
            offeringCategory.setImg_url(jsonObj.get(OfferingCategoryDao.Properties.Img_url.name).getAsString());

            return offeringCategory;
        }
    }



}
