/*
 * Column storage classes; SerialType.matchesKind accepts every type for Any.
 */
package fennevio.apps.undelete.storage.sqlite

enum class ColumnAffinity {
    Any,
    Null,
    Integer,
    Float,
    String,
    Blob,
    Reserved
}
