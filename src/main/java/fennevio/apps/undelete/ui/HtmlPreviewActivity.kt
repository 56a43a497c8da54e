package fennevio.apps.undelete.ui

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/** Shows an exported HTML file, the one named in the "file_name" extra. */
class HtmlPreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = WebView(this)
        // The export is a file:// page, which a WebView refuses from target SDK 30 unless allowed.
        page.settings.allowFileAccess = true
        setContentView(page)
        page.loadUrl(Uri.fromFile(File(intent.getStringExtra("file_name")!!)).toString())
    }
}
