/*
 * Hosts the two-factor login step. onCreate registers this activity with the
 * ITwoFactorAuthProvider from the ServiceLocator, then builds the view and presenter, and only
 * then sets up the toolbar. setupView must run before any back press or login reset, because
 * onBackPressed and resetLogin both call the lateinit presenter.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITwoFactorAuthProvider
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.twoFactorAuth.TwoFactorAuthPresenter
import com.prirera.interact.login.twoFactorAuth.TwoFactorAuthViewImpl

class TwoFactorAuthActivity : BaseLoginActivity() {
    private lateinit var presenter: TwoFactorAuthPresenter

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_two_factor_auth)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupView() {
        val view = TwoFactorAuthViewImpl(this, null)

        setMvpView(view)

        val layout = findViewById<LinearLayout>(R.id.root_container)
        layout.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        presenter = TwoFactorAuthPresenter()
        presenter.attachView(view)

        // The view and presenter refer to each other: attachView gives the presenter the view, and
        // this call gives the view the presenter.
        view.setPresenter(presenter)

        // When the view reports branding, the root background and the navigation icon tint are
        // recolored.
        if (view.applyBranding()) {
            val appRoot = findViewById<LinearLayout>(R.id.root_container)
            appRoot.background = getDrawable(R.color.login_text)

            val toolbar = findViewById<Toolbar>(R.id.toolbar_two_factor_auth)
            toolbar.navigationIcon?.setTint(getColor(R.color.colorPrimaryDark))
        }
    }

    override fun onBackPressed() {
        // Both the toolbar's navigation button and the system back go through presenter.cancel()
        // instead of the default back handling.
        presenter.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty_root)

        ServiceLocator.Instance
            .require(ITwoFactorAuthProvider::class.java)
            .attachActivity(this)

        setupView()
        setupToolbar()
    }

    override fun resetLogin() {
        presenter.reset()
    }
}
