/*
 * Exposes an open SQLiteDatabase through the DatabaseFile binder stub and wraps the cursor of each
 * raw query in a CursorWrapper.
 */
package fennevio.apps.undelete.storage.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class DatabaseWrapper(private val db: SQLiteDatabase) : DatabaseFile.Stub() {

    override fun query(sql: String?, args: Array<String?>?): IDatabaseCursor? {
        // A null sql throws NullPointerException through !! before the database is queried.
        val cp: Cursor? = db.rawQuery(sql!!, args)
        return if (cp != null) CursorWrapper(cp) else null
    }

    override fun close() {
        return db.close()
    }
}
