/*
 * Shows the entry names of a ZIP archive as a list. displayFile attaches an empty adapter, then
 * the background load callback opens the file's stream, walks its entries and sends each name
 * through a main-looper handler that appends it to the adapter. Walking ends after the last entry
 * or once the fragment is detached.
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
import fennevio.apps.undelete.util.FileIndex

import app.init.annotations.ContentLayout

import java.io.BufferedInputStream
import java.util.zip.ZipInputStream

import tiny.lib.kt.actions.runOnUi
import tiny.lib.kt.dialog.ContextHolder
import app.init.InstanceFactory
import tiny.lib.misc.app.bindView

@ContentLayout("R.layout.preview_fragment_list")
class ZipPreviewFragment : PreviewFragment() {

	private val listView: ListView by bindView()


	private class ZipLineAdapter(ctx: Context, private val layoutResId: Int) : ArrayAdapter<String>(ctx, 0) {
		// A recycled TextView row is reused; otherwise the entry line layout is inflated.
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val v = convertView as? TextView ?: LayoutInflater.from(parent.context).inflate(layoutResId, parent, false) as TextView
			v.text = getItem(position)
			return v
		}
	}


	override fun displayFile(file: FileObject) {
		// Layout resource of a single entry line
		val adapter = ZipLineAdapter(activity!!, R.layout.preview_list_line)

		listView.adapter = adapter

		val handler = ContextHolder.instance.threads.newHandler(InstanceFactory.getMainLooper())
		// Names are posted here from the loading thread, so the adapter is changed only on the
		// main looper.
		val postLine = handler.register<String>(0) { adapter.add(it) }

		loadPreview<Unit>(file) { it.run {
			this.isLoaded = true
			load { task ->

				var totalFiles = 0

				// 8192 is the buffer size in bytes; use closes the zip stream and the streams it
				// wraps when the block exits, also on an exception.
				ZipInputStream(BufferedInputStream(task.openInputStream(FileIndex.AppStorage.getInstance().storageProvider), 8192)).use { zstr ->

					this@ZipPreviewFragment.runOnUi {
						showError(0)
						setLoading(false)
					}

					// List entry names while the fragment is attached
					while (isAdded) {
						val entry = zstr.nextEntry ?: break
						// Every entry is counted, including ones whose name is null and so are not
						// posted.
						totalFiles++
						entry.name?.let { postLine.send(it) }
					}

					// No entries, whether the archive is empty or the fragment was detached before
					// the first one, shows the failure message.
					if (totalFiles == 0) {
						this@ZipPreviewFragment.runOnUi {
							showError(R.string.no_preview_failed)
						}
					}
				}
			}
		} }
	}


}
