/*
 * A LinearLayout that inflates the More screen, shows the app version, tints the menu icons with
 * the tenant accent colour, and displays profile and biometric state pushed to it by the
 * presenter. setPresenter must run before the view is attached to a window and before
 * refreshProfile or setBiometricsSupported, because all of them read the presenter. Button clicks
 * and switch changes are forwarded to the presenter. Attaching and detaching register and
 * unregister the presenter on the Bus, so it receives events only while the view is in a window.
 */
package com.prirera.interact.more

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.mvp.MvpView
import com.squareup.otto.Bus
import de.hdodenhof.circleimageview.CircleImageView

class MoreViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MvpView {
    /**
     * Reading this before setPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: IMorePresenter

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.fragment_more, this)

        // bind the version label
        val versionLabel = findViewById<TextView>(R.id.versionText)
        versionLabel.text = DeviceHelper.getAppVersionLabel()
        // Applied here and again on every refreshProfile.
        applyTenantColors()
    }

    private fun applyTenantColors() {
        val tenantService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        val tenantInfo = tenantService.getTenantInfo()
        val accentColor = tenantInfo?.tenantColors?.accentColor
        // With no tenant info or no accent colour the tint list is null, which clears the tint on
        // all four buttons.
        findViewById<Button>(R.id.btn_my_profile).setCompoundDrawableTintList(accentColor?.let { ColorStateList.valueOf(it) })
        findViewById<Button>(R.id.btn_my_links).setCompoundDrawableTintList(accentColor?.let { ColorStateList.valueOf(it) })
        findViewById<Button>(R.id.btn_favourites).setCompoundDrawableTintList(accentColor?.let{ ColorStateList.valueOf(it)})
        findViewById<Button>(R.id.btn_my_blog).setCompoundDrawableTintList(accentColor?.let{ ColorStateList.valueOf(it)})
    }

    fun updateBiometricSwitch(enabled: Boolean) {
        findViewById<Switch>(R.id.biometric_id_switch).apply {
            isChecked = enabled
            // Re-enables the switch, undoing a lock set by setBiometricForcedOn. A change of
            // checked state here also reaches presenter.onBiometricToggled through the listener.
            isEnabled = true
        }
    }

    fun setPersonImage(assetId: Int) {
        val imageView = findViewById<CircleImageView>(R.id.personImage)
        ImageHelper.loadAssetImage(imageView, assetId, 5, R.drawable.person_silhouette)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        // Paired with the unregister in onDetachedFromWindow; both need the presenter set first.
        bus.register(presenter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.unregister(presenter)
    }

    fun setBiometricForcedOn(forced: Boolean) {
        // A false setting does nothing, so the server can lock the switch on but never turns it
        // off.
        if (forced) {
            findViewById<Switch>(R.id.biometric_id_switch).apply {
                isChecked = true
                isEnabled = false
            }
        }
    }

    fun setBiometricsSupported(biometricsSupported: Boolean) {
        // bind the biometric id widgets
        findViewById<TextView>(R.id.biometric_id_text).setText(R.string.require_biometric_id)

        // decide whether or not the user can log in with biometrics
        if (biometricsSupported) {
            // biometrics are supported so we can enable the switch
            findViewById<Switch>(R.id.biometric_id_switch).apply {
                isEnabled = true
            }
            // hide the 'biometric disabled' message
            findViewById<TextView>(R.id.biometric_disabled_message).visibility = View.GONE

            // set the switch value based on the current biometric id setting on the device.
            findViewById<Switch>(R.id.biometric_id_switch).apply {
                // The presenter binds the switch listener before calling this, so a changed value
                // is passed on to onBiometricToggled.
                isChecked = presenter.isBiometricEnabled()
            }
        } else {
            // biometrics are not supported so we must disable the switch
            findViewById<Switch>(R.id.biometric_id_switch).apply {
                // The checked state is left unchanged; the switch is only greyed out.
                isEnabled = false
            }
            // show the 'biometric disabled' message
            findViewById<TextView>(R.id.biometric_disabled_message).visibility = View.VISIBLE
        }
    }

    fun setMyLinksEnabled(appLinksEnabled: Boolean) {
        // The button and its divider are shown or hidden together.
        var visibility = if(appLinksEnabled) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_my_links).visibility = visibility
        findViewById<View>(R.id.my_links_divider).visibility = visibility
    }

    fun setPresenter(morePresenter: IMorePresenter) {
        this.presenter = morePresenter

        // bind the click handlers to the buttons
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            presenter.logout()
        }
        findViewById<Button>(R.id.btn_favourites).setOnClickListener {
            presenter.openFavourites()
        }
        findViewById<Button>(R.id.btn_my_profile).setOnClickListener {
            presenter.openMyProfile()
        }
        findViewById<Button>(R.id.btn_my_links).setOnClickListener {
            presenter.openAppLinks()
        }
        findViewById<Button>(R.id.btn_my_blog).setOnClickListener {
            presenter.openBlog()
        }

        // forward switch changes to the presenter
        findViewById<Switch>(R.id.biometric_id_switch).setOnCheckedChangeListener { _, isChecked ->
            presenter.onBiometricToggled(isChecked)
        }

        // Fills the header right away. If the profile fetch finished before a view was attached,
        // this is the only refresh that shows it; otherwise the presenter calls refreshProfile
        // again once the fetch completes.
        refreshProfile()
    }

    fun scrollProfileToTop() {
        findViewById<ScrollView>(R.id.profile_panel_root).scrollTo(0,0)
    }

    fun refreshProfile() {
        setPersonImage(presenter.getAssetId())
        // The text is set only when the view with this id is found.
        findViewById<TextView>(R.id.personName)?.text = presenter.getFullName()
        findViewById<TextView>(R.id.personJobTitle)?.text = presenter.getJobTitle()
        applyTenantColors()
    }
}
