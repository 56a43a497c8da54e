/*
 * Shows recovered message records as an expandable list with one group per normalized key, and
 * lets the user select messages and export them to an HTML file. Records arrive through
 * onCellAdded, which either starts a new CellGroup or appends to the matching one on the UI
 * thread; refreshView then sorts messages by time and groups by their latest message. Selection is
 * held in two places that must stay in step: each group's position-keyed selections map with its
 * isSelected flag, and the adapter's selectedItems. Changes to these go through updateActionMode,
 * which opens, retitles or closes the contextual action mode. Subclasses supply the abstract
 * Record extensions that give each record its number, time, key, display name and folder.
 */
package fennevio.apps.undelete.ui.fragments.restore

import android.os.Bundle
import android.os.Environment
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import fennevio.apps.undelete.R
import fennevio.apps.undelete.storage.sqlite.Cell
import fennevio.apps.undelete.storage.sqlite.Record
import fennevio.apps.undelete.ui.HtmlPreviewActivity
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.CellGroup
import fennevio.apps.undelete.ui.base.ExpandableSelectableAdapter
import fennevio.apps.undelete.ui.base.ItemViewHolder
import fennevio.apps.undelete.ui.base.PurchaseGate
import fennevio.apps.undelete.util.UndeleterSettings
import fennevio.apps.undelete.util.ChatHtml
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.ArrayList
import java.util.Comparator
import java.util.Formatter
import kotlin.properties.Delegates.notNull
import kotlin.LazyThreadSafetyMode
import kotlin.math.min
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.dialog.Dialogs
import tiny.lib.kt.actions.logDebug
import tiny.lib.kt.actions.logError
import tiny.lib.kt.actions.runOnUi
import tiny.lib.kt.actions.startActivity
import tiny.lib.misc.app.bindView
import tiny.lib.views.recycler.superrecyclerview.SuperRecyclerView

/**
 * Purchase prompts are passed straight to PurchaseGate.PurchaseGateHelper with this fragment as
 * the gate.
 */
@Suppress("MemberVisibilityCanBePrivate", "UNUSED", "SpellCheckingInspection")
abstract class MessageRestoreFragment : BaseRestoreSupportFragment(), PurchaseGate {

    /**
     * Picks the side-mark rotation and colour in the list, and whether export writes a message as
     * incoming or outgoing.
     */
    enum class FolderType {
        Inbox,
        OutBox
    }

    /**
     * Layouts inflated for group and child rows; subclasses may override them.
     */
    protected open val groupLayoutRes: Int = R.layout.item_message_group
    protected open val childLayoutRes: Int = R.layout.item_message

    protected val itemsView: SuperRecyclerView by bindView()

    protected fun getItemsRecyclerView(): RecyclerView {
        return itemsView.recyclerView
    }

    /**
     * These are notNull delegates assigned in onViewCreated and setupAdapter, so reading any of
     * them earlier throws.
     */
    protected var adapter by notNull<MessageExpandableItemAdapter>()
    protected var itemManager by notNull<RecyclerViewExpandableItemManager>()
    protected var wrappedAdapter by notNull<RecyclerView.Adapter<*>>()
    protected var layoutManager by notNull<LinearLayoutManager>()

    /**
     * When false and the user is not premium, groups with more than two messages are cut to two
     * rows plus a "more" row.
     */
    protected open val groupingEnabled: Boolean = true

    protected var actionMode: ActionMode? = null
    /**
     * Tracks whether the toggle action last selected everything, so the next toggle clears
     * instead.
     */
    protected var selectionMode: Boolean = false

    /**
     * cellNumber and cellTimestamp order cellComparator; cellKey run through normalizedKey picks
     * the group a record joins in onCellAdded.
     */
    protected abstract val Record.cellNumber: String
    protected abstract val Record.cellTimestamp: Long
    protected abstract val String.normalizedKey: String
    protected abstract val Record.cellKey: String

    protected abstract val Record.cellDisplayName: CharSequence

    protected abstract val Record.folderType: FolderType

    override fun showPurchaseDialog(activity: android.app.Activity, bypassCheck: Boolean, titleRes: Int, textRes: Int, actionRes: Int, negativeRes: Int,
            rewardCallback: (() -> Unit) -> Unit, showListIcon: Boolean, showFullAction: Boolean, onPurchased: () -> Unit) =
        PurchaseGate.PurchaseGateHelper.showPurchaseDialog(this, activity, bypassCheck, titleRes, textRes, actionRes, negativeRes, rewardCallback, showListIcon, showFullAction, onPurchased)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * itemManager is built from savedInstanceState and attached to the RecyclerView before
     * setupAdapter wraps the adapter. The divider drawable is read from the theme's listDivider
     * attribute, and the typed array is recycled once the drawable has been taken.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemsView.hideProgress()
        itemsView.showRecycler()
        itemManager = RecyclerViewExpandableItemManager(savedInstanceState)
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        itemsView.setLayoutManager(layoutManager)
        itemsView.hideProgress()
        itemsView.showRecycler()
        val animator = RefactoredDefaultItemAnimator()
        itemsView.recyclerView.itemAnimator = animator
        val array = requireActivity().obtainStyledAttributes(null, intArrayOf(android.R.attr.listDivider))
        val drawable = array.getDrawable(0)
        array.recycle()
        getItemsRecyclerView().setHasFixedSize(false)
        itemsView.addItemDecoration(SimpleListDividerDecorator(drawable, true))
        itemManager.attachRecyclerView(itemsView.recyclerView)
        setupAdapter(ArrayList())
    }

    /**
     * While an action mode is open, the first back press only closes it and returns false so the
     * fragment stays; the base class decides only when no action mode exists.
     */
    override fun confirmAbort(): Boolean {
        if (actionMode != null) {
            actionMode?.finish()
            return false
        }
        return super.confirmAbort()
    }

    /**
     * Orders by number, then timestamp, then display name text; for example two records with the
     * same number and times 100 and 200 put the 100 one first, and equal times fall back to
     * comparing names.
     */
    override fun cellComparator(): Comparator<Record> {
        return object : Comparator<Record> {
            override fun compare(lhs: Record, rhs: Record): Int {
                var result = lhs.cellNumber.compareTo(rhs.cellNumber)
                if (result == 0) {
                    result = lhs.cellTimestamp.compareTo(rhs.cellTimestamp)
                }
                return if (result == 0) lhs.cellDisplayName.toString().compareTo(rhs.cellDisplayName.toString()) else result
            }
        }
    }

    /**
     * Opens the action mode on the first selection, retitles it with the count on later changes,
     * and finishes it once selectedItems is empty.
     */
    protected open fun updateActionMode() {
        if (adapter.selectedItems.size > 0) {
            if (actionMode == null) {
                jobActivity?.requestActionMode {
                    onCreate { actionMode, menu ->
                        selectionMode = false
                        this@MessageRestoreFragment.actionMode = actionMode
                        actionMode.title = getString(R.string.action_selected_count, adapter.selectedItems.size)
                        true.also { inflateActionMenu(menu) }
                    }
                    onPrepare { actionMode, _ ->
                        true.also { actionMode.title = getString(R.string.action_selected_count, adapter.selectedItems.size) }
                    }
                    // Closing the mode in any way clears every group's flag and map and the
                    // adapter's selection, so no selection outlives the action mode.
                    onDestroy {
                        this@MessageRestoreFragment.actionMode = null
                        for (group in adapter.groups) {
                            group.isSelected = false
                            group.selections.clear()
                        }
                        selectionMode = false
                        adapter.clearSelection()
                    }
                    onItemClicked { actionMode, menuItem: MenuItem ->
                        // toggles the selection of all messages
                        if (menuItem.itemId == R.id.toggle_selection) {
                            // Clearing resets all groups; otherwise every index of every group is
                            // marked and each record added to selectedItems. updateActionMode then
                            // refreshes the title before selectionMode flips.
                            if (selectionMode) {
                                for (group in adapter.groups) {
                                    group.isSelected = false
                                    group.selections.clear()
                                }
                                adapter.clearSelection()
                            } else {
                                for (group in adapter.groups) {
                                    group.isSelected = true
                                    for ((i, r) in group.items.withIndex()) {
                                        group.selections.put(i, true)
                                        adapter.selectedItems.add(r)
                                    }
                                }
                                adapter.notifyDataSetChanged()
                            }
                            updateActionMode()
                            selectionMode = !selectionMode
                            true
                        } else {
                            // Other items go to onActionItemClicked, and the click is always
                            // reported as handled.
                            this@MessageRestoreFragment.onActionItemClicked(actionMode, menuItem).let { true }
                        }
                    }
                }
            } else {
                actionMode?.title = getString(R.string.action_selected_count, adapter.selectedItems.size)
            }
        } else {
            actionMode?.finish()
        }
    }

    protected open fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem) {
        // exports the selected messages
        if (menuItem.itemId == R.id.restore_to_file) {
            exportSelected()
        }
    }

    protected open fun inflateActionMenu(menu: Menu) {
        activity!!.menuInflater.inflate(R.menu.message_restore_options, menu)
    }

    /**
     * The file work runs inside the builder's start listener, and UI calls are posted through
     * runOnUi.
     */
    protected open fun exportSelected() {
        val groups = adapter.groups
        // One builder and Formatter are reused for every message; Formatter appends, so the
        // builder is emptied with setLength(0) before each date.
        val dateBuilder = StringBuilder(30)
        val dateFormatter = Formatter(dateBuilder)
        ContextHolder.instance.propertyDelegates
        val dialogBuilder = Dialogs.AsyncProgressBuilder()
        dialogBuilder.title(R.string.restore_export_title)
        dialogBuilder.message(R.string.restore_export_message)
        dialogBuilder.setStartListener {
            try {
                // Falls back to a fixed path when the public documents directory is null.
                val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) ?: File("/sdcard")
                val folder = File(documents, "Undeleter")
                folder.mkdirs()
                val name = getAppName(null)
                val date = DateUtils.formatDateTime(ContextHolder.instance, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                // Whitespace, commas, dots and colons in the date become underscores; a date text
                // like "a, b:c" turns into "a__b_c".
                val baseName = name + "_" + Regex("[\\s,.:]").replace(date, "_")
                var file = File(folder, "$baseName.html")
                // never overwrite an earlier export
                var copyNumber = 1
                // If base.html and base (1).html both exist, the loop stops at base (2).html.
                while (file.exists()) {
                    file = File(folder, "$baseName ($copyNumber).html")
                    copyNumber++
                }
                val title = getAppName(null) + " " + DateUtils.formatDateTime(ContextHolder.instance, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use { writer ->
                    ChatHtml.INSTANCE.writeChat(writer, title) { chat ->
                        for (group in groups.asSequence().filter { it.selections.containsValue(true) }) {
                            chat.writeThread(group.displayName, group.key) { thread ->
                                val selectedIndices = group.selections.filter { it.value }.map { it.key }
                                for (index in selectedIndices.sorted()) {
                                    // Indices are positions in group.items, so this relies on
                                    // sortGroups having moved the selections along with their
                                    // messages.
                                    val cell = group.items[index]
                                    val timestamp = cell.cellTimestamp
                                    dateBuilder.setLength(0)
                                    DateUtils.formatDateRange(ContextHolder.instance, dateFormatter, timestamp, timestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                                    when (cell.folderType) {
                                        FolderType.Inbox -> thread.writeIncoming(cell.cellDisplayName.toString(), dateFormatter.toString())
                                        FolderType.OutBox -> thread.writeOutgoing(cell.cellDisplayName.toString(), dateFormatter.toString())
                                    }
                                }
                            }
                        }
                    }
                    // The writer is flushed before the preview opens; use closes it when the block
                    // ends.
                    writer.flush()
                    // The toast and the HtmlPreviewActivity launch carrying the file path both run
                    // on the UI thread.
                    runOnUi {
                        Toast.makeText(ContextHolder.instance, ContextHolder.instance.getString(R.string.restore_saved, file.absolutePath), Toast.LENGTH_LONG).show()
                        activity!!.startActivity<HtmlPreviewActivity>("file_name" to file.absolutePath)
                    }
                }
            } catch (e: Exception) {
                // Any failure while writing is logged and shown as a generic toast.
                logError("Export failed", e)
                runOnUi {
                    Toast.makeText(ContextHolder.instance, "Error", Toast.LENGTH_LONG).show()
                }
            }
        }
        dialogBuilder.createAsync()
    }

    /**
     * Name resolution and the group lookup run on the calling thread; the list change runs on the
     * UI thread, and get() blocks until it has finished.
     */
    override fun onCellAdded(cell: Record) {
        val number = cell.cellKey
        val key = number.normalizedKey
        val displayName = resolvePhoneNumber(number)
        val group: CellGroup? = adapter.groups.find { it.key == key }
        runOnUi {
            // Only Cell records are copied with a fresh itemId from idCounter, giving each child
            // row its own stable id; other Record kinds keep theirs.
            val cell = (if (cell is Cell) cell.copy(itemId = idCounter.incrementAndGet()) else cell)
            addCellToGroup(cell, adapter.groups, group, progressCounter.incrementAndGet(), number, key, displayName)
            adapter.notifyDataSetChanged()
        }.get()
    }

    override fun refreshView() {
        // Sorting and the swap of the sorted list both run on the UI thread, so the adapter never
        // sees a half-sorted list.
        val groups = ArrayList(adapter.groups)
        runOnUi {
            sortGroups(groups)
            adapter.groups = groups
            adapter.notifyDataSetChanged()
        }.get()
    }

    /**
     * Each group's messages are sorted oldest first, then groups are ordered newest first by their
     * last message's timestamp; a group ending at 500 comes before one ending at 300.
     */
    protected open fun sortGroups(groups: MutableList<CellGroup>) {
        for (it in groups) {
            // Selections are saved as record-to-flag pairs before sorting, since the map's
            // position keys go stale once items move.
            val states = it.selections.map { (i, v) -> it.items[i] to v }
            it.items.sortWith(Comparator { c1, c2 -> c1.cellTimestamp.compareTo(c2.cellTimestamp) })
            // Selections are keyed by position, so each one moves to its message's new position.
            it.selections.clear()
            // Lookup is by identity; a selection at index 0 for the record timed 300 moves to
            // index 1 when the sorted items are [100, 300].
            for ((cell, v) in states) it.selections[it.items.indexOfFirst { c -> c === cell }] = v
        }

        // items.last() needs a non-empty group; addCellToGroup creates each group with its first
        // record already in it.
        groups.sortWith(Comparator { lhs, rhs -> rhs.items.last().cellTimestamp.compareTo(lhs.items.last().cellTimestamp) })
    }

    /**
     * Returns true only when a new group is created. A record matching an existing one on
     * timestamp, display text and folder is dropped, and false is returned. The timestamp
     * parameter is the progress counter value, not a message time.
     */
    protected open fun addCellToGroup(cell: Record, groups: MutableList<CellGroup>, destGroup: CellGroup?, timestamp: Int, number: String, key: String, displayName: String): Boolean {
        if (destGroup == null) {
            groups += CellGroup(key, displayName).also {
                // This value comes from progressCounter.incrementAndGet(), so each new group gets a
                // distinct value that serves as its stable id.
                it.timestamp = timestamp.toLong()
                it.items += cell
            }
            return true
        } else {
            var c = destGroup.items.find { it.cellTimestamp == cell.cellTimestamp && it.cellDisplayName.toString() == cell.cellDisplayName.toString() && it.folderType == cell.folderType }
            if (c == null) {
                destGroup.items += cell
            }
        }
        return false
    }

    /**
     * Selection changes reported by the adapter call updateActionMode; the adapter is wrapped by
     * itemManager, and the view gets the wrapped one.
     */
    protected open fun setupAdapter(items: MutableList<CellGroup>) {
        adapter = MessageExpandableItemAdapter(items)
        adapter.setOnSelectionChanged { updateActionMode() }

        wrappedAdapter = itemManager.createWrappedAdapter(adapter)
        itemManager.setOnGroupExpandListener { groupPosition, fromUser, payload ->
            logDebug("Expanded")
        }

        itemsView.setAdapter(wrappedAdapter)
    }

    /**
     * canToggle returns false where hitTest finds the touch point inside checkBox, so tapping the
     * box does not expand or collapse the group.
     */
    open inner class CheckableViewHolder(v: View) : ItemViewHolder(v) {
        val checkBox: CheckBox = itemView.findViewById(R.id.selectCheck)!!

        fun canToggle(x: Int, y: Int): Boolean = !hitTest(checkBox, x, y)
    }

    inner class GroupViewHolder(v: View) : CheckableViewHolder(v) {
        val titleView: TextView = itemView.findViewById(R.id.title)!!
        val subTitleView: TextView = itemView.findViewById(R.id.subTitle)!!
        var item: CellGroup by notNull()

        init {
            // The group box sets the flag for every child index and adds or removes every record
            // in selectedItems, then rebinds all rows so the child boxes follow.
            checkBox.setOnClickListener {
                val group = item
                group.isSelected = checkBox.isChecked

                for ((i, it) in group.items.withIndex()) {
                    val selected = checkBox.isChecked
                    group.selections.put(i, checkBox.isChecked)
                    if (selected) {
                        adapter.selectedItems.add(it)
                    } else {
                        adapter.selectedItems.remove(it)
                    }
                }
                adapter.notifyDataSetChanged()
                updateActionMode()
            }
        }
    }

    inner class ChildViewHolder(v: View) : CheckableViewHolder(v) {
        val subTitleView: TextView = itemView.findViewById(R.id.subTitle)!!
        val dateView: TextView = itemView.findViewById(R.id.date)!!
        val sideMarkView: ImageView = itemView.findViewById(R.id.sideMark)!!

        var cell: Record? = null
        var cellIndex = 0
        var group: CellGroup? = null

        init {
            // With a bound record, a row tap flips its checkbox; on the "more" row cell is null,
            // so the tap opens the purchase dialog and rebinds the list once the purchase
            // completes.
            v.setOnClickListener {
                cell?.let {
                    checkBox.isChecked = !checkBox.isChecked
                    updateGroupCheck()
                } ?: PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(this@MessageRestoreFragment, activity!!, false, 0, 2131689878, 2131689696, 2131689527, (activity as BaseActivity)::runWithAd, true, true, {
                    adapter.notifyDataSetChanged()
                }, 6, null)
            }
            checkBox.setOnClickListener {
                updateGroupCheck()
            }
        }

        /**
         * Writes the flag at cellIndex and into the adapter. The group flag is recomputed only
         * when the map has an entry for every item: with 3 items and {0:true, 1:true} it is left
         * as is, checking the third makes it true, and unchecking one makes it false.
         */
        private fun updateGroupCheck() {
            val cell = cell ?: return
            val group = group ?: return
            val selected = checkBox.isChecked
            group.selections[cellIndex] = selected
            adapter.setSelected(cell, selected)

            if (group.selections.size == group.items.size) {
                var count = 0
                if (group.selections.isNotEmpty()) {
                    for ((_, v) in group.selections) {
                        if (v == true) count++
                    }
                }
                group.isSelected = count == group.items.size
            }
        }
    }

    inner class MessageExpandableItemAdapter(items: MutableList<CellGroup>) : ExpandableSelectableAdapter<Record, GroupViewHolder, ChildViewHolder>() {
        var groups: MutableList<CellGroup> = items
        /**
         * Colours are resolved on first bind; the lazy has no locking, so it is only read from
         * binding.
         */
        val selectedColor by lazy(LazyThreadSafetyMode.NONE) { resources.getColor(R.color.call_incoming) }
        val normalColor by lazy(LazyThreadSafetyMode.NONE) { resources.getColor(R.color.call_outgoing) }
        /**
         * Reused for every row's date and reset before each format.
         */
        val sizeBuilder = StringBuilder(50)
        val sizeFormatter = Formatter(sizeBuilder)

        init {
            // Group ids come from the counter value stored in each group's timestamp, and child
            // ids from record itemIds.
            setHasStableIds(true)
        }

        override fun getGroupCount(): Int = groups.size

        override fun getGroupId(groupPosition: Int) = groups[groupPosition].timestamp

        // Without grouping and paid mode only two messages of a group are shown, followed by a "more" row
        override fun getChildCount(groupPosition: Int) = when {
            // As size is above 2 here, this is always 3: a group of 5 shows two messages and a
            // "more" row, while a group of 2 shows both messages.
            !groupingEnabled && !UndeleterSettings.instance.isPremium && groups[groupPosition].items.size > 2 -> min(3, groups[groupPosition].items.size + 1)
            else -> groups[groupPosition].items.size
        }

        override fun getChildId(groupPosition: Int, childPosition: Int) = when {
            // stable id of the "more" row
            !groupingEnabled && !UndeleterSettings.instance.isPremium && groups[groupPosition].items.size > 2 && childPosition == min(3, groups[groupPosition].items.size + 1) - 1 -> groupPosition + 184549360L
            else -> groups[groupPosition].items[childPosition].itemId
        }

        /**
         * Groups and children each use one view type, so holders are recycled freely within each
         * kind.
         */
        override fun getGroupItemViewType(groupPosition: Int) = 0

        override fun getChildItemViewType(groupPosition: Int, childPosition: Int) = 0

        override fun onCheckCanExpandOrCollapseGroup(holder: GroupViewHolder, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
            return holder.canToggle(x, y)
        }

        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(groupLayoutRes, parent, false)
            return GroupViewHolder(v)
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(childLayoutRes, parent, false)
            return ChildViewHolder(v)
        }

        override fun onBindGroupViewHolder(holder: GroupViewHolder, groupPosition: Int, viewType: Int) {
            with(holder) {
                item = groups[groupPosition]
                checkBox.isChecked = groups[groupPosition].isSelected
                titleView.text = groups[groupPosition].displayName
                // The subtitle shows the group's message count through a plural string.
                subTitleView.text = getString(R.string.restore_group_count, ContextHolder.instance.resources.getQuantityString(R.plurals.items_found_quantity, groups[groupPosition].items.size, groups[groupPosition].items.size))
            }
        }

        override fun onBindChildViewHolder(holder: ChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
            with(holder) {
                when {
                    // The "more" row clears cell so taps and updateGroupCheck skip it, hides date,
                    // checkbox and side mark, and shows how many messages are hidden, size minus
                    // 2; a group of 5 reports 3.
                    !groupingEnabled && !UndeleterSettings.instance.isPremium && groups[groupPosition].items.size > 2 && childPosition == min(3, groups[groupPosition].items.size + 1) - 1 -> {
                        cell = null
                        dateView.visibility = View.GONE
                        subTitleView.text = getString(2131689650, ContextHolder.instance.resources.getQuantityString(2131558400, groups[groupPosition].items.size - 2, groups[groupPosition].items.size - 2))
                        checkBox.visibility = View.GONE
                        sideMarkView.visibility = View.GONE
                    }
                    else -> {
                        val cell = groups[groupPosition].items[childPosition]

                        dateView.visibility = View.VISIBLE
                        checkBox.visibility = View.VISIBLE

                        holder.cell = cell
                        holder.group = groups[groupPosition]
                        // cellIndex is the position in group.items, matching the keys of the
                        // selections map.
                        cellIndex = childPosition

                        sideMarkView.visibility = View.VISIBLE
                        subTitleView.text = cell.cellDisplayName
                        // A missing map entry shows as unchecked.
                        checkBox.isChecked = groups[groupPosition].selections[childPosition] ?: false

                        // Display date
                        val timestamp = cell.cellTimestamp
                        sizeBuilder.setLength(0)
                        DateUtils.formatDateRange(ContextHolder.instance, sizeFormatter, timestamp, timestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                        dateView.text = sizeFormatter.toString()

                        // Display inbound / outbound
                        when (cell.folderType) {
                            FolderType.Inbox -> {
                                ViewCompat.setRotation(sideMarkView, 180f)
                                sideMarkView.setColorFilter(selectedColor)
                            }
                            else -> {
                                ViewCompat.setRotation(sideMarkView, 0f)
                                sideMarkView.setColorFilter(normalColor)
                            }
                        }
                    }
                }
            }
        }
    }
}
