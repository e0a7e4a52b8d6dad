// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_saml_login.xml
package kotlinx.android.synthetic.main.activity_saml_login.view

val android.view.View.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(com.prirera.interact.R.id.toolbar)
val android.view.View.progressBar: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.progressBar)
val android.view.View.webView: android.webkit.WebView get() = findViewById(com.prirera.interact.R.id.webView)
