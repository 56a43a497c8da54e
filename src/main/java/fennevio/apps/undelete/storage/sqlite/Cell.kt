/*
 * Holds one SQLite record cell read from a page buffer, with positions counted from baseOffset.
 * readSerials must run first: it decodes the header's serial types into serials and the start of
 * each value into offsets. readData then seeks each offset from dataOffset and appends the decoded
 * value to data. findShift and matchPattern test the serial types against a CellPattern, and get
 * reads a value by column name through names, which maps names to indices in data.
 */
package fennevio.apps.undelete.storage.sqlite

import java.io.IOException
import java.nio.ByteBuffer

data class Cell @JvmOverloads constructor(
        var baseOffset: Int,
        var payload: Long,
        var headerBytes: Long,
        var headerOffset: Long,
        var dataOffset: Long,
        var rowId: Long = -1,
        override val itemId: Long,
        var shift: Int = 0,
        var source: CellOrigin = CellOrigin.Unknown,
        val serials: MutableList<Pair<SerialType, Long>> = mutableListOf(),
        val offsets: MutableList<Long> = mutableListOf(),
        val names: LinkedHashMap<String, Int> = linkedMapOf(),
        val data: MutableList<Any?> = mutableListOf()) : Record {

    enum class CellOrigin {
        Unknown,
        FreeBlock,
        UnallocatedSpace,
    }

    /**
     * A null result can mean an unknown name or a stored NULL; a mapped name throws
     * IndexOutOfBoundsException while data is still shorter than its index.
     */
    override operator fun get(name: String): Any? {
        return names[name]?.let { data[it] }
    }

    // Reads the serial types of the record header and the offset of each value
    @Throws(IOException::class)
    fun readSerials(page: ByteBuffer) {
        var offset: Long = 0
        page.position((headerOffset + baseOffset).toInt())

        // The count of header bytes left is reduced by each varint's length, and the loop also
        // stops early when a zero-length varint is read.
        var left = headerBytes

        while (left > 0) {
            val vi = VarInt.readVarInt(page)

            if (vi.length == 0)
                break

            left -= vi.length
            val st = SerialType.factory.fromCode(vi.value)

            serials.add(Pair(st, vi.value))
            offsets.add(offset)

            // Offsets accumulate content lengths: INT then STRING code 23 gives offsets 0 and 4,
            // since the INT takes 4 bytes and the string (23 - 13) / 2 = 5.
            offset += st.getContentLength(vi.value)
        }
    }

    fun readData(page: ByteBuffer) {
        // Values are read in header order, and STRING or BLOB sizes past the buffer's end throw
        // BufferUnderflowException.
        serials.forEachIndexed { idx, v ->
            page.position((baseOffset + dataOffset + offsets[idx]).toInt())
            data.add(v.first.readValue(v.second, page))
        }
    }

    // Tries each shift up to the pattern's maximum until every serial type matches
    fun findShift(pattern: CellPattern): Boolean {
        if (serials.size < pattern.minSerials || serials.size > pattern.maxSerials) {
            return false
        }

        // Shifts are tried from 0 upward, and the first one at which all serials match is stored
        // in the shift property.
        var shift = 0
        while (shift <= pattern.maxShift) {
            if (serials.asSequence().mapIndexed { idx, s -> pattern.matchesAt(idx, shift, s.first) }.firstOrNull { !it } == null) {
                this.shift = shift
                return true
            }
            shift++
        }

        return false
    }

    fun matchPattern(pattern: CellPattern): Boolean {
        return pattern.matches(this)
    }
}
