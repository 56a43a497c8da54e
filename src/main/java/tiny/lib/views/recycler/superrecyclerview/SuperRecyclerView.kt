/*
 * Stacks a RecyclerView and a centered ProgressBar in one FrameLayout, with the list hidden and
 * the spinner visible at first. hideProgress and showRecycler are separate calls, and neither
 * triggers the other, so callers usually make both. The remaining methods pass straight through to
 * the inner RecyclerView.
 */
package tiny.lib.views.recycler.superrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView under a progress view; the list shows once it is ready. */
class SuperRecyclerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val recyclerView = RecyclerView(context).also {
        it.visibility = View.GONE
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The spinner is added after the list, so it is the later child and draws on top of the list
     * while both are visible.
     */
    private val progress = ProgressBar(context).also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    fun showRecycler() {
        recyclerView.visibility = View.VISIBLE
    }

    fun setLayoutManager(manager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = manager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) = recyclerView.addItemDecoration(decoration)
}
