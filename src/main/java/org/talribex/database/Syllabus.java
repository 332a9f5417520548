/*
 * Holds one syllabus row and moves it between the content provider and JSON. toContentValues turns
 * the fields into ContentValues keyed by SyllabusDao column names, with dates as epoch
 * milliseconds. The single and bulk insert methods send those values to SyllabusDao.CONTENT_URI.
 * The nested deserializer and serializer use the property names as JSON keys and also carry dates
 * as milliseconds. Equality and hashing depend only on id.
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

public class Syllabus implements IDatabaseEntity{
    
    long id;
    
    String syllabus;
    
    /**
     * A nullable rank; null is kept as null in ContentValues and in JSON.
     */
    Long cust_rank;
    
    /**
     * Must be non-null before toContentValues or serialization, both of which call getTime; the
     * same holds for updated_at.
     */
    Date created_at;
    
    Date updated_at;
    
    @Override
    public Uri insertToContentProvider(Context context) {
        return context.getContentResolver().insert(SyllabusDao.CONTENT_URI, toContentValues());
    }
    
    public static void bulkInsertToContentProvider(Context context, List<Syllabus> syllabuss) {
        // One ContentValues per syllabus, in list order; an empty list sends an empty array.
        int size = syllabuss.size();
        ContentValues[] values = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            values[i] = syllabuss.get(i).toContentValues();
        }
        context.getContentResolver().bulkInsert(SyllabusDao.CONTENT_URI, values);
    }
            
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SyllabusDao.Properties.Id.columnName, this.id);
        cv.put(SyllabusDao.Properties.Syllabus.columnName, this.syllabus);
        cv.put(SyllabusDao.Properties.Cust_rank.columnName, this.cust_rank);
        // Dates go in as epoch milliseconds; a null date throws here.
        cv.put(SyllabusDao.Properties.Created_at.columnName, this.created_at.getTime());
        cv.put(SyllabusDao.Properties.Updated_at.columnName, this.updated_at.getTime());
        return cv;
    }
    
    public Syllabus() {
        
    }
    
    /**
     * Sets only id; the text and dates stay null until set.
     */
    public Syllabus(long id) {
        this.id = id;
    }
    
    public Syllabus(long id, String syllabus, Long cust_rank, Date created_at, Date updated_at) {
        this.id = id;
        this.syllabus = syllabus;
        this.cust_rank = cust_rank;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when their classes match and their ids match; other fields are
        // ignored, e.g. two syllabi with id 7 but different text are equal.
        if(obj == null) {
            return false;
        }else if(obj == this) {
            return true;
        }else if(getClass() != obj.getClass()) {
            return false;
        }else {
            Syllabus syllabus  = (Syllabus)obj;
            return this.getId() == syllabus.getId() ? true : false ;
        }
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower: id 4294967301 (2^32 + 5) gives 1 ^ 5 = 4.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Long getCust_rank() {
        return cust_rank;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setCust_rank(Long cust_rank) {
        this.cust_rank = cust_rank;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public static class SyllabusDeserializer implements JsonDeserializer<Syllabus>{
        @Override
        public Syllabus deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {

            // Every field must be present in the JSON, or get() returns null and the chained call
            // throws. A null rank stays null. Dates are read as epoch milliseconds.
            JsonObject jsonObj = json.getAsJsonObject();
            Syllabus syllabus  = new Syllabus();
            syllabus.setId(jsonObj.get(SyllabusDao.Properties.Id.name).getAsLong());
            syllabus.setSyllabus(jsonObj.get(SyllabusDao.Properties.Syllabus.name).getAsString());
            JsonElement rank = jsonObj.get(SyllabusDao.Properties.Cust_rank.name);
            syllabus.setCust_rank(rank.isJsonNull() ? null : rank.getAsLong());
            syllabus.setCreated_at(new Date(jsonObj.get(SyllabusDao.Properties.Created_at.name).getAsLong()));
            syllabus.setUpdated_at(new Date(jsonObj.get(SyllabusDao.Properties.Updated_at.name).getAsLong()));
            return syllabus;
        }
    }
    
    public static class SyllabusSerializer implements JsonSerializer<Syllabus> {

        @Override
        public JsonElement serialize(Syllabus src, Type typeOfSrc,
                JsonSerializationContext context) {
            JsonObject obj=new JsonObject();
            // JSON keys are the property names, not the column names used by toContentValues.
            obj.addProperty(SyllabusDao.Properties.Id.name, src.getId());
            obj.addProperty(SyllabusDao.Properties.Syllabus.name, src.getSyllabus());
            // A null rank is written as JSON null, which the deserializer reads back as null.
            obj.addProperty(SyllabusDao.Properties.Cust_rank.name, src.getCust_rank());
            // Dates are written as epoch milliseconds; a null date throws here.
            obj.addProperty(SyllabusDao.Properties.Created_at.name, src.getCreated_at().getTime());
            obj.addProperty(SyllabusDao.Properties.Updated_at.name, src.getUpdated_at().getTime());
            return obj;
        }
    }

}
