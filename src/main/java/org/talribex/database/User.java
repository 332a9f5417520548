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
 * Entity mapped to table "USER".
 */
public class User implements IDatabaseEntity, Serializable {

	/**
	 * This is a primitive, so an unsaved user has id 0 rather than null.
	 */
	long id;
	String avatar_url;
	String name;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient UserDao myDao;

	/**
	 * Loaded on first access by getBuddhaList and cached until resetBuddhaList.
	 */
	List<Buddha> buddhaList;

	public User() {
	}

	public User(long id) {
		this.id = id;
	}

	public User(long id, String avatar_url, String name) {
		this.id = id;
		this.avatar_url = avatar_url;
		this.name = name;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Detaching with a null session also clears myDao, so delete, update and refresh then
		// throw.
		myDao = daoSession != null ? daoSession.getUserDao() : null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}    
		myDao.delete(this);
	}

	@Override
	public boolean equals(Object o) {
		// Users are equal when they have the same class and id. Two unsaved users (both id 0)
		// therefore compare equal.
		return (o != null
				&& (o == this || 
						(getClass() == o.getClass() && getId() == ((User)o).getId()))
				);
	}

	// Equal ids give equal hash codes, as equals compares ids.
	@Override
	public int hashCode() {
		return (int) (getId() ^ (getId() >>> 32));
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
	 * persisted, make changes to the target entity. */
	public List<Buddha> getBuddhaList() {
		if (buddhaList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}    
			BuddhaDao targetDao = daoSession.getBuddhaDao();
			// The query runs outside the lock. If two threads race, the first list assigned is
			// kept and the other result is dropped. The list reflects the id at load time until it
			// is reset.
			List<Buddha> buddhaListNew = targetDao._queryUser_BuddhaList(id);
			synchronized (this) {
				if(buddhaList == null) {
					buddhaList = buddhaListNew;
				}
			}
		}    
		return buddhaList;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}    
		myDao.refresh(this);
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetBuddhaList() {
		buddhaList = null;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}    
		myDao.update(this);
	}

	/**
	 * Builds one ContentValues per user, in list order, and sends them in a single bulkInsert. An
	 * empty list sends an empty array.
	 */
	public static void bulkInsertToContentProvider(Context context, List<User> myObjects) {

		int size = myObjects.size();

		ContentValues[] values = new ContentValues[size];

		for (int i = 0; i < size; i++) {
			values[i] = myObjects.get(i).toContentValues();
		}
		context.getContentResolver().bulkInsert(UserDao.CONTENT_URI,values);
	}

	@Override
	public Uri insertToContentProvider(Context context){
		return  context.getContentResolver().insert(UserDao.CONTENT_URI, this.toContentValues());
	}

	@Override
	public ContentValues toContentValues() {

		ContentValues cv = new ContentValues();
		// Keys are column names such as "_id", which UserDao.bindValuesInBulkInsert reads back.
		cv.put(UserDao.Properties.Id.columnName, this.id);
		cv.put(UserDao.Properties.Avatar_url.columnName, this.avatar_url);
		cv.put(UserDao.Properties.Name.columnName, this.name);

		return cv;
	}

	public static class UserDeserializer implements JsonDeserializer<User> {

		@Override
		public org.talribex.database.User deserialize(JsonElement json, Type t, JsonDeserializationContext context)
				throws JsonParseException {

			JsonObject jsonObj = json.getAsJsonObject();
			User entity = new User();
			// Reads keys by property name ("id", "avatar_url", "name"). Each key must be present
			// and non-null, or the call throws.
			entity.setId(jsonObj.get(UserDao.Properties.Id.name).getAsLong());
			entity.setAvatar_url(jsonObj.get(UserDao.Properties.Avatar_url.name).getAsString());
			entity.setName(jsonObj.get(UserDao.Properties.Name.name).getAsString());

			return entity;
		}
	}

	public static class UserSerializer implements JsonSerializer<User> {

		@Override
		public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {

			JsonObject obj = new JsonObject();

			// Writes keys by property name ("id", "avatar_url", "name"), as the deserializer reads
			// them.
			obj.addProperty(UserDao.Properties.Id.name, src.getId());
			obj.addProperty(UserDao.Properties.Avatar_url.name, src.getAvatar_url());
			obj.addProperty(UserDao.Properties.Name.name, src.getName());

			return obj;
		}
	}

}
