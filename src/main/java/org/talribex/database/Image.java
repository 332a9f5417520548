/*
 * Holds one image record (id, introduce text, thumbnail and original URLs, file size as text, an
 * optional cust_rank and an update time) and converts it to ContentValues for the content provider
 * and to and from Gson JSON. Column names and JSON keys both come from ImageDao.Properties, so
 * renaming a property there changes the table column and the JSON key together. The update time
 * travels as epoch milliseconds in both ContentValues and JSON. Identity rests on the id alone, as
 * equals and hashCode show.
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

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table IMAGE.
 */
public class Image implements IDatabaseEntity {

    /**
     * Primitive, so an Image built with the no-argument constructor has id 0 until setId or the
     * deserializer assigns one.
     */
    long id;
    String introduce;
    String thumb_url;
    String original_url;
    String file_size;
    /**
     * Boxed so it can hold null; CUST_RANK is the only column the table leaves nullable.
     */
    Long cust_rank;
    java.util.Date updated_at;

    public Image() {
    }

    public Image(long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order 0 to 6 that ImageDao.readEntity passes in.
     */
    public Image(long id, String introduce, String thumb_url, String original_url, String file_size, Long cust_rank, java.util.Date updated_at) {
        this.id = id;
        this.introduce = introduce;
        this.thumb_url = thumb_url;
        this.original_url = original_url;
        this.file_size = file_size;
        this.cust_rank = cust_rank;
        this.updated_at = updated_at;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o == this) result = true;
            else {
                // Exact class comparison, so an instance of a subclass with the same id is not
                // equal to an Image.
                if (this.getClass() == o.getClass()) {
                    Image image = (Image) o;
                    if (this.getId() == image.getId()) result = true;
                }
            }
        }
        return result;
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones: id 5 gives 5, while id 4294967297 gives
        // 4294967297 ^ 1 = 4294967296, which casts to int 0.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public Long getCust_rank() {
        return cust_rank;
    }

    public String getFile_size() {
        return file_size;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public java.util.Date getUpdated_at() {
        return updated_at;
    }

    public void setCust_rank(Long cust_rank) {
        this.cust_rank = cust_rank;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public void setUpdated_at(java.util.Date updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ImageDao.Properties.Id.columnName, id);
        cv.put(ImageDao.Properties.Introduce.columnName, introduce);
        cv.put(ImageDao.Properties.Thumb_url.columnName, thumb_url);
        cv.put(ImageDao.Properties.Original_url.columnName, original_url);
        cv.put(ImageDao.Properties.File_size.columnName, file_size);
        cv.put(ImageDao.Properties.Cust_rank.columnName, cust_rank);
        // Stored as epoch milliseconds to fit the INTEGER column; updated_at must be set before
        // this call, since getTime is called on it.
        cv.put(ImageDao.Properties.Updated_at.columnName, updated_at.getTime());
        return cv;
    }

    @Override
    public Uri insertToContentProvider(Context context) {
        // Goes through the resolver to ImageDao.CONTENT_URI, so the provider decides how the row
        // is written; the returned Uri is whatever the provider gives back.
        Uri uri = context.getContentResolver().insert(ImageDao.CONTENT_URI, toContentValues());
        return uri;
    }

    public static void bulkInsertToContentProvider(Context context, List<Image> entities) {
        // One ContentValues per entity in list order; an empty list sends an empty array to
        // bulkInsert.
        ContentValues[] values = new ContentValues[entities.size()];

        for (int i = 0, count = entities.size(); i < count; i++) {
            values[i] = entities.get(i).toContentValues();
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.bulkInsert(ImageDao.CONTENT_URI, values);
    }

    public static class ImageDeserializer implements JsonDeserializer<Image> {
        @Override
        public Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObj = json.getAsJsonObject();
            Image image = new Image();

            // Reads each key by its property name, such as "id" or "thumb_url", and expects every
            // key to be present; updated_at is read as a millisecond number, the form
            // ImageSerializer writes.
            image.setId(jsonObj.get(ImageDao.Properties.Id.name).getAsLong());
            image.setIntroduce(jsonObj.get(ImageDao.Properties.Introduce.name).getAsString());
            image.setThumb_url(jsonObj.get(ImageDao.Properties.Thumb_url.name).getAsString());
            image.setOriginal_url(jsonObj.get(ImageDao.Properties.Original_url.name).getAsString());
            image.setFile_size(jsonObj.get(ImageDao.Properties.File_size.name).getAsString());
            image.setCust_rank(jsonObj.get(ImageDao.Properties.Cust_rank.name).getAsLong());
            image.setUpdated_at(new Date(jsonObj.get(ImageDao.Properties.Updated_at.name).getAsLong()));

            return image;
        }
    }

    public static class ImageSerializer implements JsonSerializer<Image> {
        @Override
        public JsonElement serialize(Image src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();

            // Keys here are the property names, e.g. "id" and "thumb_url". Null strings and a null
            // cust_rank become JSON null.
            obj.addProperty(ImageDao.Properties.Id.name, src.getId());
            obj.addProperty(ImageDao.Properties.Introduce.name, src.getIntroduce());
            obj.addProperty(ImageDao.Properties.Thumb_url.name, src.getThumb_url());
            obj.addProperty(ImageDao.Properties.Original_url.name, src.getOriginal_url());
            obj.addProperty(ImageDao.Properties.File_size.name, src.getFile_size());
            obj.addProperty(ImageDao.Properties.Cust_rank.name, src.getCust_rank());
            // Written as epoch milliseconds so ImageDeserializer can rebuild the Date with new
            // Date(long); getUpdated_at must not be null here.
            obj.addProperty(ImageDao.Properties.Updated_at.name, src.getUpdated_at().getTime());

            return obj;
        }
    }
}
