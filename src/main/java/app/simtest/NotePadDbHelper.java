/*
 * Creates the notes table in note_pad.db; any version change drops the table and rebuilds it
 * empty, so stored notes don't survive an upgrade.
 */
package app.simtest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NotePadDbHelper extends SQLiteOpenHelper {

    NotePadDbHelper(Context context) {
        super(context, "note_pad.db", null, DB_VERSION);
    }

    /**
     * Raising this number makes onUpgrade run, which discards all stored notes.
     */
    private static final int DB_VERSION = 2;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,"
                + "title TEXT,note TEXT,created INTEGER,modified INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notes");
    			onCreate(sqLiteDatabase);
    }

}
