/*
 * Models SQLite record-header serial types. fromCode maps a header code to a type, and
 * getContentLength gives how many body bytes that code occupies. readValue decodes those bytes
 * from the buffer's current position, in ByteBuffer's default big-endian order. matchesKind
 * decides whether a type fits a column of a given affinity.
 */
package fennevio.apps.undelete.storage.sqlite

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.Charset

enum class SerialType(private val affinity: ColumnAffinity) {
    NULL(ColumnAffinity.Null),
    BYTE(ColumnAffinity.Integer),
    SHORT(ColumnAffinity.Integer),
    INT24(ColumnAffinity.Integer),
    INT(ColumnAffinity.Integer),
    LONG48(ColumnAffinity.Integer),
    LONG(ColumnAffinity.Integer),
    DOUBLE(ColumnAffinity.Float),
    ZERO(ColumnAffinity.Integer),
    ONE(ColumnAffinity.Integer),
    RESERVED(ColumnAffinity.Reserved),
    BLOB(ColumnAffinity.Blob),
    STRING(ColumnAffinity.String);

    companion object factory {
        // Maps a record header serial type code to its type
        fun fromCode(code: Long): SerialType {
            return when {
                code == 0L -> NULL
                code == 1L -> BYTE
                code == 2L -> SHORT
                code == 3L -> INT24
                code == 4L -> INT
                code == 5L -> LONG48
                code == 6L -> LONG
                code == 7L -> DOUBLE
                code == 8L -> ZERO
                code == 9L -> ONE
                code == 10L || code == 11L -> RESERVED
                // Codes from 12 up alternate by parity: 24 is a 6-byte BLOB and 25 a 6-byte
                // STRING, while negative codes reach the else branch as RESERVED.
                code >= 12L && code % 2L == 0L -> BLOB
                code >= 13L && code % 2L != 0L -> STRING
                else -> RESERVED
            }
        }
    }

    fun getContentLength(code: Long): Long {
        return when (this) {
            NULL, ZERO, ONE -> 0
            BYTE -> 1
            SHORT -> 2
            INT24 -> 3
            INT -> 4
            LONG48 -> 6
            LONG, DOUBLE -> 8
            BLOB -> (code - 12) / 2
            STRING -> (code - 13) / 2
            RESERVED -> 0
        }
    }

    fun readValue(code: Long, i: ByteBuffer): Any? {
        return when (this) {
            BYTE -> i.get()
            SHORT -> i.short
            // A signed high short shifted by 8 plus an unsigned low byte keeps the sign: bytes FF
            // FF FE give -256 + 254 = -2.
            INT24 -> (i.short.toInt() shl 8) + (i.get().toInt() and 0xFF)
            INT -> i.int
            // The same sign-keeping pattern for 48 bits: a signed int shifted by 16 plus an
            // unsigned low short.
            LONG48 -> (i.int.toLong() shl 16) + (i.short.toLong() and 0xFFFF)
            LONG -> i.long
            DOUBLE -> i.double
            ZERO -> 0
            ONE -> 1
            BLOB -> readBytes((code - 12).div(2), i)
            // String bytes are decoded with the platform default charset.
            STRING -> String(readBytes((code - 13).div(2), i), Charset.defaultCharset())
            NULL, RESERVED -> null
        }
    }

    private fun readBytes(length: Long, i: ByteBuffer): ByteArray {
        // A negative or oversized length from a damaged header throws before any array is
        // allocated, so a bad code cannot request more bytes than remain.
        if (length < 0 || length > i.remaining())
            throw BufferUnderflowException()
        return ByteArray(length.toInt()).apply { i.get(this) }
    }

    fun matchesKind(cKind: ColumnAffinity, nullable: Boolean): Boolean {
        if (cKind == ColumnAffinity.Any)
            return true

        // With the Any case handled above, NULL matches only a nullable column. Integers also
        // match Float columns, and blobs match String columns.
        if (this === NULL && nullable)
            return true

        if (affinity == cKind)
            return true

        if (affinity == ColumnAffinity.Integer && cKind == ColumnAffinity.Float)
            return true

        if (affinity == ColumnAffinity.Blob && cKind == ColumnAffinity.String)
            return true

        return false
    }
}
