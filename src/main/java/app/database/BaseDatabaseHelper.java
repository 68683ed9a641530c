/*
 * Builds the lookup table when the database is first created, and reruns the same statement on
 * every version change.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.rallanix.rallanix.R;

/**
 * Creates the `codes` table that CodeDatabase.queryExplanation reads: code, brand (marque), English
 * text (en) and the text in the app's language, in the column named by R.string.env. The table
 * ships empty; lookups then fall back to the in-app code labels.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Name of the column for the app's language, read once from resources in the constructor.
     */
    private final String localeColumn;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        localeColumn = context.getResources().getString(R.string.env);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For English no extra column is added, since en already exists; IF NOT EXISTS leaves an
        // existing table untouched, so reruns from onUpgrade neither fail nor change its columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `codes` (`code` TEXT, `marque` TEXT, `en` TEXT"
                + (localeColumn.equalsIgnoreCase("en") ? "" : ", `" + localeColumn + "` TEXT") + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
