/*
 * Opens the calculator's SQLite database at schema version 4 and leaves table setup to
 * CalcDatabase. Each setup step runs inside one transaction, so a failure leaves no partial
 * schema. The two-argument constructor uses the fixed file name. The name-taking constructor marks
 * the instance as a test database, whose onCreate creates nothing.
 */
package app.calculator.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.calc.store.CalcDatabase;

public final class DbHelper extends SQLiteOpenHelper {
    public final CalcDatabase schema;
    public final boolean isTestDatabase;

    public DbHelper(CalcDatabase schema, Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, "dlcal.db", (android.database.sqlite.SQLiteDatabase.CursorFactory) null, 4);
        this.schema = schema;
        this.isTestDatabase = false;
    }

    public DbHelper(CalcDatabase schema, Context context, String name) {
        super(context, name, (android.database.sqlite.SQLiteDatabase.CursorFactory) null, 4);
        this.schema = schema;
        this.isTestDatabase = true;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        if (this.isTestDatabase) {
            return;
        }
        database.beginTransaction();
        try {
            // If createTables throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back. The exception propagates to the caller.
            CalcDatabase.createTables(this.schema, database, true);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        CalcDatabase schema = this.schema;
        database.beginTransaction();
        try {
            CalcDatabase.createTables(schema, database, false);
            CalcDatabase.addColumnIfMissing(schema, database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
