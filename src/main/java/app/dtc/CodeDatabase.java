/*
 * Looks up a fault code's explanation for a given brand in the SQLite table codes, through one
 * shared instance. open() must run before queryExplanation, because the query uses the handle that
 * open() stores.
 */
package app.dtc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.rallanix.rallanix.R;

public class CodeDatabase {
    private static CodeDatabase instance = null;

    /**
     * The first caller's context builds the helper; later calls return that same instance whatever
     * context they pass.
     */
    public static CodeDatabase getInstance(Context context) {
        if (instance == null)
            instance = new CodeDatabase(context);

        return instance;
    }

    private SQLiteDatabase database;
    private SQLiteOpenHelper helper;

    private CodeDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public String queryExplanation(String code, String marque, Context context) {
        // This resource value names the language column and is spliced into the SQL text, while
        // code and brand are bound as LIKE patterns.
        String locale = context.getResources().getString(R.string.env);

        String query = "SELECT en, "
                + locale
                + " FROM `codes` WHERE `code` LIKE ? "
                + "AND `marque` LIKE ? ";

        Cursor cursor = database.rawQuery(query, new String[]{code, marque});
        cursor.moveToFirst();

        String result = "";

        try {
            // Index 1 is the localized column, not en. With no matching row the cursor is not on a
            // row, so getString throws and the catch keeps "".
            result = cursor.getString(1);

            if (result == null || result.equalsIgnoreCase("") || result.isEmpty()) {
                result = "";
            }

        } catch (Exception e) {
            // no matching row: no explanation
        }
        cursor.close();

        return result;
    }

    /**
     * Calling this again only reassigns the handle with the helper's database.
     */
    public void open() {
        database = helper.getWritableDatabase();
    }
}
