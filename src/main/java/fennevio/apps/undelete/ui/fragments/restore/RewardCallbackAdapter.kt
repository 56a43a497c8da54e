/*
 * Makes a BaseActivity usable as the reward callback by running each callback through runWithAd.
 */
package fennevio.apps.undelete.ui.fragments.restore

import fennevio.apps.undelete.ui.base.BaseActivity

internal class RewardCallbackAdapter(private val activity: BaseActivity) : (() -> Unit) -> Unit {
    override fun invoke(cb: () -> Unit) {
        activity.runWithAd(cb)
    }
}
