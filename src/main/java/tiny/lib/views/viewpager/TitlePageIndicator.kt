/*
 * Keeps a horizontally scrolling row of TextViews in step with a ViewPager's adapter, rebuilding
 * the titles and the bold current one inside invalidate. setViewPager adds a page listener that
 * calls invalidate on selection and forwards each pager event to the listener from
 * setOnPageChangeListener. That listener is read at each event, so it may be set before or after
 * the pager.
 */
package tiny.lib.views.viewpager

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A row of the pager's page titles; the current one is bold, and a tap on a title shows its page.
 * Titles are read again on every invalidate, so counters in them stay current.
 */
class TitlePageIndicator(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
	private val row = LinearLayout(context)
	private var pager: ViewPager? = null
	private var listener: ViewPager.OnPageChangeListener? = null

	init {
		addView(row)
	}

	fun setViewPager(pager: ViewPager) {
		this.pager = pager
		pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
			override fun onPageSelected(position: Int) {
				invalidate()
				listener?.onPageSelected(position)
			}

			override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
				listener?.onPageScrolled(position, offset, offsetPixels)
			}

			override fun onPageScrollStateChanged(state: Int) {
				listener?.onPageScrollStateChanged(state)
			}
		})
		invalidate()
	}

	fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
		this.listener = listener
	}

	override fun invalidate() {
		super.invalidate()
		val pager = pager ?: return
		val adapter = pager.adapter ?: return
		// Surplus views are trimmed from the end first. If the count falls from 5 to 3, the views
		// at 4 and then 3 are removed, and the loop below updates 0 to 2.
		while (row.childCount > adapter.count) row.removeViewAt(row.childCount - 1)
		for (i in 0 until adapter.count) {
			// Views are reused by index. If the count grows from 3 to 5, views 3 and 4 are
			// created, and each lands at position i because childCount equals i at that moment.
			val title = if (i < row.childCount) row.getChildAt(i) as TextView else TextView(context).also { tv ->
				tv.gravity = Gravity.CENTER
				tv.setPadding(24, 16, 24, 16)
				// The handler captures the index and the pager that were current when the view was
				// made.
				tv.setOnClickListener { pager.currentItem = i }
				row.addView(tv)
			}
			title.text = adapter.getPageTitle(i)
			title.setTypeface(null, if (i == pager.currentItem) Typeface.BOLD else Typeface.NORMAL)
		}
	}
}
