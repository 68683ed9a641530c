/*
 * Configures BaseDatabaseHelper for the file database.db at version 1, with no cursor factory.
 */
package app.dtc;

import android.content.Context;

import app.database.BaseDatabaseHelper;

public class DatabaseHelper extends BaseDatabaseHelper {
    public DatabaseHelper(Context context) {
        super(context, "database.db", null, 1);
    }
}
