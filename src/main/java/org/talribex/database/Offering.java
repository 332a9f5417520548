/*
 * Holds one offering row and moves it between three forms: ContentValues for inserts through the
 * content provider, JSON through the nested serializer and deserializer, and greenDAO rows tied to
 * a DaoSession. Once __setDaoSession attaches a session, the relation getters load the category
 * named by good_type_id and the lists keyed by id on first use. delete, update and refresh go
 * through the cached OfferingDao. Without a session all of these throw DaoException. Equality and
 * hashing depend on id alone.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table OFFERING.
 */
public class Offering implements IDatabaseEntity {

    long id;
    String name;
    String introduce;
    String img_url;
    long price_type;
    int price;
    boolean is_paid;
    Date updated_at;
    /**
     * Foreign key of the category: getOfferingCategory loads by this value, and
     * setOfferingCategory writes it.
     */
    long good_type_id;

    //to-one relationship, resolved on first access
    private Long offeringCategory__resolvedKey;
    OfferingCategory offeringCategory;
    //to-many relationships, resolved on first access (and after reset)
    List<Buddha> buddhaList;
    /**
     * Link rows for this offering. bulkInsertToContentProvider writes only what this field already
     * holds and never triggers its lazy load.
     */
    List<buddhaOffering> buddhaOfferingList;

    /**used to do operation on database(table from DaoMaster)*/
    private transient OfferingDao myDao;
    private transient DaoSession daoSession;

    public Offering() {
    }

    public Offering(long id) {
        this.id = id;
    }

    public Offering(long id, String name, String introduce, String img_url, long price_type, int price, boolean is_paid, Date updated_at, long good_type_id) {
        this.id = id;
        this.name = name;
        this.introduce = introduce;
        this.img_url = img_url;
        this.price_type = price_type;
        this.price = price;
        this.is_paid = is_paid;
        this.updated_at = updated_at;
        this.good_type_id = good_type_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao also becomes null, so delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getOfferingDao() : null;
    }


    @Override
    public Uri insertToContentProvider(Context context){
        // The Buddha rows in buddhaList are sent before this offering's own row. The field is read
        // directly, so nothing is loaded from the session here.
        Buddha.bulkInsertToContentProvider(context, buddhaList);
        Uri uri = context.getContentResolver().insert(OfferingDao.CONTENT_URI, toContentValues());
        return uri;
    }

    /**
     * Sends all link rows in one bulkInsert, then all offerings in another. For example, two
     * offerings holding 3 and 0 links produce a 3-element link array and a 2-element offering
     * array. An offering whose list is null adds no links, and an empty input list sends two empty
     * arrays.
     */
    public static void bulkInsertToContentProvider(Context context, List<Offering> newEntities){

        int count = newEntities.size();
        ContentValues[] values=new ContentValues[count];

        ArrayList<ContentValues> offeringBuddhaValues = new ArrayList<ContentValues>();


        for(int i=0;i<count;i++){
            values[i] = newEntities.get(i).toContentValues();

            Offering offering = newEntities.get(i);

            if (offering.buddhaOfferingList != null) {
                int offeringBuddhasCount = offering.buddhaOfferingList.size();
                for (int j = 0; j < offeringBuddhasCount; j++)
                    offeringBuddhaValues.add(offering.buddhaOfferingList.get(j).toContentValues());
            }
        }
        // The links go in before the offerings they belong to.
        context.getContentResolver().bulkInsert(buddhaOfferingDao.CONTENT_URI, offeringBuddhaValues.toArray(new ContentValues[offeringBuddhaValues.size()]));

        context.getContentResolver().bulkInsert(OfferingDao.CONTENT_URI , values);

    }


    @Override
    public ContentValues toContentValues() {
        // Each key is a column name from OfferingDao.Properties, so the values line up with the
        // table's columns.
        ContentValues cv = new ContentValues();
        cv.put(OfferingDao.Properties.Id.columnName, id);
        cv.put(OfferingDao.Properties.Name.columnName, name);
        cv.put( OfferingDao.Properties.Introduce.columnName, introduce);
        cv.put(  OfferingDao.Properties.Img_url.columnName, img_url);
        cv.put(  OfferingDao.Properties.Price_type.columnName, price_type);
        cv.put(  OfferingDao.Properties.Price.columnName, price);
        cv.put( OfferingDao.Properties.Is_paid.columnName, is_paid);
        // updated_at must be non-null here, because it is stored as epoch milliseconds through
        // getTime.
        cv.put(  OfferingDao.Properties.Updated_at.columnName, updated_at.getTime());
        cv.put(  OfferingDao.Properties.Good_type_id.columnName, good_type_id);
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

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public long getPrice_type() {
        return price_type;
    }

    public void setPrice_type(long price_type) {
        this.price_type = price_type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public long getGood_type_id() {
        return good_type_id;
    }

    public void setGood_type_id(long good_type_id) {
        this.good_type_id = good_type_id;
    }

    /** To-one relationship, resolved on first access. */
    public OfferingCategory getOfferingCategory() {
        // A reload happens whenever good_type_id differs from the key last resolved. With a
        // resolved key of 3 and good_type_id later set to 5, equals fails and the category for 5
        // is loaded. A second call with 5 returns the cached object without a query.
        long __key = this.good_type_id;
        if (offeringCategory__resolvedKey == null || !offeringCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferingCategoryDao targetDao = daoSession.getOfferingCategoryDao();
            // The load runs outside the lock. Only the assignment of the object and the key it
            // came from is synchronized, so the two are set together.
            OfferingCategory offeringCategoryNew = targetDao.load(__key);
            synchronized (this) {
                offeringCategory = offeringCategoryNew;
                offeringCategory__resolvedKey = __key;
            }
        }
        return offeringCategory;
    }

    public void setOfferingCategory(OfferingCategory offeringCategory) {
        // good_type_id is a primitive long, so a null category has no key to store and is
        // rejected.
        if (offeringCategory == null) {
            throw new DaoException("To-one property 'good_type_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.offeringCategory = offeringCategory;
            // Setting the resolved key to the new id keeps the next getOfferingCategory call from
            // querying again.
            good_type_id = offeringCategory.getId();
            offeringCategory__resolvedKey = good_type_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Buddha> getBuddhaList() {
        if (buddhaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddhaDao targetDao = daoSession.getBuddhaDao();
            // The query runs unlocked. The second null check under the lock keeps any list another
            // thread stored first, so once set, the list is returned unchanged on later calls.
            List<Buddha> buddhaListNew = targetDao._queryOffering_buddhaList(id);
            synchronized (this) {
                if(buddhaList == null) {
                    buddhaList = buddhaListNew;
                }
            }
        }
        return buddhaList;
    }

    public synchronized void resetBuddhaOfferingList(){
        // Clearing the field makes the next getBuddhaOfferingList call query the table again.
        buddhaOfferingList = null;
    }
    public List<buddhaOffering> getBuddhaOfferingList() {
        if (buddhaOfferingList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            buddhaOfferingDao targetDao = daoSession.getBuddhaOfferingDao();
            // Uses the same unlocked query and locked second check as getBuddhaList, keyed by this
            // offering's id.
            List<buddhaOffering> buddhaOfferingListNew = targetDao._queryOffering_BuddhaOfferingList(id);
            synchronized (this) {
                if(buddhaOfferingList == null) {
                    buddhaOfferingList = buddhaOfferingListNew;
                }
            }
        }
        return buddhaOfferingList;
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





    public static class OfferingSerializer implements JsonSerializer<Offering> {
        @Override
        public JsonElement serialize(Offering src, Type typeOfSrc,
                                     JsonSerializationContext context){
            // Keys are the property names of OfferingDao.Properties.
            JsonObject obj = new JsonObject();
            obj.addProperty(OfferingDao.Properties.Id.name, src.getId());
            obj.addProperty(OfferingDao.Properties.Name.name, src.getName());
            obj.addProperty(OfferingDao.Properties.Introduce.name,src.getIntroduce());
            obj.addProperty(OfferingDao.Properties.Img_url.name,src.getImg_url());
            obj.addProperty(OfferingDao.Properties.Price_type.name,src.getPrice_type());
            obj.addProperty(OfferingDao.Properties.Price.name,src.getPrice());
            obj.addProperty(OfferingDao.Properties.Is_paid.name,src.getIs_paid());
            // updated_at must be non-null here too. It goes out as a number of milliseconds, the
            // form the deserializer reads back.
            obj.addProperty(OfferingDao.Properties.Updated_at.name,src.getUpdated_at().getTime());
            obj.addProperty(OfferingDao.Properties.Good_type_id.name,src.getGood_type_id());

            return obj;
        }
    }
    public static class OfferingDeserializer implements JsonDeserializer<Offering> {
        @Override
        public Offering deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context)
                throws JsonParseException {
            // Every key must be present: a missing one makes get return null, and the conversion
            // call on it throws. Partial JSON therefore fails instead of leaving field defaults.
            JsonObject jsonObj = json.getAsJsonObject();
            Offering offering = new Offering();

            offering.setId(jsonObj.get(OfferingDao.Properties.Id.name).getAsLong());
            offering.setName(jsonObj.get(OfferingDao.Properties.Name.name).getAsString());
            offering.setIntroduce(jsonObj.get(OfferingDao.Properties.Introduce.name).getAsString());
            offering.setImg_url(jsonObj.get(OfferingDao.Properties.Img_url.name).getAsString());
            offering.setPrice_type(jsonObj.get(OfferingDao.Properties.Price_type.name).getAsLong());
            offering.setPrice(jsonObj.get(OfferingDao.Properties.Price.name).getAsInt());
            offering.setIs_paid(jsonObj.get(OfferingDao.Properties.Is_paid.name).getAsBoolean());
            // Milliseconds become a Date again, matching what the serializer writes.
            offering.setUpdated_at(new Date(jsonObj.get(OfferingDao.Properties.Updated_at.name).getAsLong()));
            offering.setGood_type_id(jsonObj.get(OfferingDao.Properties.Good_type_id.name).getAsLong());

            return offering;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The classes are compared exactly, so a subclass instance is never equal to an Offering.
        // Otherwise only the ids count.
        if ((o != null) && (this.getClass() == o.getClass())){
            if (this.getId() == ((Offering) o).getId())
                return true;
        }
        return false;
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // XORs the high and low 32-bit halves of the id. For example, id 5 gives 5, and id
        // 4294967296 (2 to the 32) gives 1.
        return (int) (getId() ^ (getId() >>> 32));
    }





}
