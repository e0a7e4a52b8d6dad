/*
 * Builds the local-login screen. onCreate attaches the activity to the local login provider, then
 * builds the view and presenter, then sets up the toolbar with an empty title. The presenter
 * starts with the value stored in secure tokens under localUsername. Back navigation and
 * resetLogin are handed entirely to the presenter.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.locallogin.LocalLoginPresenter
import com.prirera.interact.login.locallogin.LocalLoginViewImpl

class LocalLoginActivity : BaseLoginActivity() {

    private lateinit var presenter: LocalLoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty_root)
        // The provider is attached here; onStart shows its pending dialog. That runs every time
        // the activity becomes visible, while attach runs once per creation.
        val localLoginProvider = ServiceLocator.Instance.require(ILocalLoginProvider::class.java)
        localLoginProvider.attachActivity(this)
        setupView()
        val toolbar = findViewById<Toolbar>(R.id.local_login_toolbar)
        setupToolbar(toolbar, "")
    }

    override fun onStart() {
        super.onStart()
        val localLoginProvider = ServiceLocator.Instance.require(ILocalLoginProvider::class.java)
        localLoginProvider.showPendingDialog()
        // presenter is lateinit and assigned in setupView from onCreate, which always runs before
        // onStart.
        presenter.updateActionBar()
    }


    /**
     * super.onBackPressed is not called here, so whether the screen closes depends only on
     * presenter.goBack.
     */
    override fun onBackPressed() {
        presenter.goBack()
    }


    /**
     * Override from BaseLoginActivity that asks the presenter to refresh instead of rebuilding the
     * screen.
     */
    override fun resetLogin() {
        presenter.refresh()
    }


    private fun setupView() {
        val secureTokens = ServiceLocator.Instance.require(ISecureTokenService::class.java)
        // Whatever is stored under localUsername is passed unchanged to the LocalLoginPresenter
        // constructor.
        val token = secureTokens.get("localUsername")
        val view = LocalLoginViewImpl(this, null)
        setMvpView(view)
        findViewById<LinearLayout>(R.id.root_container).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // The view is registered with setMvpView and added to the layout before the presenter
        // exists; the two are then linked in both directions.
        presenter = LocalLoginPresenter(this, token)
        presenter.attachView(view)
        view.setPresenter(presenter)
        // Only when applyBranding returns true are the root background and the navigation icon
        // tint changed.
        if (view.applyBranding()){
            val root = findViewById<LinearLayout>(R.id.root_container)
            root.background = getDrawable(R.color.login_text)
            val toolbar = findViewById<Toolbar>(R.id.local_login_toolbar)
            toolbar.navigationIcon?.setTint(getColor(R.color.colorPrimaryDark))
        }
    }







}
