/*
 * Extension helpers run work on an executor or on the UI thread for Contexts and Fragments.
 * doAsync wraps the receiver in a WeakReference inside a WeakContextRunner and submits a Callable.
 * That Callable runs the block only if the referent is still reachable when the task starts, and
 * otherwise completes with null. runOnUi hands the work to ContextHolder, and the Fragment variant
 * routes it through the fragment's activity.
 */
@file:JvmName("AsyncKt")

package tiny.lib.kt.actions

import android.content.Context
import androidx.fragment.app.Fragment
import tiny.lib.kt.dialog.ContextHolder
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

fun <C : Context, T> C.doAsync(
    executor: ExecutorService = ContextHolder.instance.defaultExecutor(),
    block: WeakContextRunner<C>.() -> T
): Future<T?> {
    val task = WeakContextRunner(this.weakRef)
    return executor.submit(Callable<T?> {
        // Liveness is checked only once, at the start, so the referent can still be cleared while
        // the block runs.
        if (task.context.get() != null) {
            block(task)
        } else {
            null
        }
    })
}

/**
 * 在 UI 线程中运行 [block]
 */
fun <T> Context.runOnUi(block: () -> T): Future<T> =
    ContextHolder.instance.runOnUiThread(block)

/**
 * This Future is already done, cannot be cancelled, and returns null from get, so callers never
 * block on it.
 */
private val emptyFuture = object : Future<Any> {
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false
    override fun isCancelled(): Boolean = false
    override fun isDone(): Boolean = true
    override fun get(): Any? = null
    override fun get(timeout: Long, unit: TimeUnit) : Any? = null
}

/**
 * 在后台运行异步 [block]，并将 fragment 的弱引用传入闭包参数
 * (弱引用可防止上下文泄露)，fragment 已被回收时不运行 [block]。
 * 默认使用 [ContextHolder] 的线程池。
 */
fun <C : Fragment, T> C.doAsync(
    executor: ExecutorService = ContextHolder.instance.defaultExecutor(),
    block: WeakContextRunner<C>.() -> T
): Future<T?> {
    val task = WeakContextRunner(this.weakRef)
    return executor.submit(Callable<T?> {
        if (task.context.get() != null) {
            block(task)
        } else {
            null
        }
    })
}

/**
 * 如果 fragment 的 activity 存在，则在 UI 线程中运行 [block]；
 * fragment 还未 [Fragment.onAttach] 时不运行，返回一个已完成的空 Future
 */
fun <T> Fragment.runOnUi(block: () -> T): Future<T> =
    activity?.runOnUi(block) ?: emptyFuture as Future<T>

/**
 * Each read of this property creates a new WeakReference.
 */
private val <T> T.weakRef: WeakReference<T> get() = WeakReference(this)
