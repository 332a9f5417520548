/*
 * Stores one FOSSS row: a long id, author, content, favour count, favoured flag and creation time.
 * The same fields travel three ways. toContentValues turns them into ContentValues for the content
 * provider, for one row or a bulk insert. The nested Gson classes write and read them as JSON
 * keyed by the property names. FosssDao fills and reads them through the matching Properties.
 * Equality and hash code depend only on the id.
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

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class Fosss implements IDatabaseEntity {

    /**
     * id is a primitive and is 0 after the no-arg constructor. The other fields are wrappers and
     * may be null. created_at must be non-null before toContentValues or serialization.
     */
    long id;
    String author;
    String content;
    Long favour_count;
    Boolean is_favoured;
    Date created_at;

    /**
     * Entities are converted in list order before anything is sent, so one entity with a null
     * created_at throws and nothing is inserted. An empty list sends a zero-length array.
     */
    public static void bulkInsertToContentProvider(Context context, List<Fosss> entities) {
        int count = entities.size();
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            values[i] = entities.get(i).toContentValues();
        }
        context.getContentResolver().bulkInsert(FosssDao.CONTENT_URI, values);
    }

    /**
     * The deserializer uses this constructor and then sets every field through the setters.
     */
    public Fosss() {
    }

    public Fosss(long id) {
        this.id = id;
    }

    public Fosss(long id, String author, String content, Long favour_count, Boolean is_favoured, Date created_at) {
        this.id = id;
        this.author = author;
        this.content = content;
        this.favour_count = favour_count;
        this.is_favoured = is_favoured;
        this.created_at = created_at;
    }

    @Override
    public boolean equals(Object o) {
        // Only the class and the id are compared. Two objects with id 7 but different content are
        // equal, and an instance of a subclass never equals a Fosss.
        return o != null && (o == this || (getClass() == o.getClass() && this.getId() == ((Fosss) o).getId()));
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Long getFavour_count() {
        return favour_count;
    }

    @Override
    public long getId() {
        return id;
    }

    public Boolean getIs_favoured() {
        return is_favoured;
    }

    @Override
    public Uri insertToContentProvider(Context context) {
        // Returns whatever Uri the resolver gives back for the inserted row at
        // FosssDao.CONTENT_URI.
        return context.getContentResolver().insert(FosssDao.CONTENT_URI, toContentValues());
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setFavour_count(Long favour_count) {
        this.favour_count = favour_count;
    }

    /**
     * Changing the id also changes equals and hashCode, so an entity should not be re-keyed while
     * it sits in a hash-based collection.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setIs_favoured(Boolean is_favoured) {
        this.is_favoured = is_favoured;
    }

    @Override
    public ContentValues toContentValues() {
        // Keys are column names such as "_id" and "AUTHOR", which is the form
        // FosssDao.bindValuesInBulkInsert reads. created_at is stored as epoch milliseconds, a
        // null wrapper field is put as a null value, and a null created_at throws
        // NullPointerException.
        ContentValues cv = new ContentValues();
        cv.put(FosssDao.Properties.Id.columnName, id);
        cv.put(FosssDao.Properties.Author.columnName, author);
        cv.put(FosssDao.Properties.Content.columnName, content);
        cv.put(FosssDao.Properties.Favour_count.columnName, favour_count);
        cv.put(FosssDao.Properties.Is_favoured.columnName, is_favoured);
        cv.put(FosssDao.Properties.Created_at.columnName, created_at.getTime());
        return cv;
    }

    public static class FosssDeserializer implements JsonDeserializer<Fosss> {
        @Override
        public Fosss deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // All six keys must be present. For a missing key, get returns null and the next call
            // throws NullPointerException. created_at is read as epoch milliseconds, the same form
            // the serializer writes.
            JsonObject jsonObj = json.getAsJsonObject();
            Fosss entity = new Fosss();

            entity.setId(jsonObj.get(FosssDao.Properties.Id.name).getAsLong());
            entity.setAuthor(jsonObj.get(FosssDao.Properties.Author.name).getAsString());
            entity.setContent(jsonObj.get(FosssDao.Properties.Content.name).getAsString());
            entity.setFavour_count(jsonObj.get(FosssDao.Properties.Favour_count.name).getAsLong());
            entity.setIs_favoured(jsonObj.get(FosssDao.Properties.Is_favoured.name).getAsBoolean());
            entity.setCreated_at(new Date(jsonObj.get(FosssDao.Properties.Created_at.name).getAsLong()));

            return entity;
        }
    }

    /**
     * The keys written here are the same ones the deserializer reads, so a round trip restores all
     * six fields when none of them is null.
     */
    public static class FosssSerializer implements JsonSerializer<Fosss> {
        @Override
        public JsonElement serialize(Fosss src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();
            // Keys are the property names, for example "id" and "favour_count". A null created_at
            // throws NullPointerException.
            obj.addProperty(FosssDao.Properties.Id.name, src.getId());
            // Gson writes a null author, content, favour_count or is_favoured as a JSON null.
            obj.addProperty(FosssDao.Properties.Author.name, src.getAuthor());
            obj.addProperty(FosssDao.Properties.Content.name, src.getContent());
            obj.addProperty(FosssDao.Properties.Favour_count.name, src.getFavour_count());
            obj.addProperty(FosssDao.Properties.Is_favoured.name, src.getIs_favoured());
            obj.addProperty(FosssDao.Properties.Created_at.name, src.getCreated_at().getTime());
            return obj;
        }
    }
}
