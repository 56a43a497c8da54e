/*
 * Shows a dialog of file-list filters (hide not-deleted files, minimum file size, EXIF only) that
 * load from AppSettings when the view is created and are written back only when the apply button
 * is pressed. Edits stay local until then, except that size text is normalized and its summary
 * refreshed as soon as it is entered. Apply saves all three values, calls
 * FileIndex.instance.runAfterSort(), notifies registered callbacks with true and dismisses; any
 * other dismissal notifies them with false. Callbacks are dropped in onDestroy.
 */
package fennevio.apps.undelete.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.init.annotations.PreferencesXml
import app.init.layout.LayoutConstants
import app.registry.AppHolder
import app.init.InstanceFactory
import app.registry.scope.TypeReference
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.util.AppSettings
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.util.FileUtils
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.misc.app.ExPreferenceDialogFragment

@PreferencesXml("R.xml.filters_preferences")
class FiltersFragment : ExPreferenceDialogFragment() {

    /**
     * Looked up in the app registry on first access rather than at construction.
     */
    private val settings: AppSettings by lazy {
        AppHolder.getRegistry().resolve(object : TypeReference<AppSettings>() {}.type)
    }

    val prefHideNotDeletedFiles: CheckBoxPreference by ContextHolder.instance.createPreference(null, true, true)
    val prefSizeFilterLowerLimit: EditTextPreference by ContextHolder.instance.createPreference(null, true, true)
    val prefShowOnlyWithExif: CheckBoxPreference by ContextHolder.instance.createPreference(null, true, true)

    /**
     * Both lookups need the fragment view to exist, so first use must come after onCreateView; the
     * !! fails fast if the layout lacks either id.
     */
    val button1View: View by lazy { requireView().findViewById<View>(R.id.button1)!! }
    val button2View: View by lazy { requireView().findViewById<View>(R.id.button2)!! }

    /**
     * Receive true after an apply and false when the dialog closes any other way.
     */
    private val callbacks: ArrayList<(applied: Boolean) -> Unit> = ArrayList();

    /**
     * Set by the apply handler before it dismisses, so onDismiss skips the false notification.
     */
    private var appliedOnDismiss = false

    override fun getDialog(): Dialog? {
        return super.getDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.Theme_Core_Dialog_Light)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setTitle(R.string.filters)
        return dialog;
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val listView = super.onCreateView(inflater, container, savedInstanceState)
        // The superclass preference list is placed inside lvContainer of this layout, which also
        // holds button1 and button2.
        val alertView = inflater.inflate(R.layout.fragment_filters, container, false)

        (alertView.findViewById<ViewGroup>(R.id.lvContainer))!!
            .addView(listView, LayoutConstants.get().toLayoutParams())

        return alertView;
    }

    override fun onDestroy() {
        callbacks.clear()
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // dismiss() in the apply handler also lands here; callbacks already received true then,
        // so false is only reported when the filters were not applied.
        if (!appliedOnDismiss)
            callbacks.forEach { it.invoke(false) }
    }

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        when (preference) {
            // Returning true lets the checkboxes toggle on screen while settings stay untouched
            // until apply.
            prefHideNotDeletedFiles -> {
                // saved when the filters are applied
            }
            prefShowOnlyWithExif -> {
                // saved when the filters are applied
            }
            prefSizeFilterLowerLimit -> {
                // Passing false normalizes the text and refreshes the summary without persisting
                // the limit; a non-string value counts as "0".
                applySizeText(false, newValue as? String ?: "0")

                return true
            }
            else -> return super.onPreferenceChange(preference, newValue)
        }

        return true
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        return super.onPreferenceClick(preference)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val KEY_SIZE_FILTER_LOWER_LIMIT = prefSizeFilterLowerLimit.getKey()
        val KEY_HIDE_NOT_DELETED_FILES = prefHideNotDeletedFiles.getKey()
        val KEY_SHOW_ONLY_WITH_EXIF = prefShowOnlyWithExif.getKey()

        // The checkbox is the inverse of the stored flag: checked means hidden files are not
        // included.
        prefHideNotDeletedFiles.isChecked = (!settings.isHiddenIncluded())
        prefSizeFilterLowerLimit.setText(settings.getSizeLimit().toString())
        prefShowOnlyWithExif.isChecked = (settings.isExifOnly())

        val supressHiding = {
            arguments?.let {
                // When either argument is true the hide checkbox is removed from the screen, but
                // the object keeps the state loaded above, so apply writes the same value back.
                val extra_shred_files = it.getBoolean("extra_shred_files") || it.getBoolean("extra_generic_scan")
                if (extra_shred_files)
                    getPreferenceScreen()!!.removePreference(prefHideNotDeletedFiles)
            }
        }.invoke()

        updateSummary(settings.getSizeLimit())

        button1View.setOnClickListener {
            settings.setShowHidden(!prefHideNotDeletedFiles.isChecked)
            settings.setExifOnly(prefShowOnlyWithExif.isChecked)
            // Passing true also persists the parsed byte limit.
            applySizeText(true, prefSizeFilterLowerLimit.getText())

            FileIndex.instance.runAfterSort()

            callbacks.forEach { it.invoke(true) }
            appliedOnDismiss = true
            dismiss()
        }

        button2View.setOnClickListener {
            dismiss()
        }
    }

    public fun addCallback(callback: (applied: Boolean) -> Unit) {
        callbacks.add(callback)
    }

    // Accepts a number with an optional k/m/g suffix; negative results fall back to 0
    private fun applySizeText(childOf: Boolean, sizeLimitValue: String) {
        // Keeps only digits and k/m/g and collapses a run of suffix letters to its last one, e.g.
        // "10 MB" becomes "10m" and "5kmg" becomes "5g"; the cleaned text is posted so it replaces
        // the raw value the preference stores after its change listener accepts it.
        with ((sizeLimitValue.lowercase().replace("[^0-9kmg]".toRegex(), "").replace("([kmg]{1})+".toRegex(), "$1")).also {
            InstanceFactory.post {
                prefSizeFilterLowerLimit.setText(it)
            }
        }) {
            var exceptionTest = (if (this.length > 0) {
                // Only the last character picks the unit, and all digits are joined wherever
                // letters sit: "1k5m" gives 15 × 1048576 = 15728640, while "5m2" ends in a digit
                // and yields 52 bytes.
                val sLimitingMultiplier = this.get(this.length - 1)
                val sLimitingDigits = this.replace("[^0-9]".toRegex(), "")
                // An empty digit string (just "k") or one too long for a Long becomes 0 through
                // the extension below.
                with (sLimitingDigits.toLong(0L)) {
                    when(sLimitingMultiplier) {
                        'g' ->  (this * 1024L * 1024L * 1024L)
                        'm' ->  (this * 1024L * 1024L)
                        'k' ->  (this * 1024L)
                        else -> this
                    }
                }
            } else 0L)
            // Minus signs were stripped above, so a negative value can only come from the
            // multiplication wrapping past Long.MAX_VALUE.
            if (exceptionTest < 0L)
                exceptionTest = 0L
            updateSummary(exceptionTest)
            if (childOf)
                settings.setSizeLimit(exceptionTest)
        }
    }

    fun updateSummary(sizeLimit: Long) {
        val summaryBase = this.getString(R.string.size_filter_low_limit_summary)

        // Zero or below shows the "none" string instead of a formatted size.
        if (sizeLimit > 0) {
            prefSizeFilterLowerLimit.setSummary(summaryBase + "\n\n" + this.getString(R.string.current_size_limit,
                FileUtils.formatFileSize(this.getActivity(), null, sizeLimit, false)))
        } else {
            prefSizeFilterLowerLimit.setSummary(summaryBase + "\n\n" + this.getString(R.string.current_size_limit,
                this.getString(R.string.none)))
        }
    }

    /**
     * Calls the standard String.toLong() and returns defaultValue on any exception instead of
     * propagating it.
     */
    fun String.toLong(defaultValue: Long): Long {
        try {
            return toLong()
        } catch (e: Throwable) {
            return defaultValue
        }
    }

    companion object {
        val TAG: String = "FiltersFragment"
    }
}
