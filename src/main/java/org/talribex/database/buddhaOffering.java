/*
 * Holds one link between a Buddha and an Offering by their ids, and resolves each side lazily
 * through the DaoSession attached by its DAO. Each getter caches the loaded object with the key it
 * was loaded for, and loads again only when the stored id changes. The object setters update
 * object, id and cached key together. Once attached, delete, refresh and update forward to the
 * DAO; toContentValues feeds the content provider inserts, and nested Gson classes convert to and
 * from JSON.
 */
package org.talribex.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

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
 * Entity mapped to table "BUDDHA_OFFERING".
 */
public class buddhaOffering {

	Long id;
	Long BUDDHA_id;
	Long OFFERING_id;

	/**
	 * Used to resolve relations
	 */
	private transient DaoSession daoSession;

	/**
	 * Used for active entity operations.
	 */
	private transient buddhaOfferingDao myDao;


	Buddha buddha;
	/**
	 * Key the cached buddha was loaded or set for; null means nothing is cached yet, or the link
	 * was set to null.
	 */
	private Long buddha__resolvedKey;


	Offering offering;
	private Long offering__resolvedKey;


	public buddhaOffering() {
	}

	public buddhaOffering(Long id) {
		this.id = id;
	}

	public buddhaOffering(Long id, Long BUDDHA_id, Long OFFERING_id) {
		this.id = id;
		this.BUDDHA_id = BUDDHA_id;
		this.OFFERING_id = OFFERING_id;
	}

	/**
	 * called by internal mechanisms, do not call yourself.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getBuddhaOfferingDao() : null;
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	@Override
	public boolean equals(Object o) {
		// Requires the same class and equal ids, compared null-safely, so two instances with null
		// ids are equal.
		return (o != null
				&& (o == this ||
				(getClass() == o.getClass() && (getId() == null
						? ((buddhaOffering) o).getId() == null
						: getId().equals(((buddhaOffering) o).getId()))))
		);
	}

	// Equal ids give equal hash codes, as equals compares ids.
	@Override
	public int hashCode() {
		// A null id hashes to 0, matching equals, which treats all null ids as equal.
		return getId() == null ? 0 : getId().hashCode();
	}

	public Buddha getBuddha() {
		Long __key = this.BUDDHA_id;
		// Loads only when nothing is cached or the id changed: after a load for BUDDHA_id 5,
		// setBUDDHA_id(7) makes the next call load 7. A null resolved key also forces a load, so a
		// null BUDDHA_id is looked up on every call.
		if (buddha__resolvedKey == null || !buddha__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			BuddhaDao targetDao = daoSession.getBuddhaDao();
			Buddha buddhaNew = targetDao.load(__key);
			// The load runs outside the lock; the lock only makes the object and its key change
			// together, matching setBuddha.
			synchronized (this) {
				buddha = buddhaNew;
				buddha__resolvedKey = __key;
			}
		}
		return buddha;
	}

	public Long getBUDDHA_id() {
		return BUDDHA_id;
	}

	public Long getId() {
		return id;
	}

	public Offering getOffering() {
		Long __key = this.OFFERING_id;
		// Same caching rule as getBuddha, keyed on OFFERING_id.
		if (offering__resolvedKey == null
				|| !offering__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OfferingDao targetDao = daoSession.getOfferingDao();
			Offering offeringNew = targetDao.load(__key);
			synchronized (this) {
				offering = offeringNew;
				offering__resolvedKey = __key;
			}
		}
		return offering;
	}

	public Long getOFFERING_id() {
		return OFFERING_id;
	}

	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Sets the related buddha and keeps BUDDHA_id in sync with it.
	 */
	public void setBuddha(Buddha buddha) {
		synchronized (this) {
			this.buddha = buddha;
			// For a non-null buddha, setting the resolved key to its id lets getBuddha return this
			// object without a lookup.
			BUDDHA_id = buddha == null ? null : buddha.getId();
			buddha__resolvedKey = BUDDHA_id;
		}
	}

	/**
	 * Changes only the id; the cached buddha is replaced on the next getBuddha call, since the key
	 * then differs.
	 */
	public void setBUDDHA_id(Long BUDDHA_id) {
		this.BUDDHA_id = BUDDHA_id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Sets the related offering and keeps OFFERING_id in sync with it.
	 */
	public void setOffering(Offering offering) {
		synchronized (this) {
			this.offering = offering;
			OFFERING_id = offering == null ? null : offering.getId();
			offering__resolvedKey = OFFERING_id;
		}
	}

	public void setOFFERING_id(Long OFFERING_id) {
		this.OFFERING_id = OFFERING_id;
	}

	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	public static void bulkInsertToContentProvider(Context context,
												   List<buddhaOffering> myObjects) {

		int size = myObjects.size();

		ContentValues[] values = new ContentValues[size];

		// Builds one ContentValues per object in list order; an empty list sends an empty array.
		for (int i = 0; i < size; i++) {
			values[i] = myObjects.get(i).toContentValues();
		}

		context.getContentResolver().bulkInsert(
				buddhaOfferingDao.CONTENT_URI, values);
	}

	public Uri insertToContentProvider(Context context) {
		return context.getContentResolver().insert(
				buddhaOfferingDao.CONTENT_URI, this.toContentValues());
	}

	public ContentValues toContentValues() {

		ContentValues cv = new ContentValues();
		cv.put(buddhaOfferingDao.Properties.Id.columnName, this.id);
		cv.put(buddhaOfferingDao.Properties.BUDDHA_id.columnName,
				this.BUDDHA_id);
		cv.put(buddhaOfferingDao.Properties.OFFERING_id.columnName,
				this.OFFERING_id);

		return cv;
	}

	public static class buddhaOfferingDeserializer implements
			JsonDeserializer<org.talribex.database.buddhaOffering> {

		@Override
		public org.talribex.database.buddhaOffering deserialize(JsonElement json,
															 Type t, JsonDeserializationContext context)
				throws JsonParseException {

			JsonObject jsonObj = json.getAsJsonObject();
			org.talribex.database.buddhaOffering entity = new buddhaOffering();
			// All three keys must be present with numeric values: a missing key makes get return
			// null, so the chained getAsLong throws, and a JSON null cannot be read as a long.
			entity.setId(jsonObj
					.get(buddhaOfferingDao.Properties.Id.name)
					.getAsLong());
			entity.setBUDDHA_id(
					jsonObj.get(
							buddhaOfferingDao.Properties.BUDDHA_id.name)
							.getAsLong());
			entity.setOFFERING_id(
					jsonObj.get(
							buddhaOfferingDao.Properties.OFFERING_id.name)
							.getAsLong());

			return entity;
		}
	}

	public static class buddhaOfferingSerializer implements
			JsonSerializer<org.talribex.database.buddhaOffering> {

		@Override
		public JsonElement serialize(buddhaOffering src, Type typeOfSrc,
									 JsonSerializationContext context) {

			JsonObject obj = new JsonObject();

			// Keys are taken from each property's column name.
			obj.addProperty(buddhaOfferingDao.Properties.Id.columnName,
					src.getId());
			obj.addProperty(
					buddhaOfferingDao.Properties.BUDDHA_id.columnName,
					src.getBUDDHA_id());
			obj.addProperty(
					buddhaOfferingDao.Properties.OFFERING_id.columnName,
					src.getOFFERING_id());

			return obj;
		}
	}

}
