/*
 * Shows the entries of the folder named by the dir extra as a sorted list of names, with the path
 * as the title. createIntent builds the intent that carries that extra, and intentFor returns the
 * same intent.
 */
package fennevio.apps.undelete.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import tiny.lib.kt.actions.IntentExtensions
import java.io.File

/**
 * Lists the files of a folder that restored files were written to.
 */
class FSListActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val dir = File(intent.getStringExtra(EXTRA_DIR) ?: "")
		title = dir.path
		setContentView(ListView(this).apply {
			// dir.list() gives null when the path is missing or not a folder, and the list is then
			// shown empty.
			adapter = ArrayAdapter(this@FSListActivity, android.R.layout.simple_list_item_1, dir.list()?.sorted() ?: emptyList())
		})
	}

	companion object {
		private const val EXTRA_DIR = "dir"

		@JvmStatic
		fun createIntent(dir: String): Intent = IntentExtensions.asIntent(FSListActivity::class.java, null).putExtra(EXTRA_DIR, dir)

		fun intentFor(dir: String) = createIntent(dir)
	}
}
