// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_two_factor_auth.xml
package kotlinx.android.synthetic.main.activity_two_factor_auth.view

/**
 * View receiver: the lookup covers only the receiving view and its descendants and runs again on
 * each read, so these must be read on the inflated activity_two_factor_auth root or an ancestor.
 */
val android.view.View.twoFactorEditText: android.widget.EditText get() = findViewById(com.prirera.interact.R.id.twoFactorEditText)
val android.view.View.please_enter_mfa_code: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.please_enter_mfa_code)
val android.view.View.branding_login_logo: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.branding_login_logo)
val android.view.View.splash_overlay_layout: android.widget.FrameLayout get() = findViewById(com.prirera.interact.R.id.splash_overlay_layout)
val android.view.View.twoFactorScrollView: android.widget.ScrollView get() = findViewById(com.prirera.interact.R.id.twoFactorScrollView)
val android.view.View.twoFactorBtnNext: android.widget.Button get() = findViewById(com.prirera.interact.R.id.twoFactorBtnNext)
/**
 * twoFactorProgress has its own id instead of the shared R.id.progressBar used by the other
 * layouts' progressBar accessors.
 */
val android.view.View.twoFactorProgress: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.twoFactorProgress)
