// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_local_login.xml
package kotlinx.android.synthetic.main.activity_local_login.view

/**
 * View receiver: call these on the inflated activity_local_login root or an ancestor, since
 * findViewById looks only at that view and its descendants and runs again on each read.
 */
val android.view.View.usernameEditText: android.widget.EditText get() = findViewById(com.prirera.interact.R.id.usernameEditText)
val android.view.View.passwordEditText: android.widget.EditText get() = findViewById(com.prirera.interact.R.id.passwordEditText)
val android.view.View.localogin_btnNext: android.widget.Button get() = findViewById(com.prirera.interact.R.id.localogin_btnNext)
val android.view.View.btnNeedHelp: android.widget.Button get() = findViewById(com.prirera.interact.R.id.btnNeedHelp)
val android.view.View.local_login_text: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.local_login_text)
val android.view.View.branding_login_logo: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.branding_login_logo)
/**
 * splash_overlay_layout and branding_login_logo share their ids with the two-factor layout's
 * accessors, so each package's property finds whichever of those views is under the receiving
 * view.
 */
val android.view.View.splash_overlay_layout: android.widget.FrameLayout get() = findViewById(com.prirera.interact.R.id.splash_overlay_layout)
val android.view.View.locallogin_scrollview: android.widget.ScrollView get() = findViewById(com.prirera.interact.R.id.locallogin_scrollview)
val android.view.View.locallogin_svContent: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.locallogin_svContent)
/**
 * A missing id throws from the getter rather than giving null.
 */
val android.view.View.progressBar: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.progressBar)
