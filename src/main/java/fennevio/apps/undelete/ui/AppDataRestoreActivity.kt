package fennevio.apps.undelete.ui

import android.os.Bundle
import fennevio.apps.undelete.ui.base.JobActivity
import fennevio.apps.undelete.ui.fragments.restore.CallLogRestoreFragment
import fennevio.apps.undelete.ui.fragments.restore.SmsRestoreFragment
import fennevio.apps.undelete.ui.fragments.restore.ViberRestoreFragment
import fennevio.apps.undelete.ui.fragments.restore.WhatsAppRestoreFragment

/**
 * Hosts the restore screen of the app the wizard's app list picked ("app_type", as DefaultApps
 * numbers them); the intent's extras become the screen's arguments.
 */
class AppDataRestoreActivity : JobActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            val fragment = when (intent.getIntExtra("app_type", 1)) {
                0 -> CallLogRestoreFragment()
                2 -> WhatsAppRestoreFragment()
                3 -> ViberRestoreFragment()
                else -> SmsRestoreFragment()
            }
            fragment.arguments = intent.extras
            attachFragment(fragment)
        }
    }
}
