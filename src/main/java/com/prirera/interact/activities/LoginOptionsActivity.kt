/*
 * Builds the login-options screen. It follows the same order as the local login screen: it
 * attaches to the options provider, builds the view and presenter, then sets up an empty-titled
 * toolbar. Each onStart hides the up arrow for standalone tenants. Back presses go to the
 * presenter, and resetLogin does nothing here.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.loginoptions.LoginOptionsPresenter
import com.prirera.interact.login.loginoptions.LoginOptionsViewImpl

class LoginOptionsActivity : BaseLoginActivity() {
    private lateinit var presenter: LoginOptionsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty_root)
        val loginOptionsProvider = ServiceLocator.Instance.require(ILoginOptionsProvider::class.java)
        loginOptionsProvider.attachActivity(this)
        setupView()
        val toolbar = findViewById<Toolbar>(R.id.local_login_toolbar)
        setupToolbar(toolbar, "")
    }

    override fun onStart() {
        super.onStart()
        // This runs after onCreate's setupToolbar, so for standalone tenants the disabled up arrow
        // is the setting applied last, and it is reapplied whenever the activity starts again.
        if(presenter.isStandaloneTenant)
            this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onBackPressed() {
        // The presenter decides what back does; the default activity finish is never called here.
        presenter.handleBackPress()
    }

    /**
     * Required by BaseLoginActivity; this screen has no login state to reset.
     */
    override fun resetLogin() {}


    private fun setupView() {
        val view = LoginOptionsViewImpl(this, null)
        setMvpView(view)
        findViewById<LinearLayout>(R.id.root_container).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        presenter = LoginOptionsPresenter(this)
        presenter.attachView(view)
        view.setPresenter(presenter)
        // When applyTenantStyling returns true, the navigation icon is tinted. The safe call on
        // svContent skips the background change if that view is not found.
        if (view.applyTenantStyling()) {
            val toolbar = findViewById<Toolbar>(R.id.local_login_toolbar)
            toolbar.navigationIcon?.setTint(getColor(R.color.colorPrimaryDark))
            val content = findViewById<ConstraintLayout>(R.id.svContent)
            content?.background = getDrawable(R.color.login_text)
        }
    }
}
