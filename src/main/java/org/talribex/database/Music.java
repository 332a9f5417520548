/*
 * Holds one music record and converts it to and from JSON with Gson, and to ContentValues for the
 * content provider at MusicDao.CONTENT_URI. All keys come from MusicDao.Properties, so names there
 * shape both the JSON and the stored columns. The serializer writes fields under column names,
 * while the deserializer reads them under property names. Identity rests on the id alone, which is
 * the only thing equals and hashCode use.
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

public class Music implements IDatabaseEntity {
    long id;
    String name;
    String artist;
    String music_url;
    String album;
    String lyric_url;
    String file_size;
    /**
     * The only boxed numeric field, so it may be null; serialize then writes a JSON null for it.
     */
    Long cust_rank;
    Date created_at;
    Date updated_at;
    long download_id;
    int download_status;
    int download_progress;
    long query_id;
    boolean is_favoured;

    /**
     * Builds a flat JSON object with one member per field. Dates are written as epoch milliseconds
     * through getTime, so both created_at and updated_at must be non-null.
     */
    public static class MusicSerializer implements  JsonSerializer<Music> {
        @Override
        public JsonElement serialize(Music src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();
            obj.addProperty(MusicDao.Properties.Id.columnName, src.getId());
            obj.addProperty(MusicDao.Properties.Name.columnName, src.getName());
            obj.addProperty(MusicDao.Properties.Artist.columnName, src.getArtist());
            obj.addProperty(MusicDao.Properties.Music_url.columnName, src.getMusic_url());
            obj.addProperty(MusicDao.Properties.Album.columnName, src.getAlbum());
            obj.addProperty(MusicDao.Properties.Lyric_url.columnName, src.getLyric_url());
            obj.addProperty(MusicDao.Properties.File_size.columnName, src.getFile_size());
            obj.addProperty(MusicDao.Properties.Cust_rank.columnName, src.getCust_rank());
            obj.addProperty(MusicDao.Properties.Created_at.columnName, src.getCreated_at().getTime());
            obj.addProperty(MusicDao.Properties.Updated_at.columnName, src.getUpdated_at().getTime());
            obj.addProperty(MusicDao.Properties.Download_id.columnName, src.getDownload_id());
            obj.addProperty(MusicDao.Properties.Download_status.columnName, src.getDownload_status());
            obj.addProperty(MusicDao.Properties.Download_progress.columnName, src.getDownload_progress());
            obj.addProperty(MusicDao.Properties.Query_id.columnName, src.getQuery_id());
            obj.addProperty(MusicDao.Properties.Is_favoured.columnName, src.getIs_favoured());

            return obj;
        }
    }

    /**
     * Reads every field by property name, and every key must be present: get returns null for a
     * missing key, and calling getAs on that null throws. Dates are rebuilt from milliseconds, so
     * a value of 0 becomes the epoch instant.
     */
    public static class MusicDeserializer implements JsonDeserializer<Music> {
        @Override
        public Music deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObj = json.getAsJsonObject();
            Music music = new Music();
            music.setId(jsonObj.get(MusicDao.Properties.Id.name).getAsLong());
            music.setName(jsonObj.get(MusicDao.Properties.Name.name).getAsString());
            music.setArtist(jsonObj.get(MusicDao.Properties.Artist.name).getAsString());
            music.setMusic_url(jsonObj.get(MusicDao.Properties.Music_url.name).getAsString());
            music.setAlbum(jsonObj.get(MusicDao.Properties.Album.name).getAsString());
            music.setLyric_url(jsonObj.get(MusicDao.Properties.Lyric_url.name).getAsString());
            music.setFile_size(jsonObj.get(MusicDao.Properties.File_size.name).getAsString());
            music.setCust_rank(jsonObj.get(MusicDao.Properties.Cust_rank.name).getAsLong());
            music.setCreated_at(new Date(jsonObj.get(MusicDao.Properties.Created_at.name).getAsLong()));
            music.setUpdated_at(new Date(jsonObj.get(MusicDao.Properties.Updated_at.name).getAsLong()));
            music.setDownload_id(jsonObj.get(MusicDao.Properties.Download_id.name).getAsLong());
            music.setDownload_status(jsonObj.get(MusicDao.Properties.Download_status.name).getAsInt());
            music.setDownload_progress(jsonObj.get(MusicDao.Properties.Download_progress.name).getAsInt());
            music.setQuery_id(jsonObj.get(MusicDao.Properties.Query_id.name).getAsLong());
            music.setIs_favoured(jsonObj.get(MusicDao.Properties.Is_favoured.name).getAsBoolean());
            return music;
        }
    }

    /**
     * The deserializer creates an instance with this constructor and then fills every field
     * through its setter.
     */
    public Music(){

    }

    public Music(long id) {
        this.id = id;
    }

    public Music(long id, String name, String artist, String music_url, String album, String lyric_url, String file_size, Long cust_rank, Date created_at, Date updated_at, long download_id, int download_status, int download_progress, long query_id, boolean is_favoured) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.music_url = music_url;
        this.album = album;
        this.lyric_url = lyric_url;
        this.file_size = file_size;
        this.cust_rank = cust_rank;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.download_id = download_id;
        this.download_status = download_status;
        this.download_progress = download_progress;
        this.query_id = query_id;
        this.is_favoured = is_favoured;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Long getCust_rank() {
        return cust_rank;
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

    public boolean getIs_favoured() {
        return is_favoured;
    }

    public String getLyric_url() {
        return lyric_url;
    }

    public String getMusic_url() {
        return music_url;
    }

    public String getName() {
        return name;
    }

    public long getQuery_id() {
        return query_id;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setCust_rank(Long cust_rank) {
        this.cust_rank = cust_rank;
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

    public void setLyric_url(String lyric_url) {
        this.lyric_url = lyric_url;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuery_id(long query_id) {
        this.query_id = query_id;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public Uri insertToContentProvider(Context context) {
        // Inserts only the values from toContentValues and returns the URI that the provider
        // reports for the new row.
        return context.getContentResolver().insert(MusicDao.CONTENT_URI, toContentValues());
    }

    /**
     * Converts each entity in list order and passes the whole array to a single bulkInsert call.
     * An empty list sends an empty array, and a null list throws at size().
     */
    public static void bulkInsertToContentProvider(Context context, List<Music> musics) {
        ContentValues[] values = new ContentValues[musics.size()];
        int count = values.length;
        for ( int i = 0; i < count; i++) {
            values[i] = musics.get(i).toContentValues();
        }
        context.getContentResolver().bulkInsert(MusicDao.CONTENT_URI, values);
    }

    @Override
    public ContentValues toContentValues() {
        // Puts the fields from id through cust_rank, plus both dates as milliseconds. The download
        // fields, query_id and is_favoured are not included, so the provider receives no values
        // for them. Both dates must be non-null.
        ContentValues cv = new ContentValues();
        cv.put(MusicDao.Properties.Id.columnName, id);
        cv.put(MusicDao.Properties.Name.columnName, name);
        cv.put(MusicDao.Properties.Artist.columnName, artist);
        cv.put(MusicDao.Properties.Music_url.columnName, music_url);
        cv.put(MusicDao.Properties.Album.columnName, album);
        cv.put(MusicDao.Properties.Lyric_url.columnName, lyric_url);
        cv.put(MusicDao.Properties.File_size.columnName, file_size);
        cv.put(MusicDao.Properties.Cust_rank.columnName, cust_rank);
        cv.put(MusicDao.Properties.Created_at.columnName, created_at.getTime());
        cv.put(MusicDao.Properties.Updated_at.columnName, updated_at.getTime());
        return cv;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the same runtime class, so an instance of a subclass never equals a plain
        // Music. After that check only the id counts, so two records with id 3 but different names
        // are equal.
        if ( obj == null ) return false;
        if( obj == this ) return true;
        if ( getClass() != obj.getClass() ) return false;
        final Music other = (Music) obj;
        if ( this.getId() == other.getId() )
            return true;

        return false;
    }

    // Equal ids give equal hash codes, as equals compares ids.
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones. For example, id 5 gives 5, and id 4294967297
        // (2^32 + 1) gives 4294967297 ^ 1 = 4294967296, whose low 32 bits are 0.
        return (int) (getId() ^ (getId() >>> 32));
    }
}
