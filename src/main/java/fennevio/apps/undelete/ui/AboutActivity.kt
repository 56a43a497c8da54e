/*
 * Shows an about screen as a multi-page wizard: the app's about text, its license, a list of
 * third-party licenses and the privacy policy, each loaded from bundled assets or a URL. onCreate
 * registers the steps in a fixed order, so positions 0 to 3 are about, app license, license list
 * and privacy page. The per-file license pages that the list step adds later start at position 4.
 * Text pages read their asset on ExExecutor, pass it through an optional transform and then clear
 * the progress indicator on the UI thread. Buttons, links and list clicks move between pages by
 * jumping to these fixed positions.
 */
package fennevio.apps.undelete.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.wizard.SlidePresenter
import fennevio.apps.undelete.ui.base.wizard.Wizard

import tiny.lib.kt.actions.ViewExtensions
import tiny.lib.misc.app.ViewHolderBase
import tiny.lib.misc.app.bindView
import tiny.lib.misc.utils.ExExecutor

import app.init.annotations.ContentLayout

@ContentLayout("R.layout.wizard_activity")
class AboutActivity: BaseActivity()
{
    private var wizardStarted = false

    private val wizard: Wizard by bindView()

    override fun isAdsEnabledByDefault() = wizardStarted

    /**
     * Leaves the activity only when the wizard has no page history; otherwise back steps to the
     * previous page.
     */
    override fun onBackPressed()
    {
        if( wizard.isPageStackEmpty )
            super.onBackPressed()
        else
            wizard.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        val title = getString(R.string.about_title, getString(R.string.app_name))
        // Step 0, kept loaded across visits. The transform fills the text placeholders before HTML
        // parsing, then swaps the privacy and consent placeholders for clickable spans; the asset
        // must contain both placeholders, since a missing one gives index -1 and subSequence
        // throws.
        showPage(title, "app/about.html", true) {
            val packageInfo = packageManager!!.getPackageInfo(packageName, 0)
            val html = SpannableString( Html.fromHtml( it.replace(Regex("%company_name%"), getString(R.string.developer))
                .replace(Regex("%app_name%"), getString(R.string.app_name))
                .replace(Regex("%version_code%"), packageInfo.versionCode.toString())
                .replace(Regex("%version_name%"), packageInfo.versionName!!) )!! )

            // The index is taken in the parsed text, so the placeholder must survive Html.fromHtml
            // unchanged. For example, at index 40 the text before it is 0..40 and the remainder
            // starts at 53.
            val privacyStartSpan = html.indexOf("%privacy_url%")
            val privacyTitle = getString(R.string.privacy_policy)
            // The clickable link replaces the placeholder and is followed by a blank line. The
            // final character of the parsed text is dropped by the length - 1 bound.
            val withPrivacy = SpannableStringBuilder().append( html.subSequence(0, privacyStartSpan) )
                .appendSpan( privacyTitle, object: ClickableSpan()
                {
                    override fun onClick(widget: View)
                    {
                        with( Intent(Intent.ACTION_VIEW, Uri.parse( getString(R.string.privacy_url) )) )
                        {
                            putExtra(Browser.EXTRA_APPLICATION_ID, packageName)

                            try{
                                startActivity(this)
                            }
                            catch(ex: ActivityNotFoundException)
                            {
                                // Without a browser to open the URL, shows the privacy policy
                                // inside the app at step 3 instead, keeping history so back
                                // returns here.
                                wizard.goToPositionWithHistory(3)
                            }
                        }
                    }
                }, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                .append("\n\n")
                // skip the "%privacy_url%" placeholder (13 chars) and the trailing character
                .append( html.subSequence(privacyStartSpan + 13, html.length - 1) )

            // The consent placeholder is searched again in the rebuilt text, because inserting the
            // privacy link shifted every later index.
            val consentHtml = SpannableString( withPrivacy )
            val startSpan = consentHtml.indexOf("%reset_consent%")
            // The reset link appears only when the consent SDK places the user in the EEA or an
            // unknown region and a consent status is already recorded. The chosen if/else branch
            // is the value the transform returns.
            if( ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown && ConsentInformation.getInstance(this).consentStatus != ConsentStatus.UNKNOWN )
            {
                val resetTitle = getString(R.string.reset_ads_personalization)
                SpannableStringBuilder().append( consentHtml.subSequence(0, startSpan) )
                    .appendSpan( resetTitle, object: ClickableSpan()
                    {
                        override fun onClick(widget: View)
                        {
                            // Clears the stored consent, then runs the base class's ensureConsent
                            // flow again.
                            ConsentInformation.getInstance(this@AboutActivity).reset()
                            ensureConsent { }
                        }
                    }, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    .append("\n\n")
                    // skip the "%reset_consent%" placeholder (15 chars) and the trailing character
                    .append( consentHtml.subSequence(startSpan + 15, consentHtml.length - 1) )
            }
            else
            {
                // Without a reset link, the placeholder and the final character are simply cut
                // out.
                SpannableStringBuilder().append( consentHtml.subSequence(0, startSpan) )
                    .append( consentHtml.subSequence(startSpan + 15, consentHtml.length - 1) )
            }
        }.apply { enterAction =
        {
            for( view in ViewExtensions.asSequence(customView) )
            {
                ( view as? TextView )?.apply {
                    // Clearing the auto-link mask keeps TextView from relinking the text, so the
                    // ClickableSpans added above stay the links that respond.
                    autoLinkMask = 0
                    linksClickable = true
                }
            }
            setBackText(R.string.third_party_licenses)
            backPredicate =
            {
                goToPosition(2)
                false
            }
            setNextText(R.string.app_license)
            nextPredicate =
            {
                goToPosition(1)
                false
            }
        } }

        // Step 1; its Next button jumps to the privacy page at step 3.
        showPage(getString(R.string.license_title, getString(R.string.app_name)), "app/license.html") {
            Html.fromHtml( it.replace(Regex("%company_name%"), getString(R.string.developer))
                .replace(Regex("%app_name%"), getString(R.string.app_name))
                .replace(Regex("%privacy_url%"), getString(R.string.privacy_url)) )!!
        }.apply { enterAction =
        {
            setNextText(R.string.privacy_policy)
            nextPredicate =
            {
                goToPosition(3)
                false
            }
        } }

        // Step 2 lists the files under the licenses asset folder and adds one text page per file.
        wizard.addStep {

            setViewLayout(R.layout.license_list)

            initAction = {
                setPageTitle(R.string.third_party_licenses)
                setPageText(R.string.loading)
            }

            enterAction = {
                setNavigationVisible(false)
            }

            // The first show loads the list. It then replaces its own enter and show actions so
            // later visits don't add the license pages a second time.
            showAction = {

                setProgressIndeterminate(true)
                ExExecutor.submit(Runnable {

                    val d = contentView.findViewById<View>(R.id.volumesListPresenter)!! as SlidePresenter
                    val lv = contentView.findViewById<View>(R.id.licenseList)!! as ListView
                    val c = LicenseAdapter(this@AboutActivity)

                    // Names are sorted, and each file is added to the adapter and as a wizard step
                    // in the same order. This keeps list row i matched to step i + 4, for instance
                    // row 0 to step 4.
                    for( file in resources!!.assets!!.list("licenses")!!.toList().sorted() )
                    {
                        // Every file name must contain ".txt"; otherwise lastIndexOf gives -1 and
                        // substring throws.
                        val n = file.substring(0, file.lastIndexOf(".txt"))
                        c.add(file)
                        showPage(n, "licenses/$file")
                    }

                    runOnUiThread {

                        lv.adapter = c

                        d.showCurrentView(true)

                        // The offset 4 skips the four steps that onCreate registered before any
                        // license page.
                        lv.setOnItemClickListener { _, _, i, _ -> goToPosition(i + 4) }

                        setProgressIndeterminate(false)
                    }

                    enterAction = {
                        setNavigationVisible(false)
                    }

                    showAction = { }
                })
            }

        }

        // Step 3 loads the privacy policy URL into a WebView.
        showHtmlPage(getString(R.string.privacy_policy), getString(R.string.privacy_url), false)
        // When the wizard finishes, the activity closes.
        wizard.finishClosure = { finish() }

        wizard.goToPosition(0)
    }

    /**
     * Records the length before appending, so the span covers exactly the appended text; returns
     * the builder for chaining.
     */
    private fun SpannableStringBuilder.appendSpan(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder
    {
        val start = length
        append(text)
        setSpan(what, start, length, flags)
        return this
    }

    fun showHtmlPage(title: String, url: String, keepContent: Boolean) = wizard.addStep {

        setViewLayout(R.layout.wizard_html_page)

        initAction = {
            setPageTitle(title)
        }

        enterAction = {
            setProgressIndeterminate(true)
            setNavigationVisible(false)
        }

        showAction = {
            setProgressIndeterminate(true)
            ExExecutor.submit(Runnable {
                // The background task only hands off to the UI thread. The inner runOnUiThread
                // already runs on the UI thread, so it executes at once, before the WebView load
                // starts.
                runOnUiThread {
                    runOnUiThread { setProgressIndeterminate(false) }
                    (customView.findViewById<View>(R.id.htmlText) as WebView).loadUrl(url)
                }
            })
        }
    }

    /**
     * The default transform shows the file text unchanged. With keepContent false the text is
     * cleared on hide and re-read on every show.
     */
    fun showPage(title: String, file: String, keepContent: Boolean = false, transform: (String) -> CharSequence = { it }) = wizard.addStep {

        initAction = {
            setTextAnimations(R.anim.slide_from_bottom, R.anim.slide_to_top)
            setPageTitle(title)
            setPageText(R.string.loading)
        }

        enterAction = {
            setProgressIndeterminate(true)
            setNavigationVisible(false)
            if( !keepContent )
                setPageText(R.string.loading)
        }

        showAction = {
            setProgressIndeterminate(true)
            ExExecutor.submit(Runnable {
                // The whole asset is read into memory as a string with the reader's default
                // charset.
                val text = resources!!.assets!!.open(file).use { it.reader().readText() }
                setPageText(transform(text))
                runOnUiThread {
                    runOnUiThread { setProgressIndeterminate(false) }
                    // With keepContent, the show action becomes a no-op after the first load, so
                    // the loaded text stays and the asset is not read again.
                    if( keepContent )
                        showAction = { }
                }
            })
        }

        // Frees the text of every TextView in the page; the enter action shows the loading text
        // again before the next load.
        onHide {
            if( !keepContent )
            {
                for( view in ViewExtensions.asSequence(customView) )
                    ( view as? TextView )?.text = null
            }
        }
    }

    class ViewHolder(root: View): ViewHolderBase(root)
    {
        /**
         * Lookups are lazy and unsynchronized, so the views are found once on first access from
         * the thread that uses the holder.
         */
        val title by lazy(LazyThreadSafetyMode.NONE) { root.findViewById<View>(R.id.title)!! as TextView }
        val subTitle by lazy(LazyThreadSafetyMode.NONE) { root.findViewById<View>(R.id.subTitle)!! as TextView }
    }

    /**
     * Items are asset file names. getView shows each name without ".txt" and inflates its own item
     * layout when no view is recycled.
     */
    private class LicenseAdapter(context: Context): ArrayAdapter<String>(context, R.layout.wizard_device_list_item)
    {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
        {
            val f = getItem(position)!!
            val n = f.substring(0, f.lastIndexOf(".txt"))

            // A recycled convertView is reused as is; only a new one is inflated and wrapped in a
            // ViewHolder.
            val view = convertView ?: ViewHolder(
                LayoutInflater.from(context!!).inflate(R.layout.license_list_item, parent, false)!!
            ).rootView

            ViewHolderBase.getHolder<ViewHolder>(view).title.text = n
            return view
        }

    }

}
