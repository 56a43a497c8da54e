/*
 * Describes the serial-type layout a Cell is tested against: allowed serial counts, the shift
 * range, and per-position type checks.
 */
package fennevio.apps.undelete.storage.sqlite

interface CellPattern {
    val length: Int
    val minSerials: Int
    val maxSerials: Int
    val maxShift: Int
    val minShift: Int

    fun matchesAt(serial: Int, shift: Int, ser: SerialType): Boolean
    fun getSerialSize(ser: SerialType): Long
    fun matches(cell: Cell): Boolean
    fun applyTo(cell: Cell)
}
