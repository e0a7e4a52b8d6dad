// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_webview.xml
package kotlinx.android.synthetic.main.activity_webview

val android.app.Activity.actiontoolbar: androidx.appcompat.widget.Toolbar get() = findViewById(com.prirera.interact.R.id.actiontoolbar)
val android.app.Activity.contentWebView: android.webkit.WebView get() = findViewById(com.prirera.interact.R.id.contentWebView)
val android.app.Activity.progressBar: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.progressBar)
