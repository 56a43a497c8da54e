/*
 * Wraps a read-write delegate through DelegatesKt.notNull, keeping its types.
 */
package tiny.lib.kt.state

import kotlin.properties.ReadWriteProperty

fun <R, T> ReadWriteProperty<R, T>.notNull(): ReadWriteProperty<R, T> = DelegatesKt.notNull(this)
