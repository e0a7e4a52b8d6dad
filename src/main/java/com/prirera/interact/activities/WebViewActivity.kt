/*
 * Shows a WebView for the URL passed in the launching intent, puts the optional title in the
 * toolbar and reports page views and returns to analytics. A download from the page stores its
 * URL, content disposition and MIME type in fields, then either saves at once or asks for storage
 * permission and resumes in onRequestPermissionsResult (request code 101). saveFile builds a file
 * name and hands it to the download service, which reports back through onDownloadResult; on
 * success the file opens in a viewer app. File inputs go through the nested chrome client, which
 * parks the page's callback on the activity and launches a picker with request code 100 that
 * onActivityResult answers.
 */
package com.prirera.interact.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.ICallback
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.extensions.parseCookieByName
import com.prirera.interact.helpers.CustomWebViewClient
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IDownloadService
import com.prirera.interact.interfaces.IWebViewHost

import kotlinx.android.synthetic.main.activity_webview.*

import java.io.File

/**
 * Acts as the WebView client's IWebViewHost (page shown, link handed off) and as the download
 * service's IDownloadResultReceiver.
 */
class WebViewActivity : BaseMVPActivity(), IWebViewHost, IDownloadResultReceiver {

    private val tag = "WebViewActivity"

    private val analytics by lazy { ServiceLocator.Instance.require(IAnalyticsService::class.java) }

    // store information about the file download that is about to happen. Used between the download listener and onRequestPermissionsResult
    private var downloadUrl: String = ""
    private var contentDisposition: String = ""
    private var mimeType: String = ""

    /**
     * Holds at most one pending file-input callback; CustomWebChromeClient sets it and
     * onActivityResult clears it, so each callback gets exactly one value.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    override fun onLinkHandedOff() {
        analytics.trackWebViewReturn()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // 100 is the request code CustomWebChromeClient uses for the picker; parseResult turns
            // a cancelled or empty result into null, which the page treats as no file chosen.
            100 -> {
                if (fileChooserCallback == null) return
                fileChooserCallback!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
                // Clearing the field stops a later chooser from answering this callback a second
                // time.
                fileChooserCallback = null
            }
        }
        // super runs for every request code, including 100.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview)

        // restore the web view if we got an orientation change
        if (savedInstanceState != null) contentWebView.restoreState(savedInstanceState)

        // instantiate the toolbar and allow the up button
        setSupportActionBar(actiontoolbar)
        // The non-null assertion holds only because setSupportActionBar installed the toolbar on
        // the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val title = intent.getStringExtra(EVENT_EXTRA_TITLE)
        // A null or empty title keeps the default toolbar title.
        if (!title.isNullOrEmpty()) {
            supportActionBar!!.setTitle(title)
            setupToolbar(actiontoolbar, title)
        }

        // Without a URL extra the warning is logged and the activity stays open with an empty
        // WebView.
        try {
            val url = intent.getStringExtra(EVENT_EXTRA_URL)
                ?: throw IllegalArgumentException("Intent EVENT_EXTRA_URL was null in onCreate")
            setupWebView(url)
        } catch (e: IllegalArgumentException) {
            e.message?.let { Log.w(tag, it) }
        }
    }

    override fun onCreateContextMenu(
        contextMenu: ContextMenu,
        view: View,
        contextMenuInfo: ContextMenu.ContextMenuInfo
    ) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo)
        // Only image hits (plain or inside a link) get the extra menu item; for other hit types
        // the menu is left as super built it.
        if (contentWebView.hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE || contentWebView.hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            contextMenu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.save_image))
                .setOnMenuItemClickListener {
                    // open the selected image in the web view
                    contentWebView.loadUrl(contentWebView.hitTestResult.extra)

                    // Returning false leaves the click unconsumed, so normal context-item handling
                    // still runs after the image is loaded.
                    false
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the return to analytics, the same call onLinkHandedOff makes.
        analytics.trackWebViewReturn()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        // Returns true for every item, including ids other than home.
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The download captured by the listener resumes from the stored fields only if every
            // permission was granted; on denial the progress bar is hidden and an explanation is
            // shown.
            101 -> if (PermissionsHelper.allGranted(grantResults)) {
                saveFile(
                    downloadUrl,
                    contentDisposition,
                    mimeType
                )
            } else {
                progressBar.visibility = View.GONE
                val errorText =
                    resources.getString(R.string.allow_permissions_for_file_download)
                PopupHelper.showMessage(this, errorText)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super; onCreate reads the same bundle back with restoreState.
        contentWebView.saveState(outState)
    }

    private fun enqueueDownload(fileName: String, url: String) {
        // The service is looked up on each download, and passing this routes the outcome to
        // onDownloadResult.
        val downloadService = ServiceLocator.Instance.require(IDownloadService::class.java)
        downloadService.downloadFileTo(url, fileName, this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(url: String) {
        // allow saving images via the context menu
        registerForContextMenu(contentWebView)

        contentWebView.settings.javaScriptEnabled = true
        contentWebView.settings.domStorageEnabled = true
        contentWebView.loadUrl(url)
        val webViewClient = CustomWebViewClient(
            contentWebView,
            false,
            object : ICallback<Boolean> {
                override fun call(response: Array<Boolean>) {
                    // response[0] true shows the progress bar and false hides it.
                    progressBar.visibility = if (response[0]) View.VISIBLE else View.GONE
                }
            }
        )
        // Registers this activity as the client's IWebViewHost.
        webViewClient.setWebViewHost(this)
        contentWebView.webViewClient = webViewClient
        contentWebView.webChromeClient = CustomWebChromeClient(this)

        // set download listener
        contentWebView.setDownloadListener { fileUrl, _, contentDisposition, mimeType, _ ->
            downloadUrl = fileUrl
            this.contentDisposition = contentDisposition
            this.mimeType = mimeType

            // download right away if storage permissions are granted, otherwise request them first
            if (PermissionsHelper.hasStoragePermissions(this)) {
                // The fields are written before this branch, so a permission result that comes
                // later can still resume the same download.
                saveFile(fileUrl, contentDisposition, mimeType)
            } else {
                PermissionsHelper.requestStoragePermissions(this)
            }
        }
    }

    private fun saveFile(
        url: String,
        contentDisposition: String,
        mimeType: String
    ) {
        // The filename value from the content disposition wins; URLUtil.guessFileName is used only
        // when it is absent.
        val fileName = contentDisposition.parseCookieByName("filename")
            ?: URLUtil.guessFileName(url, contentDisposition, mimeType)

        // remove characters that are not allowed in file names
        enqueueDownload(fileName.replace("[\\\\/:*?\"<>|]".toRegex(), ""), url)
    }

    override fun onPageShown(url: String) {
        analytics.trackScreen(url)
    }

    /**
     * Sets the toolbar title, then delegates to the one-argument overload so analytics is tracked
     * once.
     */
    override fun onPageShown(title: String, url: String) {
        supportActionBar!!.setTitle(title)
        onPageShown(url)
    }

    override fun onDownloadResult(resultCode: DownloadResult, bundle: Bundle?) {
        // When the activity is finishing the result is dropped and the progress bar is left alone.
        if (isFinishing) return
        // With no bundle there is no file name or path, so only the progress bar is hidden.
        if (bundle == null) {
            progressBar.visibility = View.GONE
            return
        }
        val filename = bundle.getString("filename")

        when (resultCode) {
            // A cancel shows nothing; the bar is still hidden at the end.
            DownloadResult.Cancelled -> {
                // nothing to show
            }
            DownloadResult.Failed -> {
                // runOnUiThread posts the popup to the main thread.
                runOnUiThread {
                    PopupHelper.showMessage(
                        this@WebViewActivity,
                        R.string.dialog_timeline_post_file_open_error
                    )
                }
            }
            DownloadResult.Success -> try {
                val path = bundle.getString("path")
                    ?: throw IllegalArgumentException("Intent file path was null in onReceiveResult")
                // The path is wrapped in a File and turned into a Uri by getContentProviderUri,
                // and the viewer receives that Uri.
                val uri = getContentProviderUri(File(path))

                // instantiate a viewer intent for the new file
                val viewerIntent = Intent(Intent.ACTION_VIEW)
                viewerIntent.setDataAndType(uri, FilesHelper.getMimeTypeFromUri(this, uri))
                // NO_HISTORY keeps the viewer out of the back stack; the grant flags give the
                // viewer read and write access to the Uri.
                viewerIntent.flags =
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                startActivity(viewerIntent)
            } catch (e: ActivityNotFoundException) {
                // Runs when no installed app handles ACTION_VIEW for this Uri and type; the file
                // name fills the message's format placeholder.
                runOnUiThread {
                    // fetch & display a formatted error message because we have the filename
                    val errorText =
                        String.format(resources.getString(R.string.please_install_viewer), filename)

                    // display the error to the user
                    PopupHelper.showMessage(this@WebViewActivity, errorText)
                }
            } catch (e: IllegalArgumentException) {
                // A success result without a path is only logged.
                e.message?.let { Log.w(tag, it) }
            }
        }
        // Reached after each handled result, including the two caught exceptions, so the bar does
        // not stay visible.
        progressBar.visibility = View.GONE
    }

    // opens the file picker for file inputs in the web view
    class CustomWebChromeClient(private val activity: WebViewActivity) :
        WebChromeClient() {
        /**
         * Any callback still pending is answered with null first, so the earlier file input sees a
         * cancel before the new one takes the field.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Double check that we don't have any existing callbacks
            if (activity.fileChooserCallback != null) {
                activity.fileChooserCallback!!.onReceiveValue(null)
                activity.fileChooserCallback = null
            }
            activity.fileChooserCallback = filePathCallback
            // fileChooserParams is asserted non-null; its createIntent builds the picker intent.
            val intent = fileChooserParams!!.createIntent()
            try {
                activity.startActivityForResult(intent, 100)
            } catch (e: ActivityNotFoundException) {
                activity.fileChooserCallback = null
                Toast.makeText(
                    activity.applicationContext,
                    activity.getString(R.string.filepicker_failed),
                    Toast.LENGTH_LONG
                ).show()
                // On failure the callback is cleared and false is returned, so the WebView does
                // not wait for a value; true means onActivityResult will answer it.
                return false
            }
            return true
        }
    }

    companion object {
        /**
         * Keys for the intent extras that onCreate reads for the toolbar title and the URL to
         * load.
         */
        const val EVENT_EXTRA_TITLE = "extra.title"
        const val EVENT_EXTRA_URL = "extra.url"
    }
}
