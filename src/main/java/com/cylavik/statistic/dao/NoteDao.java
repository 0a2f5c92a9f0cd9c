/*
 * Stores Note objects in a two-column SQLite table through greenDAO's AbstractDao, with an
 * autoincrement _id key and a nullable TEXT column. The overridden hooks read cursor rows into
 * Note objects and bind Note fields into statements, all using the same column order: id first,
 * then text. After an insert, the generated row id is written back into the entity.
 */
package com.cylavik.statistic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import notestore.Note;
import notestore.NoteDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NoteDao extends AbstractDao<Note, Long> {
    //associate Note with the table NOTE
    public static final String TABLENAME = "NOTE";

    public NoteDao(DaoConfig config,NoteDaoSession session) {
        super(config, session);
    }

    public static class Properties{
        /**
         * Ordinal 0 matches cursor offset + 0 and bind index 1; the true flag marks it as the
         * primary key, stored in the "_id" column.
         */
        public static final Property Id = new Property(0, Long.class,"id",true,"_id");
        public static final Property Text = new Property(1, String.class,"text",false,"TEXT");
    }
    @Override
    public Long getKey(Note entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null?entity.getId():null;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "NOTE" ..., so
        // running it against an existing table does nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TEXT\" TEXT);");
    }

    @Override
    protected Note readEntity(Cursor cursor, int offset) {
        Note entity = new Note();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first Note column, at offset itself; a NULL column gives a null Long
        // rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Note entity, int offset) {
        // Offsets are relative to where the Note columns start in the cursor: offset is _id and
        // offset + 1 is TEXT, and NULL columns become null fields.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Note entity) {
        // Clearing first matters because a null field skips its bind: without it an old value
        // could stay bound, while after clearing the column goes in as NULL and a null id lets
        // SQLite assign the next autoincrement value.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getText() != null) {
            stmt.bindString(2, entity.getText());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        // A Note inserted with a null id carries its key afterwards, so later updates or deletes
        // can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean hasKey(Note entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
