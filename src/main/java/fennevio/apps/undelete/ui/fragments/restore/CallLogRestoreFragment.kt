/*
 * Lists call-log records recovered from a call-log database, lets the user select them, and
 * exports the selection to an HTML file. Records arrive in bulk through parseCells, from a local
 * or a remote cursor, as maps of number, type, duration and date, or one at a time through
 * onCellAdded, which also stores a formatted number and a display name; refreshView re-sorts the
 * adapter list by date. Tapping a row toggles its selection, and a non-empty selection opens a
 * contextual action mode whose title tracks the count. Its save action opens ExportSelectFragment,
 * whose preference click leads through onScanComplete to exportLogs, which writes the selected
 * records newest first inside an async progress dialog and then opens the file in
 * HtmlPreviewActivity.
 */
package fennevio.apps.undelete.ui.fragments.restore

import android.annotation.SuppressLint
import android.app.Dialog
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Environment
import android.preference.Preference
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
import app.init.annotations.PreferencesXml
import fennevio.apps.undelete.R
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.sqlite.Record
import fennevio.apps.undelete.storage.sqlite.messages.CallLogTable
import fennevio.apps.undelete.storage.sqlite.messages.MessageStorage
import fennevio.apps.undelete.storage.svc.remote.RemoteCursor
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase
import fennevio.apps.undelete.ui.HtmlPreviewActivity
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.PurchaseGate
import fennevio.apps.undelete.ui.base.SelectableAdapter
import fennevio.apps.undelete.util.ChatHtml
import fennevio.apps.undelete.util.FirebaseEventLogger
import fennevio.apps.undelete.util.UndeleterSettings
import fennevio.apps.undelete.util.FileIndex
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Formatter
import tiny.lib.kt.actions.ActivityExtensions
import tiny.lib.kt.actions.logDebug
import tiny.lib.kt.actions.logError
import tiny.lib.kt.actions.runOnUi
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.dialog.Dialogs
import tiny.lib.log.TinyLogger
import tiny.lib.misc.app.ExKtPreferenceDialogFragment
import tiny.lib.misc.app.bindView
import tiny.lib.views.recycler.superrecyclerview.SuperRecyclerView

/** The call-log table's names and readers (CallLogTable's Java companion). */
private val calls: CallLogTable.Companion = CallLogTable.Companion

class CallLogRestoreFragment : BaseRestoreSupportFragment(), PurchaseGate {

    /**
     * onScanComplete only offers the purchase dialog when this is false, and it also passes this
     * value as the showFullAction argument there.
     */
    private val isRoot = true

    /**
     * Forwards every argument unchanged to PurchaseGateHelper, adding this fragment as the gate.
     */
    override fun showPurchaseDialog(activity: android.app.Activity, bypassCheck: Boolean, titleRes: Int, textRes: Int, actionRes: Int, negativeRes: Int,
            rewardCallback: (() -> Unit) -> Unit, showListIcon: Boolean, showFullAction: Boolean, onPurchased: () -> Unit) =
        PurchaseGate.PurchaseGateHelper.showPurchaseDialog(this, activity, bypassCheck, titleRes, textRes, actionRes, negativeRes, rewardCallback, showListIcon, showFullAction, onPurchased)

    protected val itemsView: SuperRecyclerView by bindView()
    /**
     * Set in the action mode's onCreate and reset to null in its onDestroy, so it is non-null
     * while the contextual bar is shown; onSelectionChanged uses it to choose between opening a
     * new mode and retitling the current one.
     */
    protected var actionMode: ActionMode? = null

    /**
     * Decides what the toggle_selection action does next: false selects every item, true clears
     * the selection. The value is reset to false whenever a new action mode is created.
     */
    protected var isSelectionActive = false

    /**
     * Selects the record if it was unselected and deselects it otherwise; the adapter's selection
     * listener, registered in onViewCreated, then runs onSelectionChanged.
     */
    protected fun onItemClicked(position: Int) {
        val log = adapter.items[position]
        adapter.toggleSelection(log)
    }

    private val adapter = CallLogAdapter()

    private inner class CallLogViewHolder(root: View)
        : RecyclerView.ViewHolder(root), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.title)!!
        val subTitleView: TextView = itemView.findViewById(R.id.subTitle)!!
        val kindView: TextView = itemView.findViewById(R.id.itemKind)!!
        val dateView: TextView = itemView.findViewById(R.id.date)!!
        val sideMarkView: ImageView = itemView.findViewById(R.id.sideMark)!!
        val selectCheckView: CheckBox = itemView.findViewById(R.id.selectCheck)!!

        init {
            root.setOnClickListener(this)
        }

        override fun onClick(v: View) = onItemClicked(adapterPosition)
    }

    /**
     * Holds the displayed records in items and tracks the selection through SelectableAdapter,
     * which is keyed by the Record objects themselves.
     */
    private inner class CallLogAdapter : SelectableAdapter<Record, CallLogViewHolder>() {
        /**
         * One builder and formatter are reused for every bind instead of allocating a new one per
         * row, so each use must clear the builder first.
         */
        private val dateBuilder = StringBuilder(50)
        private val dateFormatter = Formatter(dateBuilder)

        var items: ArrayList<Record> = ArrayList()


        init {
            // getItemId supplies each record's itemId as its stable ID.
            setHasStableIds(true)
        }


        /**
         * Return the stable ID for the item at `position`. If [.hasStableIds]
         * would return false this method should return [.NO_ID]. The default implementation
         * returns [.NO_ID].
         *
         * @param position Adapter position to query
         * @return the stable ID of the item at position
         */
        override fun getItemId(position: Int): Long {
            return items[position].itemId
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the [ViewHolder.itemView] to reflect the item at the given
         * position.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         * item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
            val log = items[position]

            // Rows are recycled, so the checkbox must be set on every bind or it would keep the
            // previous row's state.
            holder.selectCheckView.isChecked = isSelected(log)

            val name = log.getDisplayName()

            val phone = log.getFormattedNumber()

            // Records parsed from a cursor carry no displayName, so they take the else branch: the
            // number becomes the title and the subtitle is hidden.
            if (name != null) {
                holder.titleView.text = name
                holder.subTitleView.text = phone
                holder.subTitleView.visibility = View.VISIBLE
            } else {
                holder.titleView.text = phone
                holder.subTitleView.visibility = View.GONE
            }

            val date = log.getDate()
            // formatDateRange appends to the shared builder, so it is emptied first; with equal
            // start and end it formats one moment with both date and time.
            dateBuilder.setLength(0)
            DateUtils.formatDateRange(ContextHolder.instance, dateFormatter, date, date, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE)

            holder.dateView.text = dateFormatter.toString()

            // Emptied again so that formatElapsedTime below starts from a clean shared builder.
            dateBuilder.setLength(0)

            val text: String

            // Only INCOMING_TYPE and OUTGOING_TYPE get their own look; every other type value is
            // drawn with the missed colour and missed text. The duration is formatted as elapsed
            // seconds, so a duration of 125 shows as 02:05.
            when (log.getType()) {

                android.provider.CallLog.Calls.INCOMING_TYPE -> {
                    ViewCompat.setRotation(holder.sideMarkView, 180f)
                    holder.sideMarkView.setColorFilter(incomingColor)
                    text = getString(R.string.item_call_incoming, DateUtils.formatElapsedTime(dateBuilder, log.getDuration()))
                }
                android.provider.CallLog.Calls.OUTGOING_TYPE -> {
                    ViewCompat.setRotation(holder.sideMarkView, 0f)
                    holder.sideMarkView.setColorFilter(outgoingColor)
                    text = getString(R.string.item_call_outgoing, DateUtils.formatElapsedTime(dateBuilder, log.getDuration()))
                }
                else -> {
                    ViewCompat.setRotation(holder.sideMarkView, 180f)
                    holder.sideMarkView.setColorFilter(missedColor)
                    text = getString(R.string.item_call_missed)
                }
            }

            holder.kindView.text = text
        }

        /**
         * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
         * an item.
         *
         *
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         *
         *
         * The new ViewHolder will be used to display items of the adapter using
         * [.onBindViewHolder]. Since it will be re-used to display different items in the
         * data set, it is a good idea to cache references to sub views of the View to avoid
         * unnecessary [View.findViewById] calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         * an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see .getItemViewType
         * @see .onBindViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_call_log, parent, false)
            return CallLogViewHolder(v)
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Each colour is resolved from resources on first use and then cached; NONE mode does no
         * locking, so these are meant to be read from the UI thread, where binding happens.
         */
        val missedColor: Int by lazy(LazyThreadSafetyMode.NONE) {
            resources.getColor(R.color.call_missed)
        }
        val incomingColor: Int by lazy(LazyThreadSafetyMode.NONE) {
            resources.getColor(R.color.call_incoming)
        }
        val outgoingColor: Int by lazy(LazyThreadSafetyMode.NONE) {
            resources.getColor(R.color.call_outgoing)
        }

    }

    /**
     * Hides the progress indicator and shows the list straight away, attaches the adapter, and
     * registers the selection listener before the saved state is loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity)
        itemsView.hideProgress()
        itemsView.showRecycler()
        itemsView.setLayoutManager(manager)
        itemsView.setAdapter(adapter)

        adapter.setOnSelectionChanged { onSelectionChanged() }

        loadState(savedInstanceState)
    }

    /**
     * Comparing two records with the same number and dates 1000 and 2000 returns a negative value,
     * so the earlier call sorts first; the type and duration are compared only when the dates are
     * equal too.
     */
    override fun cellComparator(): Comparator<Record> {
        // Orders by number, then date, then call type, then duration
        return Comparator { lhs, rhs ->
            var result = lhs.formatNumber().compareTo(rhs.formatNumber())
            if (result == 0) {
                result = lhs.getDate().compareTo(rhs.getDate())
                if (result == 0) {
                    result = lhs.getType().compareTo(rhs.getType())
                    if (result == 0) {
                        result = lhs.getDuration().compareTo(rhs.getDuration())
                    }
                }
            }
            result
        }
    }

    @SuppressLint("StringFormatMatches")
    protected open fun onSelectionChanged() {
        // A non-empty selection either opens an action mode or retitles the one already open; an
        // empty selection finishes any open mode.
        if (adapter.selectedItems.size > 0) {

            val mode = actionMode
            if (mode == null) {
                val activity = jobActivity
                activity?.requestActionMode {

                    onCreate { actionMode, menu ->
                        isSelectionActive = false
                        this@CallLogRestoreFragment.actionMode = actionMode
                        actionMode.title = getString(R.string.action_selected_count, adapter.selectedItems.size)
                        onCreateActionMenu(menu)
                        true
                    }

                    onPrepare { actionMode, menu ->
                        actionMode.title = getString(R.string.action_selected_count, adapter.selectedItems.size)
                        true
                    }

                    onDestroy {
                        this@CallLogRestoreFragment.actionMode = null
                        adapter.clearSelection()
                    }

                    onItemClicked { actionMode, menuItem ->
                        when (menuItem.itemId) {
                            R.id.toggle_selection -> {
                                // With isSelectionActive false, every record is added to the
                                // selection and all rows are redrawn; with it true, the selection
                                // is cleared.
                                if (isSelectionActive) adapter.clearSelection() else {
                                    for (item in adapter.items) {
                                        adapter.selectedItems.add(item)
                                    }
                                    adapter.notifyDataSetChanged()
                                }

                                // Run again to update the title; after a clear the count is 0, so
                                // this call finishes the action mode.
                                onSelectionChanged()
                                // Flipped only after onSelectionChanged, so the next press does
                                // the opposite action.
                                isSelectionActive = !isSelectionActive
                            }
                            else -> {
                                this@CallLogRestoreFragment.onActionItem(actionMode, menuItem)
                            }
                        }

                        true
                    }
                }
            } else {
                mode.title = getString(R.string.action_selected_count, adapter.selectedItems.size)
            }
        } else actionMode?.finish()
    }

    /**
     * Inflates the restore options menu into the action bar; subclasses may replace it.
     */
    protected open fun onCreateActionMenu(menu: Menu) = requireActivity().menuInflater.inflate(R.menu.logs_restore_options, menu)

    /**
     * Only restore_to_file is handled; any other item does nothing here.
     */
    protected fun onActionItem(actionMode: ActionMode, menuItem: MenuItem) {
        when (menuItem.itemId) {
            R.id.restore_to_file -> {
                val frag = ExportSelectFragment()
                // The dialog's preference click runs this callback, which leads to onScanComplete
                // and then the export.
                frag.callback = { onScanComplete() }
                frag.show(requireActivity().supportFragmentManager, ExportSelectFragment.TAG)
            }
        }

    }

    /**
     * Reads every row of the call-log table from a local database, with no filter or order.
     */
    override fun queryCursor(db: SQLiteDatabase): Cursor {
        return db.rawQuery("SELECT * FROM ${calls.tableName}", null)
    }

    /**
     * The remote counterpart of queryCursor: the same full-table query through RemoteDatabase,
     * with an empty argument array.
     */
    override fun openVolumeSession(db: RemoteDatabase): RemoteCursor {
        return db.rawQuery("SELECT * FROM " + calls.tableName, arrayOf())
    }

    override fun createStorage(db: RemoteDatabase): MessageStorage {
        return CallLogTable(db)
    }

    /**
     * The contacts database path is checked first through the FileIndex client; if that file is
     * missing or cannot be read, the path for databaseName is returned instead.
     */
    override fun getDatabaseFile(databaseName: String, preserveBackup: Bundle?): File {
        // The alternate database is used when it exists and is readable
        var altFile: File = super.getDatabaseFile(calls.contactsDbName, preserveBackup)

        val client = FileIndex.instance.client
        val remoteFile = client.getFile2(altFile.absolutePath)

        if (!remoteFile.exists() || !remoteFile.canRead2()) {
            altFile = super.getDatabaseFile(databaseName, preserveBackup)
        }
        // The remote file handle is closed on both paths, after the checks and before returning.
        remoteFile.asBinder().close()

        return altFile
    }

    /**
     * Opens the database file as call-log storage by its absolute path.
     */
    override fun openDb(file: File): MessageStorage = CallLogTable(file.absolutePath)

    /**
     * Reads the number, date, type, duration and _id columns by name and turns each row into a
     * RestoreItem that holds only these four values, so such records have no formatted number or
     * display name.
     */
    override fun parseCells(cursor: Cursor): List<Record> {
        val rItems = cursor.run {
            val addrCol = getColumnIndex("number")
            val dateCol = getColumnIndex("date")
            val typeCol = getColumnIndex("type")
            val durCol = getColumnIndex("duration")
            val idCol = getColumnIndex("_id")

            val rItems = ArrayList<RestoreItem>()

            // moveToFirst returns false on an empty cursor, so an empty result yields an empty
            // list instead of a read.
            if (moveToFirst()) do {

                // Each item takes the row's _id along with a fresh value from idCounter, so IDs
                // stay distinct across separate parses.
                rItems.add(RestoreItem(getLong(idCol), idCounter.incrementAndGet(),
                        mapOf(calls.numberColumn to getString(addrCol),
                                calls.typeColumn to getInt(typeCol),
                                calls.durationColumn to getLong(durCol),
                                calls.dateColumn to getLong(dateCol))))

            } while (moveToNext())

            // An immutable copy of the collected items becomes the result of the run block.
            rItems.toList()
        }

        when {
            TinyLogger.debugEnabled -> logDebug("Found ${rItems.size} existing logs", null)
        }

        return rItems
    }

    /**
     * Sorts a copy of the current list by date, then replaces the adapter's list and redraws
     * inside runOnUi.
     */
    override fun refreshView() {
        val rItems = ArrayList(adapter.items)
        sortRecords(rItems)

        runOnUi {
            adapter.items = rItems
            adapter.notifyDataSetChanged()
        }.get()
    }

    /**
     * Builds a RestoreItem for a single record, using the current list size as its first argument
     * and storing both the formatted number and the display name parsed from the number, so the
     * row can show a name with the number beneath it.
     */
    override fun onCellAdded(cell: Record) {
        val ri = RestoreItem(adapter.items.size.toLong(), idCounter.incrementAndGet(),
                mapOf(calls.numberColumn to cell.formatNumber(),
                        "numberFormatted" to formatPhoneNumber(cell.formatNumber()),
                        calls.typeColumn to cell.getType(),
                        calls.durationColumn to cell.getDuration(),
                        calls.dateColumn to cell.getDate(),
                        "displayName" to parsePhoneNumber(cell.formatNumber())))

        // The list is changed and the adapter notified inside the same runOnUi block, so both
        // happen together.
        runOnUi {
            adapter.items.add(ri)
            adapter.notifyDataSetChanged()
        }.get()
    }

    /**
     * Logs the restore event, then either exports right away or shows the purchase dialog with
     * exportLogs as its purchase callback.
     */
    protected open fun onScanComplete() {
        FirebaseEventLogger.INSTANCE.logAppDataRestore("Calls")

        if (!isRoot && !UndeleterSettings.instance.isPremium) {
            val hostActivity = requireActivity()
                        val baseActivity = activity as BaseActivity
            showPurchaseDialog(hostActivity, false, R.string.feature_undelete_calls, R.string.reward_calls, R.string.prem_calls,
                    android.R.string.cancel, RewardCallbackAdapter(baseActivity), true, isRoot, { exportLogs() })
        } else exportLogs()
    }

    private fun exportLogs() {
        // Copies the selected records and sorts the copy by ascending date; the adapter's
        // selection is left as it is.
        val logs = sortRecords(ArrayList(adapter.selectedItems))

        // A formatter just for the export; the adapter's shared one is not reused here.
        val dateB = StringBuilder(30)
        val dateF = Formatter(dateB)

        ContextHolder.instance.propertyDelegates
        val dialogBuilder = Dialogs.AsyncProgressBuilder()
        dialogBuilder.message(R.string.ui_progdlg_msg_working)
        dialogBuilder.title(R.string.export_call_logs)
        // The work below runs when the async progress dialog starts, not when exportLogs is
        // called.
        dialogBuilder.setStartListener {
            try {
                // When no public Documents directory is returned, /sdcard is used as the base.
                val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        ?: File("/sdcard")

                val saveDir = File(baseDir, "Undeleter")
                saveDir.mkdirs()

                // Every whitespace, comma, period and colon in the formatted time becomes an
                // underscore, so the stamp can be used in a file name.
                val nameBase = getAppName(null) + "_" + DateUtils.formatDateTime(ContextHolder.instance, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE).replace("[\\s,.:]".toRegex(), "_")

                var outFile = File(saveDir, "$nameBase.html")

                // If the base name is taken, the candidates are "<base> (1).html", "<base>
                // (2).html" and so on, until a name is free.
                var i = 1
                while (outFile.exists()) {
                    outFile = File(saveDir, "$nameBase ($i).html")
                    i++
                }

                // The heading inside the file keeps the unedited date and time, unlike the file
                // name.
                val chName = getAppName(null) + " " + DateUtils.formatDateTime(ContextHolder.instance, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE)

                OutputStreamWriter(FileOutputStream(outFile), Charsets.UTF_8).use { chWr ->
                    ChatHtml.INSTANCE.writeChat(chWr, chName) { chat ->
                        chat.writeThread { rows ->
                            for (cell in logs.reversed()) {
                                // The records are sorted ascending, so the reversed loop writes
                                // the newest call first.
                                val number = cell.getFormattedNumber()
                                val name = cell.getDisplayName()

                                val date = cell.getDate()
                                // Cleared before and after formatting for the same reason as in
                                // the adapter: the builder also feeds formatElapsedTime.
                                dateB.setLength(0)
                                DateUtils.formatDateRange(ContextHolder.instance, dateF, date, date, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE)

                                val dateStr = dateF.toString()

                                dateB.setLength(0)

                                val text: String

                                // The same type mapping as the list rows: any type other than
                                // incoming or outgoing is written as a missed call.
                                when (cell.getType()) {
                                    android.provider.CallLog.Calls.INCOMING_TYPE -> {
                                        text = getString(R.string.item_call_incoming, DateUtils.formatElapsedTime(dateB, cell.getDuration()))
                                        rows.writeIncomingNamed(name, number, text, dateStr)
                                    }
                                    android.provider.CallLog.Calls.OUTGOING_TYPE -> {
                                        text = getString(R.string.item_call_outgoing, DateUtils.formatElapsedTime(dateB, cell.getDuration()))
                                        rows.writeOutgoingNamed(name, number, text, dateStr)
                                    }
                                    else -> {
                                        text = getString(R.string.item_call_missed)
                                        rows.writeMissedNamed(name, number, text, dateStr)
                                    }
                                }
                            }
                        }
                    }

                    // Flushed before the preview is opened, so the file holds the whole chat when
                    // the viewer reads it.
                    chWr.flush()

                    // The toast and the activity start must run on the UI thread, since this code
                    // runs in the dialog's start listener.
                    runOnUi {
                        Toast.makeText(ContextHolder.instance, ContextHolder.instance.getString(R.string.logs_save_preview_msg, outFile.absolutePath), Toast.LENGTH_LONG).show()
                        val params = arrayOf("file_name" to outFile.absolutePath)
                        ActivityExtensions.startActivity(this@CallLogRestoreFragment.activity!!, null, HtmlPreviewActivity::class.java, *params)
                    }
                }
            } catch (e: Exception) {
                // Failures are logged and shown in a toast, using the exception message when one
                // is present.
                val message = e.message
                if (message != null) logError(message, e)
                else logError("Error", e)
                runOnUi {
                    Toast.makeText(ContextHolder.instance, message ?: e.toString(), Toast.LENGTH_LONG).show()
                }
            }
        }
        dialogBuilder.createAsync()
    }

    /**
     * Sorts the given list in place by ascending date and returns that same list; Collections.sort
     * is stable, so records with equal dates keep their order.
     */
    protected fun sortRecords(items: MutableList<Record>): List<Record> {
        Collections.sort(items) { c1, c2 ->
            c1.getDate().compareTo(c2.getDate())
        }

        return items
    }

    /**
     * A single supported type; getFileTypes returns this same array instance on every call.
     */
    private val supportedTypes = arrayOf(FileType.CALL_LOGS_DB)

    override fun getFileTypes(): Array<FileType> {
        return supportedTypes
    }

    /**
     * The reader extensions below get their values through the calls companion, so the record keys
     * live in one place.
     */
    private fun Record.formatNumber(): String = calls.readNumber(this)

    private fun Record.getType(): Int = calls.readType(this)

    private fun Record.getDate(): Long = calls.readDate(this)

    /**
     * Null when the record has no displayName or its value is not a String, which is the case for
     * records from parseCells.
     */
    private fun Record.getDisplayName(): String? = get("displayName") as? String

    private fun Record.getDuration(): Long = calls.readDuration(this)

    /**
     * Falls back to the raw number when no formatted form was stored.
     */
    private fun Record.getFormattedNumber(): String = get("numberFormatted") as? String ?: formatNumber()

    /**
     * A dialog with one save preference; its click runs callback and then dismisses the dialog.
     */
    @PreferencesXml("R.xml.call_log_restore_preferences")
    class ExportSelectFragment : ExKtPreferenceDialogFragment() {
        val prefItemRestoreToFile: Preference by ContextHolder.instance.createPreference(null, false, false)

        // A no-op by default; onActionItem sets it before the dialog is shown.
        var callback: () -> Unit = {}

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            dialog.setTitle(R.string.fm_save)
            return dialog
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            prefItemRestoreToFile.setOnPreferenceClickListener {
                callback()
                dismiss()

                true
            }
        }

        companion object {
            /**
             * Tag under which onActionItem shows the dialog.
             */
            val TAG = "ExportSelectFragment"
        }
    }

    /**
     * Looks up the columns by the calls column names, then builds RestoreItems the same way as the
     * local overload.
     */
    override fun parseCells(cursor: RemoteCursor): List<Record> {
        val numberCol = cursor.getColumnIndex(calls.numberColumn)
        val dateCol = cursor.getColumnIndex(calls.dateColumn)
        val typeCol = cursor.getColumnIndex(calls.typeColumn)
        val durationCol = cursor.getColumnIndex(calls.durationColumn)
        val idCol = cursor.getColumnIndex("_id")

        val curRItems = ArrayList<RestoreItem>()

        // An empty remote cursor yields an empty list.
        if (cursor.moveToFirst()) do {

            curRItems.add(RestoreItem(cursor.getLong(idCol), idCounter.incrementAndGet(),
                    mapOf(calls.numberColumn to cursor.getString(numberCol),
                            calls.typeColumn to cursor.getInt(typeCol),
                            calls.durationColumn to cursor.getLong(durationCol),
                            calls.dateColumn to cursor.getLong(dateCol))))

        } while (cursor.moveToNext())

        // An immutable copy is both logged and returned.
        val result = curRItems.toList()

        if (TinyLogger.debugEnabled) {
            logDebug("Found ${result.size} logs", null)
        }

        return result
    }

    /**
     * The call-log database name, passed back as databaseName when getDatabaseFile falls back to
     * it.
     */
    override fun getDatabaseName(): String = calls.callLogDbName
}
