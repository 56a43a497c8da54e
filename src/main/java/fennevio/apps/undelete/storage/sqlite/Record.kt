/*
 * Read access to a recovered row: values looked up by column name, plus an item id.
 */
package fennevio.apps.undelete.storage.sqlite

interface Record {
    operator fun get(name: String): Any?
    val itemId: Long
}
