/*
 * Holds one stored record (article texts, flags, a favour count, a ranking, a user key and a name)
 * together with its links to a User, to Offerings and to buddhaOffering join rows. Once
 * __setDaoSession has attached a session, the getters load these links lazily, and delete, refresh
 * and update work through the DAO. The record and its join rows can also be written to a content
 * provider, join rows before the record itself. Two nested Gson adapters turn a Buddha into the
 * publish JSON and build one from server JSON, where the join rows come from
 * "list_type_good_ships".
 */
package org.talribex.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.IDatabaseEntity;
import com.google.gson.JsonArray;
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
import java.util.List;

/**
 * getId, toContentValues and insertToContentProvider are the IDatabaseEntity overrides; the rest
 * follows the DAO entity pattern.
 */
public class Buddha implements IDatabaseEntity {

    long id;

    /**
     * Text fields start as empty strings, so an entity made with a short constructor has non-null
     * text until a setter stores null.
     */
    String article = "";
    String circle_article = "";
    boolean is_wish_article;
    boolean is_anonymity;
    boolean is_favoured;
    int favoured_count;
    long ranking;
    /**
     * Foreign key of the to-one user; getUser loads by this value, not by the user field.
     */
    long user_id;

    String name = "";

    /**
     * Cached user, valid only while user__resolvedKey equals user_id.
     */
    User user;

    /**
     * Filled by setOfferingList or by the lazy getter; the serializer reads this field directly.
     */
    List<Offering> offeringList;

    /**
     * Join rows linking this id to offering ids; set by setOfferingList, by the deserializer or by
     * the lazy query, and written out by both insert methods.
     */
    List<buddhaOffering> buddhaOfferingList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BuddhaDao myDao;

    /**
     * The user_id for which user was last loaded or set; null means the user has not been resolved
     * yet.
     */
    private Long user__resolvedKey;

    public Buddha() {
    }

    public Buddha(long id) {
        this.id = id;
    }

    public Buddha(long id, String article, String circle_article, boolean is_wish_article, boolean is_anonymity, boolean is_favoured, int favoured_count, long ranking, long user_id, String name) {
        this.id = id;
        this.article = article;
        this.circle_article = circle_article;
        this.is_wish_article = is_wish_article;
        this.is_anonymity = is_anonymity;
        this.is_favoured = is_favoured;
        this.favoured_count = favoured_count;
        this.ranking = ranking;
        this.user_id = user_id;
        this.name = name;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, refresh and update then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getBuddhaDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on class and id alone, so two new entities that both still have id 0
        // count as equal.
        boolean result = false;
        if (other != null) {
            if (other == this) {
                result = true;
            } else if (getClass() == other.getClass()) {
                Buddha buddha = (Buddha) other;
                if (getId() == buddha.getId()) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // The high 32 bits are folded into the low ones: for id 0x100000002 the shift gives 1, the
        // XOR gives 0x100000003, and the int cast keeps 3.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public String getArticle() {
        return article;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<buddhaOffering> getBuddhaOfferingList() {
        // The query runs outside the lock; if another thread stored a list meanwhile, that list is
        // kept and this result is dropped. Unlike getOfferingList, an empty result is cached.
        if (buddhaOfferingList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            buddhaOfferingDao targetDao = daoSession.getBuddhaOfferingDao();
            List<buddhaOffering> buddhaOfferingListNew = targetDao._queryBuddha_BuddhaOfferingList(id);
            synchronized (this) {
                if (buddhaOfferingList == null) {
                    buddhaOfferingList = buddhaOfferingListNew;
                }
            }
        }
        return buddhaOfferingList;
    }

    public String getCircle_article() {
        return circle_article;
    }

    public int getFavoured_count() {
        return favoured_count;
    }

    @Override
    public long getId() {
        return id;
    }

    public boolean getIs_anonymity() {
        return is_anonymity;
    }

    public boolean getIs_favoured() {
        return is_favoured;
    }

    public boolean getIs_wish_article() {
        return is_wish_article;
    }

    public String getName() {
        return name;
    }

    /**
     * Many to many relationship, resolved on first access. An empty query result is not
     * cached, so the next call queries again.
     */
    public List<Offering> getOfferingList() {
        if (offeringList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfferingDao targetDao = daoSession.getOfferingDao();
            List<Offering> offeringListNew = targetDao._queryBuddha_offeringList(id);
            synchronized (this) {
                // With an empty result and nothing cached, the method returns null rather than an
                // empty list.
                if (offeringListNew.size() > 0) {
                    if (offeringList == null) {
                        offeringList = offeringListNew;
                    }
                }
            }
        }
        return offeringList;
    }

    public long getRanking() {
        return ranking;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public User getUser() {
        // A changed key forces a reload: after user 3 is loaded, setUser_id(7) makes the next call
        // load user 7.
        long __key = this.user_id;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                // Unlike the list getters, this stores the loaded user even if it is null, and the
                // key is recorded with it, so the same key is not queried again.
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public long getUser_id() {
        return user_id;
    }

    @Override
    public Uri insertToContentProvider(Context context){
        // Offering rows go first, then the join rows, then this record; the returned Uri is the
        // one from the final insert of this record.
        Offering.bulkInsertToContentProvider(context, this.offeringList);
        if (buddhaOfferingList != null) {
            int buddhaOfferingsCount = buddhaOfferingList.size();
            ContentValues[] buddhaOfferingsValues = new ContentValues[buddhaOfferingsCount];
            for (int i = 0; i < buddhaOfferingsCount; i++){
                buddhaOfferingsValues[i] = buddhaOfferingList.get(i).toContentValues();
            }
            // Join rows are written only when the list is non-null; a null list writes no join
            // rows.
            context.getContentResolver().bulkInsert(buddhaOfferingDao.CONTENT_URI, buddhaOfferingsValues);
        }

        return context.getContentResolver().insert(BuddhaDao.CONTENT_URI, this.toContentValues());
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetBuddhaOfferingList() {
        // Only the join list is reset; offeringList keeps whatever it holds.
        buddhaOfferingList = null;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public void setCircle_article(String circle_article) {
        this.circle_article = circle_article;
    }

    public void setFavoured_count(int favoured_count) {
        this.favoured_count = favoured_count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_anonymity(boolean is_anonymity) {
        this.is_anonymity = is_anonymity;
    }

    public void setIs_favoured(boolean is_favoured) {
        this.is_favoured = is_favoured;
    }

    public void setIs_wish_article(boolean is_wish_article) {
        this.is_wish_article = is_wish_article;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Rebuilds the join list from scratch, one row per offering, using the id this entity has at
     * call time; a later setId leaves those rows unchanged. A null list throws
     * NullPointerException at size() after the field has already been assigned.
     */
    public void setOfferingList(List<Offering> offeringList){
        this.offeringList = offeringList;

        int Count = offeringList.size();
        this.buddhaOfferingList = new ArrayList<buddhaOffering>();
        for(int i=0;i<Count;i++){
            Offering offering =  offeringList.get(i);
            this.buddhaOfferingList.add(new buddhaOffering(null, this.id, offering.id));
        }
    }

    public void setRanking(long ranking) {
        this.ranking = ranking;
    }

    /**
     * Sets the to-one user together with its key.
     */
    public void setUser(User user) {
        // A null user is rejected before any field changes.
        if (user == null) {
            throw new DaoException("To-one property 'user_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            // Storing the key as resolved lets the next getUser return this user without a query.
            user_id = user.getId();
            user__resolvedKey = user_id;
        }
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Column names come from BuddhaDao.Properties; relations and the cached user are not part
        // of the values.
        cv.put(BuddhaDao.Properties.Id.columnName, id);
        cv.put(BuddhaDao.Properties.Article.columnName, article);
        cv.put(BuddhaDao.Properties.Circle_article.columnName, circle_article);
        cv.put(BuddhaDao.Properties.Is_wish_article.columnName, is_wish_article);
        cv.put(BuddhaDao.Properties.Is_anonymity.columnName, is_anonymity);
        cv.put(BuddhaDao.Properties.Is_favoured.columnName, is_favoured);
        cv.put(BuddhaDao.Properties.Favoured_count.columnName, favoured_count);
        cv.put(BuddhaDao.Properties.Ranking.columnName, ranking);
        cv.put(BuddhaDao.Properties.User_id.columnName, user_id);
        cv.put(BuddhaDao.Properties.Name.columnName, name);
        return cv;
    }

    /**
     * Gathers every buddha's join rows into one array and inserts them before the buddha rows;
     * unlike insertToContentProvider it does not insert Offering rows. An empty list still issues
     * both bulk inserts with empty arrays.
     */
    public static void bulkInsertToContentProvider(Context context, List<Buddha> buddhas){
        int count = buddhas.size();
        ContentValues[] values = new ContentValues[count];
        ArrayList<ContentValues> buddhaOfferingValues = new ArrayList<>();
        for (int i = 0; i < count; i++){
            values[i] = buddhas.get(i).toContentValues();
            Buddha buddha = buddhas.get(i);
            if (buddha.buddhaOfferingList != null){
                int buddhaOfferingsCount = buddha.buddhaOfferingList.size();
                for (int j = 0; j < buddhaOfferingsCount; j++){
                    buddhaOfferingValues.add(buddha.buddhaOfferingList.get(j).toContentValues());
                }
            }
        }

        context.getContentResolver().bulkInsert(buddhaOfferingDao.CONTENT_URI, buddhaOfferingValues
                .toArray(new ContentValues[buddhaOfferingValues.size()]));
        context.getContentResolver().bulkInsert(BuddhaDao.CONTENT_URI, values);
    }

    /**
     * Writes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Produces the publish shape, nesting the fields under a single "buddha" key.
     */
    public static class BuddhaSerializer implements JsonSerializer<Buddha> {
        public BuddhaSerializer() {}

        @Override
        public JsonElement serialize(Buddha src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();

            obj.addProperty("id", src.getId());
            obj.addProperty("article", src.getArticle());
            obj.addProperty("circle_article", src.getCircle_article());
            obj.addProperty("is_wish_article", src.getIs_wish_article());
            obj.addProperty("is_anonymity", src.getIs_anonymity());
            obj.addProperty("is_favoured", src.getIs_favoured());
            obj.addProperty("favoured_count", src.getFavoured_count());
            obj.addProperty("ranking", src.getRanking());
            // The name field is written under the key "email".
            obj.addProperty("email",src.getName());

            // Reads the field directly, so no lazy query runs; offeringList must be set first or
            // size() throws NullPointerException.
            List<Offering> offeringListForPublish = src.offeringList;
            int count = offeringListForPublish.size();
            JsonArray jsonArray = new JsonArray();
            for(int i=0;i<count;i++){
                Offering offering = offeringListForPublish.get(i);
                JsonObject offeringObj = new JsonObject();
                // Each offering contributes only its id and its good type id.
                offeringObj.addProperty("good_id", offering.getId());
                offeringObj.addProperty("good_type_id", offering.getGood_type_id());
                jsonArray.add(offeringObj);
            }
            obj.add("list_type_good_ships", jsonArray);
            JsonObject buddhaObj = new JsonObject();
            buddhaObj.add("buddha",obj);
            return buddhaObj;
        }
    }

    public static class BuddhaDeserializer implements JsonDeserializer<Buddha> {
        public BuddhaDeserializer() {}

        @Override
        public Buddha deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects id, is_anonymity, is_favoured, favoured_count and ranking at the top level,
            // the three article fields inside "articles", an optional "user" object and a required
            // "list_type_good_ships" array. A missing required key makes get return null and the
            // chained call throw.
            JsonObject jsonObj = json.getAsJsonObject();

            Buddha buddha = new Buddha();

            // Keys use the Properties names rather than the column names used in toContentValues.
            // The id is set first because the join rows below copy buddha.id.
            buddha.setId(jsonObj.get(BuddhaDao.Properties.Id.name).getAsLong());

            JsonObject articlesObject = jsonObj.get("articles").getAsJsonObject();
            buddha.setArticle(articlesObject.get(BuddhaDao.Properties.Article.name).getAsString());
            buddha.setCircle_article( articlesObject.get(BuddhaDao.Properties.Circle_article.name).getAsString() );
            buddha.setIs_wish_article( articlesObject.get(BuddhaDao.Properties.Is_wish_article.name).getAsBoolean() );
            buddha.setIs_anonymity( jsonObj.get(BuddhaDao.Properties.Is_anonymity.name).getAsBoolean() );
            buddha.setIs_favoured( jsonObj.get(BuddhaDao.Properties.Is_favoured.name).getAsBoolean() );
            buddha.setFavoured_count( jsonObj.get(BuddhaDao.Properties.Favoured_count.name).getAsInt() );
            buddha.setRanking( jsonObj.get(BuddhaDao.Properties.Ranking.name).getAsLong() );

            // Without a "user" object the name stays "", and user_id is not read from the JSON at
            // all, so it keeps its default 0.
            JsonElement userJsonElement = jsonObj.get("user");
            if (userJsonElement != null) {
                JsonObject userObject = userJsonElement.getAsJsonObject();
                buddha.setName( userObject.get(BuddhaDao.Properties.Name.name).getAsString());
            }

            JsonArray buddhaOfferingJsonArray = jsonObj.get("list_type_good_ships").getAsJsonArray();
            // Only the join list is built here; offeringList stays null until it is set or loaded,
            // so serializing this result directly would throw.
            buddha.buddhaOfferingList = new ArrayList<>();

            for (JsonElement element : buddhaOfferingJsonArray){
                JsonObject jsonObject = element.getAsJsonObject();
                // Each join row takes this buddha's id and the entry's good_id, with null as the
                // first argument.
                buddha.buddhaOfferingList.add(new buddhaOffering(null, buddha.id,
                        jsonObject.get("good_id").getAsLong()));
            }

            return buddha;
        }
    }
}
