/*
 * Wraps an Android SQLiteDatabase as a greenDAO database so DAO code can run against it.
 * getRawDatabase returns the same instance that was passed in, and the three transaction calls
 * pass straight through to it.
 */
package com.cylavik.statistic;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * SQLite数据库适配器
 */
public class SQLiteDbAdapter extends StandardDatabase {
    private final SQLiteDatabase database;

    public SQLiteDbAdapter(SQLiteDatabase database) {
        super(database);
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
    public DatabaseStatement compileStatement(String str) {
        // Each SQL string is compiled by the wrapped database, and the result is wrapped so
        // greenDAO can bind and run it through its own statement type.
        return new StandardDatabaseStatement(database.compileStatement(str));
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
