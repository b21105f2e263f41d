/*
 * Keeps an in-memory list of media entries mirrored in a local SQLite table, plus a current
 * position into that list that the settings screens read and move. The constructor opens the
 * database and loads every row. After that, addExternalItem (insert or update) and
 * updateThumbnailAt (thumbnail blob) keep the list and the table in step. Database updates match
 * rows by their mediatype value rather than by row id, so one update touches every row of that
 * type. release closes the database and nulls it, after which any writing method fails with a
 * NullPointerException.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class MediaInfoManager {
    private Context context;
    private MediaDatabase database;
    private SharedPreferences preferences;
    /**
     * Filled once in the constructor; its positions are the indexes used by getItem,
     * setCurrentIndex and the history slots.
     */
    private ArrayList<MediaItem> items;
    /**
     * Starts at 0 by default and is kept within the list by setCurrentIndex and addExternalItem.
     */
    private int currentIndex;
    
    /**
     * Each field corresponds to a column of the mediadata table; thumb holds the bitmap decoded
     * from the blob column.
     */
    public class MediaItem {
        public int type; // 1=default video, 3=external video, 4=external image
        public int count;
        public String path;
        public int resId;
        public int width;
        public int height;
        public Bitmap thumb;
        public int thumbResId;
        public int runningTime;
        
        /**
         * Copies references, so the bitmap is shared with the source item rather than duplicated;
         * updating in place keeps the same list entry object.
         */
        public void copyFrom(MediaItem item) {
            this.type = item.type;
            this.count = item.count;
            this.path = item.path;
            this.resId = item.resId;
            this.width = item.width;
            this.height = item.height;
            this.thumb = item.thumb;
            this.thumbResId = item.thumbResId;
            this.runningTime = item.runningTime;
        }
    }
    
    /**
     * The database must be opened before the count and load queries, which run on the handle set
     * by open.
     */
    public MediaInfoManager(Context c) {
        this.context = c;
        database = new MediaDatabase(context);
        database.open();
        preferences = context.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
        
        database.getCount();
        items = database.getAllItems();
    }
    
    public void release() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Throws IndexOutOfBoundsException if the list is empty.
     */
    public MediaInfoManager.MediaItem getCurrent() {
        return items.get(currentIndex);
    }
    
    public int getCurrentIndex() {
        return currentIndex;
    }
    
    /**
     * Out-of-range values reset to 0: with two entries, setCurrentIndex(5) or setCurrentIndex(-1)
     * both select entry 0.
     */
    public void setCurrentIndex(int i) {
        if (i < 0 || i >= items.size()) {
            currentIndex = 0;
        } else {
            currentIndex = i;
        }
    }
    
    public int getCount() { return items.size(); }

    public MediaInfoManager.MediaItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Builds an entry for type 3 or 4 from preferences, then either overwrites the first entry of
     * that type or appends a new one, and makes it current.
     */
    public void addExternalItem(int type) {
        Log.d("HomeGuard", "SettingMediaInfo - addExtMediaItem... type :"+type);
        MediaItem mi = new MediaItem();
        
        if (type == 3) {
            mi.type = 3;
            String encodedPath = preferences.getString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", "");
            // The video path is kept Base64-encoded in preferences and is decoded into a String
            // here.
            byte[] decoded = Base64.decode(encodedPath.getBytes(), Base64.NO_WRAP);
            mi.path = new String(decoded);

            mi.width = preferences.getInt("com.velroria.homeguard.DEFAULT.VIDEO_WIDTH", 0);
            mi.height = preferences.getInt("com.velroria.homeguard.DEFAULT.VIDEO_HEIGHT", 0);
            mi.count = 1;
            mi.runningTime = preferences.getInt("com.velroria.homeguard.DEFAULT.VIDEO_RUNTIME", 0);
        } else if (type == 4) {
            mi.type = 4;
            // The image path is stored as plain text, so it is read without decoding.
            mi.path = preferences.getString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", "");
            
            mi.width = 0;
            mi.height = 0;
            mi.count = 1;
            mi.runningTime =  preferences.getInt("com.velroria.homeguard.DEFAULT.VIDEO_RUNTIME", 0);
        }
        mi.thumbResId = 0;
        int existingIndex = findIndexByType(type);
        Log.d("HomeGuard", "SettingMediaInfo - addExtMediaItem... find :"+existingIndex);
        if (existingIndex != -1) {
            // updateItem leaves the thumb column untouched, but copyFrom sets the in-memory thumb
            // to null because mi has none; a new thumbnail has to come through updateThumbnail.
            database.updateItem(mi);
            currentIndex = existingIndex;
            items.get(currentIndex).copyFrom(mi);
        } else {
            // The new entry goes to the end of the list, so currentIndex becomes size-1; with two
            // entries it becomes 2.
            items.add(mi);
            database.insertItem(mi);
            currentIndex = items.size() - 1;
        }
    }

    /**
     * Linear scan returning the first position with a matching type, or -1 if none matches.
     */
    public int findIndexByType(int aType) {
        for (int i=0;i<items.size();i++) {
            MediaItem mi = items.get(i);
            if (mi.type == aType) {
                return i;
            }
        }
        return -1;
    }
    
    public void updateThumbnail(Bitmap b) {
        updateThumbnailAt(b, currentIndex);
    }
    
    /**
     * Replaces the bitmap of the entry at idx and persists it as a PNG blob to every row of that
     * entry's type.
     */
    public void updateThumbnailAt(Bitmap b, int idx) {
        MediaItem mi = items.get(idx);

        Log.d("HomeGuard", " updateThumbImage b:"+b+" idx:"+idx+" type:"+mi.type);
        // The previous bitmap is recycled to free its memory unless it has already been recycled.
        if (mi.thumb != null && !mi.thumb.isRecycled()) {
            mi.thumb.recycle();
        }
        mi.thumb = b;
        // When b is null the in-memory thumb is cleared, but updateThumb writes nothing, so the
        // stored blob stays.
        database.updateThumb(mi);
    }
    
    public class MediaDatabase {
        private SQLiteDatabase db;
        private MediaDbHelper helper;
        private Context context;

        public MediaDatabase(Context c) {
            context = c;
            // Schema version 2; a file created with a lower version is rebuilt by onUpgrade on
            // open.
            helper = new MediaDbHelper(context, "MediaInfo.db", null, 2);
        }

        public void open() {
            // Creating or upgrading the table happens here, on the first call to
            // getWritableDatabase.
            db = helper.getWritableDatabase();
        }

        public void close() {
            db.close();
        }

        /**
         * count(*) yields a single row; 0 is returned if the cursor is null or has no row.
         */
        public int getCount() {
            int count = 0;
            Cursor mCursor = db.rawQuery("select count(*) from mediadata", null);
            if (mCursor != null) {
                if (mCursor.getCount() == 1) {
                    mCursor.moveToFirst();
                    count = mCursor.getInt(0);
                }
                mCursor.close();
            }
            Log.d("HomeGuard", "MEDIADB count : "+count);
            return count;
        }

        /**
         * Reads columns by position, so it depends on the column order in onCreate: 1 mediatype, 2
         * mediacount, 3 mediapath, 4 media_resid, 5 width, 6 height, 7 thumb, 8 thumb_resid, 9
         * runningtime.
         */
        public ArrayList<MediaItem> getAllItems() {
            ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
            
            Cursor mCursor = db.rawQuery("select * from mediadata", null);
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    while (mCursor.moveToNext()) {
                        MediaItem mi = new MediaItem();
                        mi.type = mCursor.getInt(1);
                        mi.count = mCursor.getInt(2);
                        mi.path = mCursor.getString(3);
                        mi.resId = mCursor.getInt(4);
                        mi.width = mCursor.getInt(5);
                        mi.height = mCursor.getInt(6);
                        mi.thumbResId = mCursor.getInt(8);
                        mi.runningTime = mCursor.getInt(9);
                        // A null blob leaves thumb null so callers can show a placeholder.
                        byte[] thumb = mCursor.getBlob(7);
                        if (thumb != null) {
                            mi.thumb = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                        }
                        Log.d("HomeGuard", " mType : "+mi.type+" path : "+mi.path);
                        
                        mediaList.add(mi);
                        
                    }
                }
                mCursor.close();
            }
            
            return mediaList;
        }

        /**
         * Overwrites every column except type and thumb, stamps lasttime with the current time,
         * and returns the number of rows changed.
         */
        public long updateItem(MediaItem mi) {
            Calendar c = Calendar.getInstance();
            ContentValues values = new ContentValues();
            values.put("mediacount", mi.count);
            values.put("mediapath", mi.path);
            values.put("media_resid", mi.resId);
            values.put("width", mi.width);
            values.put("height", mi.height);
            values.put("thumb_resid", mi.thumbResId);
            values.put("runningtime", mi.runningTime);
            values.put("lasttime", c.getTimeInMillis());
            
            return db.update("mediadata", values, "mediatype='"+mi.type+"'", null);
        }
        
        /**
         * Does nothing when the entry has no bitmap.
         */
        public void updateThumb(MediaItem mi) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (mi.thumb != null) {
                mi.thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imgByte = stream.toByteArray();
                ContentValues values = new ContentValues();
                values.put("thumb", imgByte);
                db.update("mediadata", values, "mediatype='"+mi.type+"'", null);
            }
        }
        
        /**
         * Returns the new row id, or -1 if the insert fails.
         */
        public long insertItem(MediaItem mi) {
            return insertRow(mi.type, mi.count, mi.path, mi.resId, mi.width, mi.height, mi.thumb, mi.thumbResId, mi.runningTime);
        }
        
        private long insertRow(int type, int count, String path, int resId, int width, int height, Bitmap thumb, int thumbResId, int runningTime) {
            Calendar c = Calendar.getInstance();
            byte[] thumbArr = null;
            
            // The bitmap is stored as a PNG; PNG is lossless, so the quality value 100 has no
            // effect.
            if (thumb != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                thumbArr = stream.toByteArray();
            }
            
            ContentValues values = new ContentValues();
            values.put("mediatype", type);
            values.put("mediacount", count);
            values.put("mediapath", path);
            values.put("media_resid", resId);
            values.put("width", width);
            values.put("height", height);
            values.put("thumb", thumbArr);
            values.put("thumb_resid", thumbResId);
            values.put("runningtime", runningTime);
            values.put("lasttime", c.getTimeInMillis());
            
            return db.insert("mediadata", null, values);
        }
        
        private class MediaDbHelper extends SQLiteOpenHelper {
            public MediaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
                super(context, name, factory, version);
            }

            @Override
            public void onCreate(SQLiteDatabase _db) {
                // Column positions defined here are the ones getAllItems reads by index.
                String sql = "create table mediadata " +
                        "( _id integer primary key autoincrement, " + 
                        "mediatype interger not null default -1, " +
                        "mediacount interger not null default 0, " +
                        "mediapath text not null, " +
                        "media_resid interger not null default 0, " +
                        "width interger not null default 0, " +
                        "height interger not null default 0, " +
                        "thumb blob default null, " +
                        "thumb_resid interger not null default 0, " +
                        "runningtime interger not null default 0," +
                        "lasttime long not null default 0 ); ";
                _db.execSQL(sql);
                
                // Seeds two type 1 default video rows with their sizes and running times in
                // seconds.
                sql = "insert into mediadata ( mediatype, mediacount, mediapath, media_resid, width, height, thumb_resid, runningtime ) values ( '1','1','defaultVideo/default_video_360x600.mp4','0','360','600','2130837539','20' ); ";
                _db.execSQL(sql);
                sql = "insert into mediadata ( mediatype, mediacount, mediapath, media_resid, width, height, thumb_resid, runningtime ) values ( '1','1','defaultVideo/default_video_480x360.mp4','0','480','360','2130837540','22' ); ";
                _db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrading drops all stored entries and thumbnails, leaving only the two seeded
                // rows.
                db.execSQL("DROP TABLE IF EXISTS mediadata");
                onCreate(db);
            }
        }
    }
}
