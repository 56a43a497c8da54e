package tiny.lib.kt.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.util.SparseArray
import app.init.InstanceFactory
import app.context.AppContext
import tiny.lib.kt.dialog.Threads.LooperHandler
import tiny.lib.kt.dialog.Threads.LooperHandler.HandlerChannel
import tiny.lib.misc.app.DialogUtils
import java.util.concurrent.ExecutorService

/**
 * A class that wraps [android.app.AlertDialog] and [android.app.Dialog] instances
 * to give a bit more functionality and fewer lines of code.
 */
object Dialogs {

	/**
	 * The base [android.app.AlertDialog] builder.
	 * `positive`, `negative` and `neutral` only set the button texts.
	 * The button listeners are set separately.
	 */
	abstract class BaseBuilder {

		/** The closure for an dismiss listener. Null if not set. */
		private var dismissListener : ((DialogInterface) -> Unit)? = null

		/** The closure for an cancel listener. Null if not set. */
		private var cancelListener : ((DialogInterface) -> Unit)? = null

		/** The closure for an showing listener. Null if not set. */
		private var showListener : ((DialogInterface) -> Unit)? = null

		/**
		 * Set to true to allow cancel of the dialog.
		 * Set to false to prevent user from closing the dialog.
		 */
		private var cancelable = true

		/** The dialog message. Null if not set. */
		private var message : String? = null

		/** The negative button text. Null if not set. */
		private var negative : String? = null

		/** The neutral button text. Null if not set. */
		private var neutral : String? = null

		/** The positive button text. Null if not set. */
		private var positive : String? = null

		/** The dialog title. Null if not set. */
		private var title : String? = null

		/** The positive button ID for button actions */
		val positiveButton = DialogInterface.BUTTON_POSITIVE

		/**
		 * Sets the dialog message.
		 * @param resourceID the resource id of the dialog message
		 */
		fun message(resourceID : Int) {
			// Resource id 0 is never valid on Android, so passing it clears the text to null
			// instead of looking it up.
			this.message = if (resourceID != 0) AppContext.getString(resourceID) else null
		}

		/** The negative button ID for button actions */
		val negativeButton = DialogInterface.BUTTON_NEGATIVE

		/** The neutral button ID for button actions */
		val neutralButton = DialogInterface.BUTTON_NEUTRAL

		/**
		 * Set to true to allow cancel of the dialog.
		 * Set to false to prevent user from closing the dialog.
		 */
		protected fun isCancelable() : Boolean = this.cancelable

		/** Get the current message string. Can be null */
		protected fun getMessage() : String? = this.message

		/** Get the current negative button text. Can be null */
		protected fun getNegative() : String? = this.negative

		/** Get the current neutral button text. Can be null */
		protected fun getNeutral() : String? = this.neutral

		/** Get the current positive button text. Can be null */
		protected fun getPositive() : String? = this.positive

		/** Get the current title. Can be null */
		protected fun getTitle() : String? = this.title

		/**
		 * Set the current message string. Set to null to reset.
		 * Resource id not allowed!
		 */
		fun message(message : String?) {
			this.message = message
		}

		/**
		 * Sets the dialog negative button.
		 * @param resourceID the resource id of dialog negative button
		 */
		fun negative(resourceID : Int) {
			this.negative = if (resourceID != 0) AppContext.getString(resourceID) else null
		}

		/**
		 * Sets the dialog neutral button.
		 * @param resourceID the resource id of dialog neutral button
		 */
		fun neutral(resourceID : Int) {
			this.neutral = if (resourceID != 0) AppContext.getString(resourceID) else null
		}

		/**
		 * Sets the dialog positive button.
		 * @param resourceID the resource id of dialog positive button
		 */
		fun positive(resourceID : Int) {
			this.positive = if (resourceID != 0) AppContext.getString(resourceID) else null
		}

		/**
		 * Sets the dialog title.
		 * @param resourceID the resource id of dialog title
		 */
		fun title(resourceID : Int) {
			this.title = if (resourceID != 0) AppContext.getString(resourceID) else null
		}

		/**
		 * Set to true to allow cancel of the dialog.
		 * Set to false to prevent user from closing the dialog.
		 */
		fun cancelable(cancelable : Boolean) {
			this.cancelable = cancelable
		}

		/** Creates a new `android.app.AlertDialog` instance */
		fun create() : AlertDialog {
			// The subclass builds the dialog first, and the listeners are attached to it
			// afterwards. A listener left null is not set, and the dialog keeps whatever it was
			// built with.
			val dialog : AlertDialog = createDialog()

			dismissListener?.let { dismissListener ->
				val dismiss = DialogInterface.OnDismissListener { dismissListener(it) }

				dialog.setOnDismissListener(dismiss)
			}

			cancelListener?.let { cancelListener ->
				val cancel = DialogInterface.OnCancelListener { cancelListener(it) }

				dialog.setOnCancelListener(cancel)
			}

			showListener?.let { cancelListener ->
				val cancel = DialogInterface.OnShowListener { cancelListener(it) }

				dialog.setOnShowListener(cancel)
			}

			return dialog
		}

		/**
		 * Creates the actual dialog.
		 * [create] adds the listeners to it.
		 */
		protected abstract fun createDialog() : AlertDialog

	}

	/**
	 * A builder for [android.app.AlertDialog] with up to three buttons,
	 * but without any additional view content.
	 */
	open class ButtonsBuilder : BaseBuilder() {

		/**
		 * The click listener closure.
		 * It is called when a button without its own listener is clicked.
		 * It does not handle the cancel/dismiss calls.
		 */
		private var clickListener : ((DialogInterface, Int) -> Unit)? = null

		/**
		 * The button listener closures, keyed by button ID. When a button is clicked
		 * its closure is called. The click listener is called when
		 * there is no button click listener set.
		 */
		private val itemListeners = SparseArray<(DialogInterface) -> Unit>()

		/** Sets a new click listener closure. It is called when a button is clicked. */
		fun clickListener(listener : (DialogInterface, Int) -> Unit) {
			this.clickListener = listener
		}

		/** Gets the current click listener */
		protected fun getClickListener() : ((DialogInterface, Int) -> Unit)? = this.clickListener

		/** Returns the item listeners array. Array keys are the buttons */
		protected fun getItemListeners() : SparseArray<(DialogInterface) -> Unit> = this.itemListeners

		/**
		 * Sets all the 3, buttons and their closures at once.
		 * All button texts are resource ids!
		 * @param positive the positive button text resource id
		 * @param negative the negative button text resource id
		 * @param neutral the neutral button text resource id
		 * @param listener the click event closure
		 */
		fun buttons(positive : Int, // positive button
					negative : Int = 0, // negative button
					neutral : Int = 0, // neutral button
					listener : (DialogInterface, Int) -> Unit // click event closure
		) {

			// Every text is overwritten, so the default 0 for negative or neutral clears any text
			// set earlier.
			positive(positive)
			negative(negative)
			neutral(neutral)
			clickListener(listener)
		}

		/**
		 * Sets the neutral button and its listener.
		 * @param resourceID the resource id of the neutral button text
		 * @param listener the click event closure
		 */
		fun neutralListener(resourceID : Int, listener : (DialogInterface) -> Unit) {
			neutral(resourceID)

			// The map is keyed by the button constant, so a second call for the same button
			// replaces the earlier closure.
			itemListeners.put(neutralButton, listener)
		}

		/**
		 * Sets the negative button and its listener.
		 * @param resourceID the resource id of the negative button text
		 * @param listener the click event closure
		 */
		fun negativeListener(resourceID : Int, listener : (DialogInterface) -> Unit) {
			negative(resourceID)

			itemListeners.put(negativeButton, listener)
		}

		/**
		 * Sets the positive button and its listener.
		 * @param resourceID the resource id of the positive button text
		 * @param listener the click event closure
		 */
		fun positiveListener(resourceID : Int, listener : (DialogInterface) -> Unit) {
			positive(resourceID)

			itemListeners.put(positiveButton, listener)
		}

		public override fun createDialog() : AlertDialog {
			val title : String? = getTitle()
			val message : String? = getMessage()
			val positive : String? = getPositive()
			val negative : String? = getNegative()
			val neutral : String? = getNeutral()
			val cancelable : Boolean = isCancelable()

			// Texts and the cancel flag are read once here, but the listener maps are read at
			// click time, so listeners added after creation still take effect.
			return DialogUtils.createAlertDialog(title, message, cancelable,
				DialogInterface.OnClickListener { dialog, which ->
					val listener = itemListeners.get(which)

					// A per-button closure replaces the shared click closure for that button; the
					// shared one is then not called.
					if (listener != null) {
						listener(dialog)
					} else {
						clickListener?.let { it(dialog, which) }
					}
				}, positive, negative, neutral
			)
		}

	}

	/**
	 * A builder to create [android.app.AlertDialog] instances for choices.
	 * The same rules apply as for [ButtonsBuilder] unless stated otherwise.
	 */
	class ChoiceBuilder : ButtonsBuilder() {

		/**
		 * The single choice click listener closure.
		 * It is called when a item is selected. It is *NOT* called
		 * when the dialog is dismissed/canceled.
		 */
		private var choiceListener : ((DialogInterface, Int) -> Unit)? = null

		/**
		 * The current checked item. Used to initialize the dialog
		 * and is passed to the method
		 * [DialogUtils.createChoiceDialog]
		 * while the dialog is created.
		 */
		private var checkedItem = 0

		/**
		 * The actual selected item. It is set by the item click listener.
		 * It is set to the same as checkedItem when the dialog is created.
		 */
		private var selectedIndex = 0

		/** A collection of all items to be displayed */
		private val items = ArrayList<CharSequence>()

		/**
		 * Sets a value for [checkedItem] to set the
		 * displayed checked item in the dialog.
		 */
		public fun setCheckedItem(checkedItem : Int) {
			this.checkedItem = checkedItem
		}

		/**
		 * Creates the dialog. See the description at the [DialogUtils]
		 * implementation or the related api details at the [AlertDialog] class.
		 */
		override fun createDialog() : AlertDialog {
			// Initialize the selected index
			this.selectedIndex = checkedItem

			// Values are read when the dialog is built. Later setter calls do not change a dialog
			// that already exists.
			val title : String? = getTitle()
			val message : String? = getMessage()
			val cancelable : Boolean = isCancelable()

			val positive : String? = getPositive()
			val negative : String? = getNegative()
			val neutral : String? = getNeutral()

			// Non-negative values are list item indexes. Button clicks arrive as the negative
			// DialogInterface button constants, so the two never collide in the listener lookup.
			val listener = DialogInterface.OnClickListener { dialog, which ->
				if (which >= 0) {
					// Only item clicks move the selection, so pressing a button leaves the last
					// chosen index readable.
					selectedIndex = which
				}

				// A button listener wins. Otherwise item clicks go to the choice closure and
				// buttons without their own listener go to the shared click closure.
				val listener = getItemListeners().get(which)

				if (listener != null) {
					listener(dialog)
				} else if (which >= 0) {
					choiceListener?.let { it(dialog, which) }
				} else {
					getClickListener()?.let { it(dialog, which) }
				}
			}

			// Taken as a copy when the dialog is built; items added later appear only in dialogs
			// created afterwards.
			val items = items.toTypedArray()

			return DialogUtils.createSingleChoiceDialog(title, message, items, checkedItem, cancelable, listener, positive, negative, neutral)
		}

		/** The last selected choice. Set to the checked item when the dialog is created */
		public fun getSelectedIndex() : Int {
			return selectedIndex
		}

		/**
		 * Adds one or more items as item. All the resource ids
		 * which are included must exist.
		 * @param itemID the resource ID of the first item.
		 * @param moreKeys the resource IDs of all other items in an array
		 */
		public fun addItems(itemID : Int, vararg moreKeys : Int) {
			// Items keep insertion order, and their list position is the index reported to the
			// choice closure. Repeated calls append rather than replace.
			items.add(AppContext.getString(itemID))

			for (key in moreKeys) {
				items.add(AppContext.getString(key))
			}
		}
	}

	/** A builder for [ProgressDialog] instances */
	open class ProgressBuilder {

		/** A listener that is called when the dialog is cancelled. Not set by default. */
		private var cancelListener : ((DialogInterface) -> Unit)? = null

		/** A listener that is called when the dialog is dismissed. Not set by default. */
		private var dismissListener : ((DialogInterface) -> Unit)? = null

		/** A listener that is called when the dialog is shown. Not set by default. */
		private var showListener : ((DialogInterface) -> Unit)? = null

		/** True when the dialog can be cancelled by a user. True by default. */
		private var cancellable = true

		/** The dialog style. Value from [ProgressDialog]. Spinner by default */
		private var progressStyle = ProgressDialog.STYLE_SPINNER

		/** The determinate flag passed on when the dialog is created. True by default */
		private var determinate = true

		/** The dialog message. Null if not set */
		private var message : String? = null

		/** The dialog title. Null if not set */
		private var title : String? = null

		/** The cancel listener, null if not set */
		protected fun getCancelListener() : ((DialogInterface) -> Unit)? = this.cancelListener

		/** The dismiss listener, null if not set */
		protected fun getDismissListener() : ((DialogInterface) -> Unit)? = this.dismissListener

		/** Sets the listener if dialog is dismissed */
		public fun setDismissListener(listener : (DialogInterface) -> Unit) {
			dismissListener = listener
		}

		/**
		 * Sets the dialog message.
		 * @param messageID the resource id of the new message
		 */
		fun message(messageID : Int) {
			message = if (messageID != 0) AppContext.getString(messageID) else null
		}

		/** The progressStyle of the dialog. Default is [ProgressDialog.STYLE_SPINNER] */
		public fun setProgressStyle(progressStyle : Int) {
			this.progressStyle = progressStyle
		}

		/**
		 * Sets the dialog title.
		 * @param titleID the resource id of the new title
		 */
		fun title(titleID : Int) {
			this.title = if (titleID != 0) AppContext.getString(titleID) else null
		}

		/**
		 * If the dialog can be cancelled. This allows the method to be called more than once.
		 * @param cancellable `true` if the user can cancel the dialog. `false` if not.
		 */
		fun setCancellable(cancellable : Boolean) {
			this.cancellable = cancellable
		}

		/**
		 * Sets the determinate flag that is passed on when the dialog is created.
		 * @param determinate the new flag value
		 */
		public fun setDeterminate(determinate : Boolean) {
			this.determinate = determinate
		}

		/** Creates the progress dialog */
		open fun create() : ProgressDialog {
			// The style is applied to the finished dialog, after the factory has set the title,
			// message, determinate flag and cancel flag.
			val dialog : ProgressDialog = DialogUtils.createProgressDialog(title, message, determinate, cancellable)
			dialog.setProgressStyle(progressStyle)

			dismissListener?.let { dismissListener ->
				val dismiss = DialogInterface.OnDismissListener { dismissListener(it) }

				dialog.setOnDismissListener(dismiss)
			}

			cancelListener?.let { cancelListener ->
				val cancel = DialogInterface.OnCancelListener { cancelListener(it) }

				dialog.setOnCancelListener(cancel)
			}

			showListener?.let { cancelListener ->
				val cancel = DialogInterface.OnShowListener { cancelListener(it) }

				dialog.setOnShowListener(cancel)
			}

			return dialog
		}

	}

	/** Async work and updates for a progress dialog */
	class AsyncProgressBuilder : ProgressBuilder() {

		/** The delay before the dialog is shown */
		private var delay : Long = 0

		/** The closure to run the work on */
		private var startListener : ((ProgressController) -> Unit)? = null

		/** The executor to run the work on */
		private var executor : ExecutorService = ContextHolder.instance.threads.ioPool

		/** The handler on the UI looper. Used to post UI updates. Created lazily */
		val handler : LooperHandler by lazy {
			// Bound to the UI looper, not to the calling thread, so posts run on the main thread
			// wherever createAsync is called from.
			val threads = ContextHolder.instance.threads
			val base = InstanceFactory.getMainLooper()

			threads.newHandler(base)
		}

		/** Sets the work [closure][listener] to run. [Controller][ProgressController] is passed for updates */
		fun setStartListener(listener : (ProgressController) -> Unit) {
			startListener = listener
		}

		/**
		 * Creates the progress dialog and starts the work. Returns the progress dialog.
		 * The dialog is shown after [delay] via the [handler].
		 *
		 * The closure is submitted to the executor. When it has finished, a pending
		 * show is cancelled and the dialog is dismissed via the [handler].
		 *
		 * The cancel and dismiss listeners are called when the dialog is cancelled or dismissed.
		 */
		fun createAsync() : ProgressDialog {
			// The parent attaches the stored cancel and dismiss closures, and each setter below
			// replaces that single listener, so the wrappers call the same closures through the
			// getters and each closure still runs once.
			val dialog : ProgressDialog = super.create()

			// The handle is kept so the finishing work can drop the show if it is still waiting on
			// the looper.
			val showDispatcher = handler.register<Void?>(0) { dialog.show() }

			// Show the dialog after the delay, unless it is cancelled when the work is done
			showDispatcher.sendDelayed(null, delay)

			// The controller shares the UI looper handler, so updates posted from the work closure
			// are applied on the UI thread.
			val progressController = ProgressController(dialog, handler)

			// On Android a cancel is followed by a dismiss, so a user cancel runs both wrappers
			// and both user closures.
			val cancel = DialogInterface.OnCancelListener { di ->
				progressController.setCancelled(true)

				getCancelListener()?.let { it(di) }
			}

			dialog.setOnCancelListener(cancel)

			val dismiss = DialogInterface.OnDismissListener { di ->
				progressController.setCancelled(true)

				getDismissListener()?.let { it(di) }
			}

			dialog.setOnDismissListener(dismiss)

			// This runs on an executor thread, so every dialog change from here goes through the
			// UI looper handler.
			val runnable = Runnable {
				try {
					// With no start closure the work is empty and the dialog is dismissed at once,
					// usually before it was ever shown.
					startListener?.let { it(progressController) }
				} finally {
					// The work is done: drop a pending show and dismiss the dialog
					showDispatcher.cancel()
					// The dismiss is posted to the UI looper because the dialog must not be touched
					// from this worker thread.
					progressController.postDismiss()
				}
			}

			// If the closure throws, the cancel and dismiss steps still run and the
			// exception is held in the returned Future, which is not kept.
			this.executor.submit(runnable)

			return dialog
		}

		/**
		 * A simple, convenient class to interact with the progress dialog.
		 * It allows to post progress and message updates while the logic is running
		 */
		class ProgressController constructor(val dialog : ProgressDialog, val handler : LooperHandler) {

			/** A progress channel for updates */
			val progressChannel : HandlerChannel<Int> by lazy {
				// Channels are registered on first use only, so a controller that never posts
				// progress registers nothing for it.
				handler.register<Int> { dialog.progress = it }
			}

			/** A max channel for updates */
			val maxChannel : HandlerChannel<Int> by lazy {
				handler.register<Int> { dialog.max = it }
			}

			/** A message channel for updates */
			val messageChannel : HandlerChannel<CharSequence> by lazy {
				handler.register<CharSequence> { dialog.setMessage(it) }
			}

			/** A title channel for updates */
			private val titleChannel : HandlerChannel<CharSequence> by lazy {
				handler.register<CharSequence> { dialog.setTitle(it) }
			}

			val dismissChannel : HandlerChannel<Void?> by lazy {
				handler.register<Void?> { dialog.dismiss() }
			}

			/** The currently set progress of the dialog */
			fun getProgress() : Int = dialog.progress

			/** Posts a dismiss of the dialog */
			fun postDismiss() {
				// Dismissal is posted like the other updates, so it runs after any updates already
				// queued by the work closure.
				dismissChannel.send(null)
			}

			/**
			 * Posts a message update for the dialog.
			 *
			 * @param text The new text for the dialog message
			 */
			fun postMessage(text : CharSequence) {
				messageChannel.send(text)
			}

			/** Accepts the cancelled status; the value is not used */
			fun setCancelled(cancelled : Boolean) {
			}

			/** Posts the new maximum value of the progress status */
			fun postMax(max : Int) {
				maxChannel.send(max)
			}

			/** Posts the new progress value of the dialog */
			fun postProgress(progress : Int) {
				progressChannel.send(progress)
			}

		}

	}

	/** Creates and starts an async progress dialog from its builder */
	class ProgressHandle constructor(private val builder : AsyncProgressBuilder) {

		/** Creates the progress dialog and starts everything */
		fun create() : ProgressDialog {
			// Each call builds a new dialog and submits the work again.
			return builder.createAsync()
		}

	}
}
