/*
 * Holds one notice record and writes it to the content provider at NoticeDao.CONTENT_URI, one at a
 * time with insertToContentProvider or as a batch with bulkInsertToContentProvider. Both build
 * their rows with toContentValues. Two objects are equal only when they are of exactly the same
 * class and share an id, and hashCode follows that id. The nested Gson adapters write and read a
 * JSON object keyed by the NoticeDao property names, with dates as epoch milliseconds.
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

public class Notice implements IDatabaseEntity  {

    long id;
    String notice;
    Long creater_id;
    Long cust_rank;
    Integer state;
    Date created_at;
    Date updated_at;

    /**
     * Converts each notice in list order and sends all of them in one bulkInsert call; an empty
     * list sends an empty array, and every notice needs both dates set because toContentValues
     * calls getTime on them.
     */
    public static void bulkInsertToContentProvider(Context context, List<Notice> entities) {
       int count = entities.size();
        ContentValues[] values = new ContentValues[count];
        for (int i= 0; i< count; i++ ) {
            values[i] = entities.get(i).toContentValues();
        }
		context.getContentResolver().bulkInsert(NoticeDao.CONTENT_URI, values);
    }
    
    public Notice() {
    }

    public Notice(long id) {
        this.id = id;
    }

    /**
     * Keeps the given references as they are; both dates must be non-null before toContentValues
     * or the serializer is used.
     */
    public Notice(long id, String notice, Long creater_id, Long cust_rank, Integer state, Date created_at, Date updated_at) {
        this.id = id;
        this.notice = notice;
        this.creater_id = creater_id;
        this.cust_rank = cust_rank;
        this.state = state;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }


	@Override
	public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }


    public Long getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(Long creater_id) {
        this.creater_id = creater_id;
    }


    public Long getCust_rank() {
        return cust_rank;
    }

    public void setCust_rank(Long cust_rank) {
        this.cust_rank = cust_rank;
    }


    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }


    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }


    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public Uri insertToContentProvider(Context context) {
    	return context.getContentResolver().insert(NoticeDao.CONTENT_URI, toContentValues());
    }

    @Override
    public ContentValues toContentValues() {
    	// Keys are NoticeDao column names; a null creater_id, cust_rank or state is stored as a
    	// null value, while a null created_at or updated_at throws NullPointerException at
    	// getTime.
    	ContentValues cv = new ContentValues();
    	cv.put(NoticeDao.Properties.Id.columnName, id);
    	cv.put(NoticeDao.Properties.Notice.columnName, notice);
    	cv.put(NoticeDao.Properties.Creater_id.columnName, creater_id);
    	cv.put(NoticeDao.Properties.Cust_rank.columnName, cust_rank);
    	cv.put(NoticeDao.Properties.State.columnName, state);
    	cv.put(NoticeDao.Properties.Created_at.columnName, created_at.getTime());
    	cv.put(NoticeDao.Properties.Updated_at.columnName, updated_at.getTime());
    	return cv;
    }
    
    /**
     * The getClass test means a subclass instance never equals a plain Notice, even with the same
     * id.
     */
    @Override
    public boolean equals(Object entity) {
    	if (entity != null && entity instanceof Notice) {
    		Notice e = (Notice) entity;
    		if (this == e)
    			return true;
    		else if (getClass() == entity.getClass() && 
    				getId() == e.getId()) {
    			return true;
    		}
    	}
    	return false;
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // Example: id 4294967301 (2^32 + 5) folds the high word 1 into the low word 5, giving 1 ^
        // 5 = 4.
        return (int) (getId() ^ (getId() >>> 32));
    }
    
    /**
     * Writes keys as property names. Null numeric fields go out as JSON null. Both dates must be
     * non-null, and they are written as epoch milliseconds.
     */
    public static class NoticeSerializer implements JsonSerializer<Notice> {

        @Override
        public JsonElement serialize(Notice src, Type typeOfSrc,
                JsonSerializationContext context) {
            JsonObject obj = new JsonObject();
           	obj.addProperty(NoticeDao.Properties.Id.name, src.getId());
        	obj.addProperty(NoticeDao.Properties.Notice.name, src.getNotice());
        	obj.addProperty(NoticeDao.Properties.Creater_id.name, src.getCreater_id());
        	obj.addProperty(NoticeDao.Properties.Cust_rank.name, src.getCust_rank());
        	obj.addProperty(NoticeDao.Properties.State.name, src.getState());
        	obj.addProperty(NoticeDao.Properties.Created_at.name, src.getCreated_at().getTime());
        	obj.addProperty(NoticeDao.Properties.Updated_at.name, src.getUpdated_at().getTime());
            return obj;
        }

    }

    /**
     * Expects every key that NoticeSerializer writes to be present with a non-null value. A
     * missing key makes get return null, and the call on it throws NullPointerException. A JSON
     * null throws UnsupportedOperationException from getAsLong, getAsInt or getAsString.
     */
    public static class NoticeDeserializer implements JsonDeserializer<Notice> {

        @Override
        public Notice deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObj = json.getAsJsonObject();
            Notice notice = new Notice();
            
            notice.setId(jsonObj.get(NoticeDao.Properties.Id.name).getAsLong());
            notice.setNotice(jsonObj.get(NoticeDao.Properties.Notice.name).getAsString());
            notice.setCreater_id(jsonObj.get(NoticeDao.Properties.Creater_id.name).getAsLong());
            notice.setCust_rank(jsonObj.get(NoticeDao.Properties.Cust_rank.name).getAsLong());
            notice.setState(jsonObj.get(NoticeDao.Properties.State.name).getAsInt());
            // Dates are rebuilt from epoch milliseconds, the form NoticeSerializer writes.
            notice.setCreated_at(new Date(jsonObj.get(NoticeDao.Properties.Created_at.name).getAsLong()));
            notice.setUpdated_at(new Date(jsonObj.get(NoticeDao.Properties.Updated_at.name).getAsLong()));
            
            return notice;
        }

    }

}
