/*
 * Stores tracked events as rows of type name and serialized bytes, tagged with a start time.
 * Callers save events with saveEvent, list the stored start times with getStartTimes, read each
 * group with getEvents and remove it with deleteEvents once it is handled. clear empties the
 * table. Every method opens the database through SQLiteOpenHelper on demand.
 */
package com.torsavex.awesome.apm.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.protobuf.MessageLite;
import com.torsavex.awesome.apm.EventID;

import java.util.ArrayList;
import java.util.List;

import app.event.EventRecord;
import app.track.BaseTrack;

/**
 * APM events waiting for upload, in the SQLite database "apmdb", grouped by the app start time
 * they were saved under.
 */
public class EventCache extends SQLiteOpenHelper {
    private static final String TABLE = "events";

    public EventCache(Context context) {
        super(context, "apmdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT keeps insertion order available for getEvents to sort by.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_time INTEGER, type TEXT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveEvent(BaseTrack track, long startTime) {
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        // The type is stored as the enum constant's name, and getEvents turns it back with
        // EventID.valueOf. Renaming a constant therefore makes old rows throw
        // IllegalArgumentException when they are read.
        values.put("type", track.getEventId().name());
        // build2's result is cast to MessageLite and stored as its protobuf bytes. insertOrThrow
        // throws SQLException when the row cannot be written.
        values.put("data", ((MessageLite) track.build2()).toByteArray());
        getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    public List<EventRecord> getEvents(long startTime) {
        List<EventRecord> records = new ArrayList<>();
        // The rows of one start time come back in _id order, so the events are read in the order
        // they were saved.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"type", "data"}, "start_time = ?",
                new String[]{String.valueOf(startTime)}, null, null, "_id")) {
            while (c.moveToNext()) {
                records.add(new EventRecord(EventID.valueOf(c.getString(0)), c.getBlob(1)));
            }
        }
        return records;
    }

    public List<Long> getStartTimes() {
        List<Long> times = new ArrayList<>();
        // The distinct query returns each start time once, in ascending order. For example, rows
        // saved under 100, 100 and 50 give [50, 100].
        try (Cursor c = getReadableDatabase().query(true, TABLE, new String[]{"start_time"}, null, null,
                null, null, "start_time", null)) {
            while (c.moveToNext()) {
                times.add(c.getLong(0));
            }
        }
        return times;
    }

    /**
     * Returns the number of rows deleted, or 0 when nothing was stored under that start time.
     */
    public int deleteEvents(long startTime) {
        return getWritableDatabase().delete(TABLE, "start_time = ?", new String[]{String.valueOf(startTime)});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
