/*
 * Shows one category of scan results and drives selection of them. onCreateView fetches the
 * category's sorted list from FileIndex and hands the adapter to the ad factory's controller. A
 * tap opens the preview, and selection changes start, retitle or end an action mode. The mode's
 * actions hand the chosen files to the activity through the Host, RestoreTarget or ShredTarget
 * interface it implements. A sort change from the event bus redraws the rows.
 */
package fennevio.apps.undelete.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import app.registry.AppHolder
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.ui.PreviewActivity
import fennevio.apps.undelete.ui.ScanActivity
import fennevio.apps.undelete.ui.base.AdFactory
import fennevio.apps.undelete.ui.base.BaseViewHolder
import fennevio.apps.undelete.ui.base.RestoreTarget
import fennevio.apps.undelete.ui.base.SelectableAdapter
import fennevio.apps.undelete.ui.base.ShredTarget
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.util.FileUtils
import tiny.lib.misc.utils.EventBus
import java.util.Formatter

/**
 * One tab of scan results: the found files of one category, in the order FileIndex keeps them. A tap
 * opens the preview; a long tap starts a selection that is saved, uploaded or shredded through the host.
 */
class FileListFragment : Fragment(), EventBus.EventListener {

	/** The screen hosting the tabs, which recovers the chosen files. */
	interface Host {
		/**
		 * The fragment passes the current selection copied into a new list.
		 */
		fun onRecoverRequest(list: List<FileObject>?)
	}

	/**
	 * Set in onCreateView and null before then, so the handlers reach it through safe calls.
	 */
	private var adapter: FileObjectAdapter? = null
	/**
	 * Kept so that later selection changes retitle the running mode instead of starting another;
	 * cleared when the mode is destroyed.
	 */
	private var actionMode: ActionMode? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val args = requireArguments()
		// The category number picks an entry of FileIndex's categories, whose first element is the
		// file list; a missing category leaves files null and the adapter empty.
		val files = FileIndex.instance.categories().get(args.getInt(EXTRA_CATEGORY))?.first
		val volume = args.getParcelable<StorageVolume>("extra_volume")
		val shredFiles = args.getBoolean("extra_shred_files")
		val adapter = FileObjectAdapter(files) { file ->
			startActivity(PreviewActivity.createIntent(file, volume, shredFiles))
		}
		adapter.setOnSelectionChanged { onSelectionChanged() }
		this.adapter = adapter
		// The RecyclerView gets the adapter wrapped by the registry's ad factory, while selection
		// calls go to the unwrapped adapter kept in the field.
		val ads = AppHolder.getRegistry().resolve<AdFactory>(AdFactory::class.java)
		return RecyclerView(inflater.context).apply {
			layoutManager = LinearLayoutManager(inflater.context)
			this.adapter = ads.createAdController(inflater.context, adapter)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Registers for sort-change events so that onEvent can redraw the rows after the shared
		// list is reordered.
		EventBus.subscribe2(this, true, ScanActivity.SORT_CHANGED_EVENT)
	}

	override fun onResume() {
		super.onResume()
		// Redraws on return so the rows match the shared list's current contents.
		adapter?.notifyDataSetChanged()
	}

	override fun onEvent(event: String, vararg args: Any?) {
		if (event == ScanActivity.SORT_CHANGED_EVENT) {
			adapter?.notifyDataSetChanged()
		}
	}

	private fun onSelectionChanged() {
		val selected = adapter?.selectedItems ?: return
		// An empty selection ends any running mode, whose destroy callback then clears the field.
		if (selected.isEmpty()) {
			actionMode?.finish()
			return
		}
		// The mode is started once and reused. The host must be an AppCompatActivity, or the cast
		// throws. startSupportActionMode may return null, so the title is set through a safe call.
		// With three files selected, for example, the title becomes cab_selected formatted with 3.
		val mode = actionMode ?: (activity as AppCompatActivity).startSupportActionMode(SelectionMode()).also { actionMode = it }
		mode?.title = getString(R.string.cab_selected, selected.size)
	}

	private inner class SelectionMode : ActionMode.Callback {
		override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
			mode.menuInflater.inflate(R.menu.files_list_action_mode, menu)
			// The shred entry is visible only when the fragment was created with the shred flag
			// set.
			menu.findItem(R.id.menu_item_shred)?.isVisible = requireArguments().getBoolean("extra_shred_files")
			return true
		}

		/**
		 * Returning false reports that the menu needs no change.
		 */
		override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

		override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
			val adapter = adapter ?: return false
			// The selection is copied first, since finishing the mode clears it in
			// onDestroyActionMode.
			val files = adapter.selectedItems.toList()
			when (item.itemId) {
				R.id.menu_item_save -> (activity as? Host)?.onRecoverRequest(files)
				R.id.menu_item_upload_gdrive -> (activity as? RestoreTarget)?.requestAccountsThenRestore(files)
				R.id.menu_item_upload_dropbox -> (activity as? RestoreTarget)?.startRestore(files)
				// The callback clears the selection; when it runs is decided by the ShredTarget.
				R.id.menu_item_shred -> (activity as? ShredTarget)?.confirmShred(files) { adapter.clearSelection() }
				// Select all keeps the mode open and updates its count instead of finishing it.
				R.id.menu_item_select_all -> {
					adapter.selectAll()
					onSelectionChanged()
					return true
				}
				else -> return false
			}
			// Every other handled action ends the mode, which clears the selection through
			// onDestroyActionMode.
			mode.finish()
			return true
		}

		override fun onDestroyActionMode(mode: ActionMode) {
			// Clearing the field lets the next selection start a new mode.
			actionMode = null
			adapter?.clearSelection()
		}
	}

	/** The rows of one category's files; a tap previews a file unless a selection is being made. */
	class FileObjectAdapter(private val files: SortedList<FileObject>?, private val open: (FileObject) -> Unit) :
		SelectableAdapter<FileObject, BaseViewHolder>() {

		/**
		 * One buffer and Formatter are shared by all rows for the size text, so the buffer is
		 * reset before each bind.
		 */
		private val text = StringBuilder()
		private val formatter = Formatter(text)

		override fun getItemCount() = files?.size() ?: 0

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
			Row(LayoutInflater.from(parent.context).inflate(R.layout.file_object_list_item, parent, false))

		override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
			val file = files!!.get(position)
			val row = holder as Row
			row.name.text = file.computeDisplayName()
			text.setLength(0)
			row.size.text = FileUtils.formatFileSize(row.itemView.context, formatter, file.contentSize, false)
			row.image.setImageResource(file.fileType.thumbResId)
			row.itemView.setBackgroundColor(if (isSelected(file)) SELECTED_COLOR else 0)
			// Listeners are set on every bind because a recycled row may now show a different
			// file.
			row.itemView.setOnClickListener { if (selectedItems.isEmpty()) open(file) else toggleSelection(file) }
			row.itemView.setOnLongClickListener {
				toggleSelection(file)
				true
			}
		}

		fun selectAll() {
			// With files null, itemCount is 0 and the loop never reaches the non-null assertion.
			for (i in 0 until itemCount) selectedItems.add(files!!.get(i))
			notifyDataSetChanged()
		}

		private class Row(view: View) : BaseViewHolder(view, false) {
			/**
			 * The row layout must contain these three ids, or creating a row throws.
			 */
			val image: ImageView = view.findViewById(R.id.image)!!
			val name: TextView = view.findViewById(R.id.name)!!
			val size: TextView = view.findViewById(R.id.size)!!
		}
	}

	companion object {
		const val EXTRA_CATEGORY = "extra_category"
		/**
		 * An ARGB colour with partial alpha, so the row's content shows through; unselected rows
		 * get 0, which is transparent.
		 */
		private const val SELECTED_COLOR = 0x4033B5E5
	}
}
