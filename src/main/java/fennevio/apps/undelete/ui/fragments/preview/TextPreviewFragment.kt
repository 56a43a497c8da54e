/*
 * Shows a text file preview as a list of lines. displayFile attaches an empty adapter, and inside
 * the background load callback it reads lines and sends each one through a handler on the main
 * looper, which appends it to the adapter. Reading stops at end of input, after 999 lines, when
 * the fragment is detached, or on an exception.
 */
package fennevio.apps.undelete.ui.fragments.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import fennevio.apps.undelete.R
import fennevio.apps.undelete.storage.FileObject

import app.init.annotations.ContentLayout

import tiny.lib.kt.actions.logWarnSelf
import tiny.lib.kt.actions.runOnUi
import tiny.lib.kt.dialog.ContextHolder
import app.init.InstanceFactory
import tiny.lib.misc.app.bindView

@ContentLayout("R.layout.preview_fragment_text")
class TextPreviewFragment : PreviewFragment() {

	private val textPreview: ListView by bindView()

	private class TextLineAdapter(ctx: Context, private val layoutResId: Int) : ArrayAdapter<String>(ctx, 0) {
		// Reuses the recycled row when it is a TextView, otherwise inflates the given line layout,
		// then sets its text to the line at this position.
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val v = convertView as? TextView ?: LayoutInflater.from(parent.context).inflate(layoutResId, parent, false) as TextView
			v.text = getItem(position)
			return v
		}
	}


	override fun displayFile(file: FileObject) {
		// Layout resource of a single text line
		val adapter = TextLineAdapter(activity!!, R.layout.preview_text_line)
		textPreview.adapter = adapter

		val handler = ContextHolder.instance.threads.newHandler(InstanceFactory.getMainLooper())
		// Lines are read off the main thread, so they go through this handler and adapter.add runs
		// on the main looper.
		val postLine = handler.register<String>(0) { adapter.add(it) }

		loadPreview<Unit>(file) { it.run {
			this.isLoaded = true
			load { task ->
				task.createTask(task.storageSource)?.let { reader ->

					this@TextPreviewFragment.runOnUi {
						// UI state changes are posted to the UI thread before reading begins.
						showError(0)
						setLoading(false)
					}

					reader.seek(0L)

					var readCount = 0
					// readCount also counts the final null read, so it stays 0 only when the first
					// read returns nothing; a one-line file ends with readCount 2.
					var line = reader.readLineLimited(500, true); if (line != null) readCount++

					// Post lines to the adapter while the fragment is attached, up to the line limit
					while (line != null && readCount < 1000) {
						try {
							if (!isAdded) break
							postLine.send(line)
							// The first line makes readCount 1, and each send is followed by an
							// increment, so lines are sent only while readCount is 1 to 999, at
							// most 999 lines.
							line = reader.readLineLimited(500, true); readCount++
						} catch (e: Exception) {
							logWarnSelf("Error", e)
							break
						}
					}

					// Input with no lines shows the failure message instead of an empty list.
					if (readCount == 0) {
						this@TextPreviewFragment.runOnUi {
							showError(R.string.no_preview_failed)
						}
					}
				}

			}
		} }
	}


}
