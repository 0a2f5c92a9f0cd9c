package com.cylavik.statistic;

import android.database.sqlite.SQLiteDatabase;

import db.DatabaseAdapter;
import db.SQLiteStatementAdapter;
import db.StatementWrapper;

/**
 * SQLite数据库适配器
 */
public class SQLiteDbAdapter implements DatabaseAdapter {
    /**
     * Every call passes straight to this database, so transactions follow SQLiteDatabase rules:
     * endTransaction commits only if setTransactionSuccessful was called first.
     */
    private final SQLiteDatabase database;

    public SQLiteDbAdapter(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Object getRawDatabase() {
        return database;
    }

    @Override
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    @Override
    public StatementWrapper compileStatement(String str) {
        return new SQLiteStatementAdapter(database.compileStatement(str));
    }

    @Override
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        this.database.endTransaction();
    }
}
