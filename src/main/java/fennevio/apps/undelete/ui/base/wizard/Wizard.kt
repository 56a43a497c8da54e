/*
 * Implements a multi-page wizard as a RelativeLayout whose Back and Next buttons move through an
 * ordered list of PageBuilder steps. It slides each page's title and content views in through two
 * SlidePresenter children. Pages are registered with addStep, and every move funnels into
 * goToPositionWithHistory. That method picks the button labels, skips pages whose enterPredicate
 * refuses, pushes the page being left onto pageStack unless told not to, inflates the page's views
 * on first entry and hands them to the presenters. goBack pops pageStack, goNext follows a page's
 * nextPage tag or else the next index, and moving below index 0 or past the last page calls
 * exitClosure or finishClosure.
 */
package fennevio.apps.undelete.ui.base.wizard

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import app.init.InstanceFactory
import app.init.layout.LayoutConstants
import fennevio.apps.undelete.core.ui.R
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import java.util.Stack
import kotlin.properties.Delegates
import tiny.lib.kt.actions.logDebugSelf
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.dialog.Dialogs
import tiny.lib.kt.actions.dialog.onMainThreadInvoke
import tiny.lib.log.TinyLogger

/**
 * Expects children with the wizardBackButton, wizardNextButton, titlePresenter, contentPresenter
 * and wizardProgress ids; the casts below throw if one is missing or of another type.
 */
public class Wizard(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    /**
     * List order is the default Next order, and indices into this list are what pos and pageStack
     * hold.
     */
    public val steps: MutableList<PageBuilder> = arrayListOf()
    /**
     * Index of the shown page; it is -1 until the first move, so goNext then opens index 0 and
     * nothing is pushed or hidden.
     */
    public var pos = -1

    /**
     * Resolved on first read without synchronization; a read before the children are inflated
     * throws, because the lookup result would be null.
     */
    public val backButton: Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.wizardBackButton) as Button }
    public val nextButton: Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.wizardNextButton) as Button }
    public val titlePresenter: SlidePresenter by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.titlePresenter) as SlidePresenter }
    public val contentPresenter: SlidePresenter by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.contentPresenter) as SlidePresenter }
    public val layoutInflater: LayoutInflater by lazy(LazyThreadSafetyMode.NONE) { LayoutInflater.from(context) }
    /**
     * Not cached: the progress bar is looked up again on every access.
     */
    public val progressBar: SmoothProgressBar get() = findViewById<View>(R.id.wizardProgress) as SmoothProgressBar

    /**
     * No-op defaults let exitClosure, finishClosure and the title presenter's callback be invoked
     * without null checks.
     */
    private object EmptyExitAction : () -> Unit {
        override fun invoke() {
        }
    }

    private object EmptyFinishAction : () -> Unit {
        override fun invoke() {
        }
    }

    private object EmptyStepAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Invoked by goBack when the stack is empty and by goToPositionWithHistory for any position
     * below 0.
     */
    public var exitClosure: () -> Unit = EmptyExitAction
    /**
     * Invoked for any position at or past steps.count(); unlike exitClosure, it has no setter
     * function and is assigned directly.
     */
    public var finishClosure: () -> Unit = EmptyFinishAction
    /**
     * Holds the indices of pages left by recorded moves; goBack pops the top and moves there with
     * noHistory true, so going back never pushes the page it leaves.
     */
    public val pageStack = Stack<Int>()
    public val isPageStackEmpty: Boolean get() = pageStack.isEmpty()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both handlers ignore taps while their button is disabled or a slide is running.
        backButton.setOnClickListener { goBack() }
        nextButton.setOnClickListener { goNext() }
    }

    public fun setExitAction(exit: () -> Unit) {
        exitClosure = exit
    }

    /**
     * Holds one page's callbacks and views. Inside addStep's init block, wizard, titleView and
     * contentView are still unset, so setHelp, setTextAnimations or the view getters throw
     * IllegalStateException there; such calls belong in initAction, which runs after the views
     * exist.
     */
    public class PageBuilder {
        /**
         * Set after the first inflation, after which the views are reused; setting it back to
         * false would inflate new views and rerun initAction.
         */
        public var inflated = false
        /**
         * Tag of the page goNext moves to; it takes precedence over nextPosition, and null means
         * the next index.
         */
        public var nextPage: String? = null
            set(value: String?) {
                nextPosition = -1
                field = value
            }
        public var nextPosition = -1
            private set
        /**
         * When true, leaving this page through goNext, or through this page's goToPosition or
         * goToPage defaults, pushes nothing. With A, B (noHistory) and C, Next twice pushes only
         * A's index, so Back from C lands on A.
         */
        public var noHistory = false
            private set

        /**
         * Default factory: nothing is added to customView.
         */
        private object NullViewFactory : (PageBuilder) -> View? {
            override fun invoke(page: PageBuilder): View? = null
        }

        private object EmptyEnterAction : (PageBuilder) -> Unit {
            override fun invoke(page: PageBuilder) = Unit
        }

        private object EmptyInitAction : (PageBuilder) -> Unit {
            override fun invoke(page: PageBuilder) = Unit
        }

        private object EmptyShowAction : (PageBuilder) -> Unit {
            override fun invoke(page: PageBuilder) = Unit
        }

        private object EmptyHideAction : (PageBuilder) -> Unit {
            override fun invoke(page: PageBuilder) = Unit
        }

        /**
         * These three always-true predicates let next, back and entry proceed until they are
         * replaced.
         */
        private object TruePredicateNext : (PageBuilder) -> Boolean {
            override fun invoke(page: PageBuilder): Boolean {
                return true
            }
        }

        private object TruePredicateBack : (PageBuilder) -> Boolean {
            override fun invoke(page: PageBuilder): Boolean {
                return true
            }
        }

        private object TruePredicateEnter : (PageBuilder) -> Boolean {
            override fun invoke(page: PageBuilder): Boolean {
                return true
            }
        }

        /**
         * Matched by indexOfPage; a page with a null tag cannot be reached by name.
         */
        public var tag: String? = null

        private class LayoutResourceViewFactory(private val layoutRes: Int) : (PageBuilder) -> View {
            override fun invoke(page: PageBuilder): View {
                // Uses customView for layout params without attaching; goToPositionWithHistory
                // adds the view itself.
                return LayoutInflater.from(page.customView.context).inflate(layoutRes, page.customView, false)
            }
        }

        /**
         * goBack checks this on the shown page; false makes Back do nothing.
         */
        public var backPredicate: (PageBuilder) -> Boolean = TruePredicateBack

        /**
         * goNext checks this on the shown page; false makes Next do nothing.
         */
        public var nextPredicate: (PageBuilder) -> Boolean = TruePredicateNext

        /**
         * Checked on every entry; only skipPages replaces it, with one that always refuses.
         */
        public var enterPredicate: (PageBuilder) -> Boolean = TruePredicateEnter
            private set

        /**
         * Assigned on every entry into the page, before initAction and enterAction run.
         */
        public var wizard: Wizard by Delegates.notNull()

        /**
         * Undone on the next entry, which sets pageText back to VISIBLE before enterAction.
         */
        public fun hidePageText() {
            pageText.visibility = View.GONE
        }

        public fun setPageText(res: Int) {
            onMainThreadInvoke {
                pageText.setText(wizard.context.getString(res))
            }
        }

        /**
         * Inflated from wizard_title on first entry; reading it earlier throws
         * IllegalStateException.
         */
        public var titleView: ViewGroup by Delegates.notNull()

        public var contentView: ViewGroup by Delegates.notNull()

        /**
         * These lazy lookups read titleView or contentView, so their first read must come after
         * the page has been inflated.
         */
        public val pageText: TextSwitcher by lazy(LazyThreadSafetyMode.NONE) { contentView.findViewById<View>(R.id.wizardPageText) as TextSwitcher }

        public val customView: ViewGroup by lazy(LazyThreadSafetyMode.NONE) { contentView.findViewById<View>(R.id.wizardPageCustomView) as ViewGroup }

        public val pageTitle: TextSwitcher by lazy(LazyThreadSafetyMode.NONE) { titleView.findViewById<View>(R.id.wizardPageTitle) as TextSwitcher }

        /**
         * Takes effect only if called before the first entry, since the factory runs once, during
         * inflation.
         */
        public fun setViewLayout(layoutRes: Int) {
            viewFactory = LayoutResourceViewFactory(layoutRes)
        }

        /**
         * Runs on every entry, after the views exist and the button and progress defaults are
         * reset, so button changes made here stay in force.
         */
        public var enterAction: (PageBuilder) -> Unit = EmptyEnterAction

        public var initAction: (PageBuilder) -> Unit = EmptyInitAction

        /**
         * Run by StepTransitionAction, which the content presenter receives, right after the
         * previous page's hideAction.
         */
        public var showAction: (PageBuilder) -> Unit = EmptyShowAction

        public var hideAction: (PageBuilder) -> Unit = EmptyHideAction
            private set

        /**
         * Returns the closure it was given so the caller can keep a reference to it.
         */
        public fun onHide(closure: (PageBuilder) -> Unit): (PageBuilder) -> Unit {
            hideAction = closure
            return closure
        }

        public val helpButton: TextView by lazy(LazyThreadSafetyMode.NONE) { titleView.findViewById<View>(R.id.wizardHelpButton) as TextView }

        public var viewFactory: (PageBuilder) -> View? = NullViewFactory
            private set

        /**
         * Each call replaces the click listener; the dialog shows the two string resources with a
         * close button.
         */
        public fun setHelp(titleRes: Int, messageRes: Int) {
            helpButton.visibility = View.VISIBLE
            helpButton.setOnClickListener(HelpClickListener(titleRes, messageRes))
        }

        public fun setPageTitle(res: Int) {
            onMainThreadInvoke {
                pageTitle.setText(wizard.context.getString(res))
            }
        }

        /**
         * Runs the same hideAction the page transition runs, so calling it before navigating away
         * runs it twice.
         */
        public fun runHideAction() {
            hideAction.invoke(this)
        }

        public fun setPageText(text: CharSequence) {
            onMainThreadInvoke {
                pageText.setText(text)
            }
        }

        public fun setPageTitle(text: CharSequence) {
            onMainThreadInvoke {
                pageTitle.setText(text)
            }
        }

        private class HelpClickListener(private val titleRes: Int, private val messageRes: Int) : View.OnClickListener {
            override fun onClick(v: View?) {
                ContextHolder.instance.baseContext
                // Builds a cancelable dialog that also closes on a touch outside it.
                val b = Dialogs.ButtonsBuilder()
                b.cancelable(true)
                b.title(titleRes)
                b.message(messageRes)
                b.positive(R.string.close)

                var d = b.create()
                d.setCanceledOnTouchOutside(true)
                d.show()
            }
        }

        /**
         * Defaults to true; pass false to have the page recorded again.
         */
        public fun markNoHistory(noHistory: Boolean = true) {
            this.noHistory = noHistory
        }

        public fun setTextAnimations(inRes: Int, outRes: Int) {
            pageText.setInAnimation(wizard.context, inRes)
            pageText.setOutAnimation(wizard.context, outRes)
        }

        public fun setNextText(res: Int) {
            onMainThreadInvoke {
                wizard.nextButton.setText(wizard.context.getString(res))
            }
        }

        public fun setBackText(res: Int) {
            onMainThreadInvoke {
                wizard.backButton.setText(wizard.context.getString(res))
            }
        }

        public fun setProgressIndeterminate(indeterminate: Boolean = true) {
            onMainThreadInvoke {
                wizard.progressBar.isIndeterminate = indeterminate
            }
        }

        public fun setNextVisible(visible: Boolean) {
            onMainThreadInvoke {
                // INVISIBLE rather than GONE keeps the button's space; the next entry makes it
                // VISIBLE again.
                wizard.nextButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }

        /**
         * alwaysWrite is passed as the noHistory argument, so true keeps the current page off
         * pageStack; it defaults to this page's noHistory.
         */
        public fun goToPosition(position: Int, alwaysWrite: Boolean = noHistory) {
            onSettled {
                wizard.goToPositionWithHistory(position, alwaysWrite)
            }
        }

        public fun goToPage(page: String, alwaysWrite: Boolean = noHistory) {
            onSettled {
                wizard.goToPageWithHistory(page, alwaysWrite)
            }
        }

        /**
         * What a page's background work hands to the wizard waits for a running slide to end, in
         * order, instead of being dropped like a tap during the slide.
         */
        private fun onSettled(block: () -> Unit) {
            // On the main thread the move runs at once, so goToPositionWithHistory drops it if a
            // slide is running; from any other thread it is posted and waits.
            if (Thread.currentThread() == InstanceFactory.getMainThread()) block() else InstanceFactory.post { afterSlide(block) }
        }

        private fun afterSlide(block: () -> Unit) {
            // Polls every 50 ms for as long as either presenter is animating, then runs the block.
            if (wizard.titlePresenter.isAnimating() || wizard.contentPresenter.isAnimating()) {
                InstanceFactory.postDelayed({ afterSlide(block) }, 50L)
            } else {
                block()
            }
        }

        public fun setNextEnabled(enabled: Boolean) {
            onMainThreadInvoke {
                wizard.nextButton.isEnabled = enabled
            }
        }

        public fun setBackEnabled(enabled: Boolean) {
            onMainThreadInvoke {
                wizard.backButton.isEnabled = enabled
            }
        }

        // Chains the given pages so that each one leads to the next
        public fun setNextPages(vararg pages: String) {
            // Example: setNextPages("a", "c", "b") makes a lead to c and c lead to b, and leaves
            // b's nextPage unchanged. An unknown tag throws from indexOfPage, and calling with no
            // tags throws on pages[0].
            val firstIndex = wizard.indexOfPage(pages[0])
            var prevStep = wizard.steps[firstIndex]
            for (x in 1..pages.size - 1) {
                prevStep.nextPage = pages[x]
                val index = wizard.indexOfPage(pages[x])
                prevStep = wizard.steps[index]
            }
        }

        /**
         * The wizard-level clearHistory also resets the back label to Exit, since Back with an
         * empty stack calls exitClosure.
         */
        public fun clearHistory() {
            onMainThreadInvoke {
                wizard.clearHistory()
            }
        }

        /** From now on the given pages refuse to be entered, so they are skipped in the direction of travel. */
        public fun skipPages(pages: Array<String>) {
            onSettled {
                // An unknown tag throws NotFoundException inside the deferred block, not at the
                // call.
                for (page in pages) wizard.steps[wizard.indexOfPage(page)].enterPredicate = { false }
            }
        }

        /**
         * Both buttons are made visible again on the next entry.
         */
        public fun setNavigationVisible(visible: Boolean) {
            onMainThreadInvoke {
                wizard.backButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                wizard.nextButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * A linear scan that returns the first match, so duplicate tags resolve to the earliest page;
     * a missing tag throws instead of returning -1.
     */
    public fun indexOfPage(tag: String): Int {
        var index = -1

        for ((i, step) in steps.withIndex()) {
            if (step.tag == tag) {
                index = i
                break
            }
        }

        if (index == -1) {
            throw Resources.NotFoundException("Page with tag '$tag' not found!")
        }

        return index
    }

    public fun addStep(init: PageBuilder.() -> Unit): PageBuilder {
        val b = PageBuilder()
        // init runs before the page is appended, so during it the page has no index and
        // indexOfPage cannot find it.
        b.init()
        steps.add(b)
        return b
    }

    /**
     * Records the current page on the stack.
     */
    public fun goToPage(page: String): Unit = goToPageWithHistory(page, false)

    public fun goToPageWithHistory(tag: String, noHistory: Boolean = false) {
        var index = indexOfPage(tag)
        goToPositionWithHistory(index, noHistory)
    }

    public fun clearHistory() {
        pageStack.clear()
        backButton.setText(R.string.wizardExit)
    }

    public fun goToPosition(position: Int): Unit = goToPositionWithHistory(position, false)

    public fun goToPositionWithHistory(position: Int, noHistory: Boolean = false) {
        if (TinyLogger.debugEnabled) logDebugSelf("going to page " + position + ", noHistory: " + noHistory, null);

        // Drops the move while either presenter is sliding; the caller is not told.
        if (titlePresenter.isAnimating() || contentPresenter.isAnimating())
            return

        // With five steps, maxSteps is 4: positions 1 to 3 get Back/Next, 0 gets Exit/Next and 4
        // gets Back/Finish. Position -1 runs exitClosure and 5 runs finishClosure, touching no
        // page.
        val maxSteps = steps.count() - 1
        if (1 <= position && maxSteps > position) {
            backButton.setText(R.string.wizardBack)
            nextButton.setText(R.string.wizardNext)
        } else if (position == 0) {
            backButton.setText(R.string.wizardExit)
            nextButton.setText(R.string.wizardNext)
        } else if (position == steps.count() - 1) {
            backButton.setText(R.string.wizardBack)
            nextButton.setText(R.string.wizardFinish)
        } else if (position < 0) {
            exitClosure.invoke()
            return
        } else if (position >= steps.count()) {
            finishClosure.invoke()
            return
        } else if (position == pos) {
            return
        }

        var newStep = steps[position]

        // A page that refuses to be entered is skipped in the direction of travel
        if (!newStep.enterPredicate.invoke(newStep)) {
            // Direction is judged against pos before it changes. From 1, a refusing page 2 leads
            // to 3; from 3, going back to a refusing 2 leads to 1. Chaining past either end
            // reaches exitClosure or finishClosure, and only the page finally entered pushes pos.
            if (position < pos) {
                goToPositionWithHistory(position - 1, noHistory)
            } else {
                goToPositionWithHistory(position + 1, noHistory)
            }
            return
        }

        // Nothing is pushed for the very first page, while pos is still -1.
        if (pos >= 0 && !noHistory) {
            pageStack.push(pos)
            if (TinyLogger.debugEnabled) logDebugSelf("Writing page " + pos + " to stack", null);
        }

        // Every entry resets the progress bar and both buttons, so a previous page's
        // setNextEnabled or setNavigationVisible does not carry over.
        progressBar.isIndeterminate = false
        progressBar.progress = 0
        backButton.isEnabled = true
        nextButton.isEnabled = true
        backButton.visibility = View.VISIBLE
        nextButton.visibility = View.VISIBLE

        // Captured before pos changes, so the transition can hide the page being left; it is null
        // on the first entry.
        val prevStep: PageBuilder? = if (pos >= 0) steps[pos] else null

        // Set before initAction and enterAction, which reach the wizard through it.
        newStep.wizard = this;
        // Views are inflated once per page and reused on later visits. initAction runs only here,
        // once, after the custom view is added and before enterAction.
        if (!newStep.inflated) {
            newStep.titleView = layoutInflater.inflate(R.layout.wizard_title, titlePresenter, false) as ViewGroup
            newStep.contentView = layoutInflater.inflate(R.layout.wizard_content, contentPresenter, false) as ViewGroup
            // Only a non-null view is added; with NullViewFactory, customView stays empty.
            newStep.viewFactory.invoke(newStep)?.let {
                newStep.customView.addView(it)
            }
            newStep.initAction.invoke(newStep)

            newStep.inflated = true
        }

        titlePresenter.applyDefaultAnimations()
        contentPresenter.applyDefaultAnimations()

        // Undoes any earlier hidePageText on this page.
        newStep.pageText.visibility = View.VISIBLE
        newStep.enterAction.invoke(newStep)

        titlePresenter.showView(newStep.titleView, EmptyStepAction, position > pos, LayoutConstants.combine(LayoutConstants.PRIMARY, LayoutConstants.SECONDARY).build())
        // The action runs the previous page's hideAction, then the new page's showAction.
        contentPresenter.showView(newStep.contentView, StepTransitionAction(prevStep, newStep), position < pos, null)

        // Updated last, because both showView calls above compare position with the old pos.
        pos = position
    }

    /**
     * When from is null on the first entry, only the new page's showAction runs.
     */
    private class StepTransitionAction(private val from: PageBuilder?, private val to: PageBuilder) : () -> Unit {
        override fun invoke() {
            from?.hideAction?.invoke(from)
            to.showAction.invoke(to)
        }
    }

    public fun goBack() {
        if (!backButton.isEnabled || titlePresenter.isAnimating() || contentPresenter.isAnimating())
            return

        // The shown page's backPredicate can veto the move; with no page shown, the stack is used
        // directly.
        if (pos >= 0) {
            val step = steps[pos]
            if (step.backPredicate.invoke(step)) {
                if (!isPageStackEmpty) {
                    // Moving with noHistory true keeps the page being left off the stack.
                    val prevPos = pageStack.pop()
                    goToPositionWithHistory(prevPos, true)
                } else {
                    exitClosure.invoke()
                }
            }
        } else {
            if (!isPageStackEmpty) {
                val prevPos = pageStack.pop()
                goToPositionWithHistory(prevPos, true)
            } else {
                exitClosure.invoke()
            }
        }
    }

    public fun goNext() {
        if (!nextButton.isEnabled || titlePresenter.isAnimating() || contentPresenter.isAnimating())
            return

        // Before any page is shown, Next opens index 0.
        if (pos < 0) {
            goToPositionWithHistory(pos + 1)
        } else {
            val step = steps[pos]
            if (step.nextPredicate.invoke(step)) {
                // Order of choice: the nextPage tag, then nextPosition, then pos + 1. From the
                // last index, pos + 1 reaches finishClosure. Passing step.noHistory keeps a
                // noHistory page off the stack.
                val page = step.nextPage
                if (page != null) {
                    goToPageWithHistory(page, step.noHistory)
                } else if (step.nextPosition >= 0) {
                    goToPositionWithHistory(step.nextPosition, step.noHistory)
                } else {
                    goToPositionWithHistory(pos + 1, step.noHistory)
                }
            }
        }
    }
}
