/*
 * Exposes an Android Cursor through the IDatabaseCursor binder stub. Each method calls the
 * matching Cursor member on the wrapped cursor and returns its result unchanged.
 */
package fennevio.apps.undelete.storage.sqlite

import android.database.Cursor

class CursorWrapper(private val cursor: Cursor) : IDatabaseCursor.Stub() {

    override fun getBlob(columnIdx: Int): ByteArray? {
        return cursor.getBlob(columnIdx)
    }

    override fun getColumnCount(): Int {
        return cursor.columnCount
    }

    /**
     * Cursor positions are -1 before the first move and equal the count once past the last row.
     */
    override fun getPosition(): Int {
        return cursor.position
    }

    override fun getColumnName(columnIdx: Int): String? {
        return cursor.getColumnName(columnIdx)
    }

    override fun getColumnNames(): Array<String>? {
        return cursor.columnNames
    }

    override fun getCount(): Int {
        return cursor.count
    }

    override fun getDouble(columnIdx: Int): Double {
        return cursor.getDouble(columnIdx)
    }

    override fun getInt(columnIdx: Int): Int {
        return cursor.getInt(columnIdx)
    }

    override fun getLong(columnIdx: Int): Long {
        return cursor.getLong(columnIdx)
    }

    /**
     * Only the return type is widened to Int; the short value itself is unchanged.
     */
    override fun getShort(columnIdx: Int): Int {
        return cursor.getShort(columnIdx).toInt()
    }

    override fun isAfterLast(): Boolean {
        return cursor.isAfterLast
    }

    override fun isBeforeFirst(): Boolean {
        return cursor.isBeforeFirst
    }

    override fun isFirst(): Boolean {
        return cursor.isFirst
    }

    override fun isLast(): Boolean {
        return cursor.isLast
    }

    /**
     * After this, every other call reaches a closed cursor.
     */
    override fun close() {
        return cursor.close()
    }

    override fun isClosed(): Boolean {
        return cursor.isClosed
    }

    /**
     * The Cursor contract returns -1 when no column has that name.
     */
    override fun getColumnIndex(columnName: String?): Int {
        return cursor.getColumnIndex(columnName)
    }

    override fun getString(columnIdx: Int): String? {
        return cursor.getString(columnIdx)
    }

    override fun isNull(columnIdx: Int): Boolean {
        return cursor.isNull(columnIdx)
    }

    /**
     * Cursor.move is relative to the current position, unlike moveToPosition, which is absolute.
     */
    override fun move(pos: Int): Boolean {
        return cursor.move(pos)
    }

    override fun moveToFirst(): Boolean {
        return cursor.moveToFirst()
    }

    override fun moveToLast(): Boolean {
        return cursor.moveToLast()
    }

    override fun moveToNext(): Boolean {
        return cursor.moveToNext()
    }

    override fun moveToPosition(pos: Int): Boolean {
        return cursor.moveToPosition(pos)
    }

    override fun moveToPrevious(): Boolean {
        return cursor.moveToPrevious()
    }
}
