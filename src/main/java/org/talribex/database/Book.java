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
import java.util.List;

/**
 * Row of the BOOK table. Name through monk_id come from the server; download_id, download_status,
 * download_progress, query_id and is_favoured are kept on the device only.
 */
public class Book implements IDatabaseEntity {

	/* unique id */
	long id;

	/* book name */
	String name;

	/* author */
	String author;

	/* book url */
	String book_url;

	/* book file size */
	String file_size;

	/* monk id */
	long monk_id;

	/* id of download request */
	long download_id;

	/* has the book been downloaded */
	int download_status;

	/* download progress */
	int download_progress;

	/* fetch request when first time data is fetch this id to id of that query */
	long query_id;

	/* is book marked favourite */
	boolean is_favoured;

	public Book() {

	}

	public Book(long id) {
		this.id = id;
	}

	public Book(long id, String name, String author, String book_url,
			String file_size, long monk_id, long download_id, int download_status,
			int download_progress, long query_id, boolean is_favoured) {
		this.id = id;
		this.name = name;
		this.author = author;
		this.book_url = book_url;
		this.file_size = file_size;
		this.monk_id = monk_id;
		this.download_id = download_id;
		this.download_status = download_status;
		this.download_progress = download_progress;
		this.query_id = query_id;
		this.is_favoured = is_favoured;
	}

	/**
	 * Interface for database bulkInsert
	 * 
	 * @param context
	 * @param entitiesList
	 */
	public static void bulkInsertToContentProvider(Context context,
			List<Book> entitiesList) {
		// An empty list still calls bulkInsert, with a zero-length array.
		int count = entitiesList.size();
		ContentValues[] values = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			values[i] = entitiesList.get(i).toContentValues();
		}
		context.getContentResolver().bulkInsert(BookDao.CONTENT_URI, values);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// Two books are equal when their ids match, whatever their other fields hold.
		if ((obj != null) && (obj == this)) {
			result = true;
		} else if ((obj != null) && (getClass() == obj.getClass())) {
			final Book other = (Book) obj;
			if (this.getId() == other.getId()) {
				result = true;
			}
		}
		return result;
	}

	// Equal ids give equal hash codes, as equals compares ids.
	@Override
	public int hashCode() {
		return (int) (getId() ^ (getId() >>> 32));
	}

	public String getAuthor() {
		return author;
	}

	public String getBook_url() {
		return book_url;
	}

	public long getDownload_id() {
		return download_id;
	}

	public int getDownload_progress() {
		return download_progress;
	}

	public int getDownload_status() {
		return download_status;
	}

	public String getFile_size() {
		return file_size;
	}

	@Override
	public long getId() {
		return id;
	}

	public boolean getIs_favoured() {
		return is_favoured;
	}

	public long getMonk_id() {
		return monk_id;
	}

	public String getName() {
		return name;
	}

	public long getQuery_id() {
		return query_id;
	}

	/**
	 * Inserts current object(raw) into the database and returns the after
	 * inserting row's URI
	 * 
	 * @param context
	 * @return
	 */
	@Override
	public Uri insertToContentProvider(Context context) {
		// The values passed in hold only the six server columns; see toContentValues.
		return context.getContentResolver().insert(BookDao.CONTENT_URI,
				this.toContentValues());
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBook_url(String book_url) {
		this.book_url = book_url;
	}

	public void setDownload_id(long download_id) {
		this.download_id = download_id;
	}

	public void setDownload_progress(int download_progress) {
		this.download_progress = download_progress;
	}

	public void setDownload_status(int download_status) {
		this.download_status = download_status;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIs_favoured(boolean is_favoured) {
		this.is_favoured = is_favoured;
	}

	public void setMonk_id(long monk_id) {
		this.monk_id = monk_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuery_id(long query_id) {
		this.query_id = query_id;
	}

	/**
	 * This function is useful in converting the entity into ContentValue object
	 * to accomplish inserting into underlying database
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// Only id through monk_id are written. Leaving out the local-only columns lets the bulk
		// insert SQL in BookDao keep their stored values for an existing row.
		cv.put(BookDao.Properties.Id.columnName, id);
		cv.put(BookDao.Properties.Name.columnName, name);
		cv.put(BookDao.Properties.Author.columnName, author);
		cv.put(BookDao.Properties.Book_url.columnName, book_url);
		cv.put(BookDao.Properties.File_size.columnName, file_size);
		cv.put(BookDao.Properties.Monk_id.columnName, monk_id);
		return cv;
	}

	public static class BookDeserializer implements JsonDeserializer<Book> {

		@Override
		public Book deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Keys here are Property.name, such as "monk_id". Every server key must be present: a
			// missing key makes get() return null and the next call throws NullPointerException. A
			// JSON null throws from getAsString/getAsLong. The local-only keys, which the server
			// never sends, are read only when present, as in JSON that BookSerializer wrote.
			final JsonObject jsonObj = json.getAsJsonObject();
			final Book book = new Book();
			book.setId(jsonObj.get(BookDao.Properties.Id.name).getAsLong());
			book.setName(jsonObj.get(BookDao.Properties.Name.name).getAsString());
			book.setAuthor(jsonObj.get(BookDao.Properties.Author.name).getAsString());
			book.setBook_url(jsonObj.get(BookDao.Properties.Book_url.name).getAsString());
			book.setFile_size(jsonObj.get(BookDao.Properties.File_size.name).getAsString());
			book.setMonk_id(jsonObj.get(BookDao.Properties.Monk_id.name).getAsLong());
			if (jsonObj.has(BookDao.Properties.Download_id.name)) {
				book.setDownload_id(jsonObj.get(BookDao.Properties.Download_id.name).getAsLong());
				book.setDownload_status(jsonObj.get(BookDao.Properties.Download_status.name).getAsInt());
				book.setDownload_progress(jsonObj.get(BookDao.Properties.Download_progress.name).getAsInt());
				book.setQuery_id(jsonObj.get(BookDao.Properties.Query_id.name).getAsLong());
				book.setIs_favoured(jsonObj.get(BookDao.Properties.Is_favoured.name).getAsBoolean());
			}
			return book;
		}

	}

	public static class BookSerializer implements JsonSerializer<Book> {

		@Override
		public JsonElement serialize(Book src, Type typeOfSrc,
				JsonSerializationContext context) {
			final JsonObject obj = new JsonObject();
			// Keys here are Property.name, such as "id" and "monk_id", as the deserializer reads
			// them.
			obj.addProperty(BookDao.Properties.Id.name, src.getId());
			obj.addProperty(BookDao.Properties.Name.name, src.getName());
			obj.addProperty(BookDao.Properties.Author.name,src.getAuthor());
			obj.addProperty(BookDao.Properties.Book_url.name,src.getBook_url());
			obj.addProperty(BookDao.Properties.File_size.name,src.getFile_size());
			obj.addProperty(BookDao.Properties.Monk_id.name, src.getMonk_id());
			obj.addProperty(BookDao.Properties.Download_id.name,src.getDownload_id());
			obj.addProperty(BookDao.Properties.Download_status.name,
					src.getDownload_status());
			obj.addProperty(BookDao.Properties.Download_progress.name,
					src.getDownload_progress());
			obj.addProperty(BookDao.Properties.Query_id.name,
					src.getQuery_id());
			obj.addProperty(BookDao.Properties.Is_favoured.name,
					src.getIs_favoured());
			return obj;
		}

	}

}
