/*
 * Kotlin extensions on any object that forward to LogExtensions: the Self forms pass the receiver
 * itself, while logDebug and logError pass the receiver's simple class name as the tag, and error
 * defaults to null.
 */
package tiny.lib.kt.actions

// Kotlin forms of LogExtensions, logging under the receiver's class name.

fun Any.logDebugSelf(message: Any?, error: Throwable? = null) = LogExtensions.logDebugSelf(this, message, error)

fun Any.logWarnSelf(message: Any?, error: Throwable? = null) = LogExtensions.logWarnSelf(this, message, error)

fun Any.logErrorSelf(message: Any?, error: Throwable? = null) = LogExtensions.logErrorSelf(this, message, error)

fun Any.logDebug(message: Any?, error: Throwable? = null) = LogExtensions.logDebug(javaClass.simpleName, message, error)

fun Any.logError(message: Any?, error: Throwable? = null) = LogExtensions.logError(javaClass.simpleName, message, error)
