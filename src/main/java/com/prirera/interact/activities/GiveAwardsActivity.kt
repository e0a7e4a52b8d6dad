/*
 * Builds the award-giving screen. onCreate shows an empty toolbar and loads the logo URL stored
 * under app_logo into it. It then creates the view, and after that the presenter, which loads
 * reward statistics. setupView must run before setupPresenter, because the presenter attaches the
 * lateinit view field, and reading it unset would throw. Pressing back hides the keyboard and asks
 * for confirmation before leaving if a reason has been typed.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.awards.GiveAwardsPresenter
import com.prirera.interact.awards.GiveAwardsViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.ISharedPreferencesService

class GiveAwardsActivity : BaseMVPActivity() {

    private val prefs: ISharedPreferencesService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
    private lateinit var giveAwardsPresenter : GiveAwardsPresenter
    private lateinit var giveAwardsViewImpl: GiveAwardsViewImpl


    /**
     * Attaches the view before calling loadRewardsStats, so the presenter already has its view
     * when the load starts.
     */
    private fun setupPresenter() {
        giveAwardsPresenter = GiveAwardsPresenter(this)
        giveAwardsPresenter.attachView(giveAwardsViewImpl)
        giveAwardsPresenter.loadRewardsStats()
    }

    private fun setupView() {

        // Created with no attribute set and added into root_container from
        // activity_empty_with_toolbar.
        giveAwardsViewImpl = GiveAwardsViewImpl(this, null)
        val layout = findViewById<LinearLayout>(R.id.root_container)
        layout.addView(giveAwardsViewImpl)

    }

    /**
     * A null or empty name falls back to the generic awards string. Otherwise the name plus
     * optional_s fills give_awards_title, for example "Badge" followed by the optional_s text.
     */
    fun setToolbarTitle(awardName: String?){
        if (awardName.isNullOrEmpty()){
            setupToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.give_awards_title, getString(R.string.awards)))
        } else {
            setupToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.give_awards_title,awardName + getString(R.string.optional_s)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar)
        // Starts with a blank title; setToolbarTitle replaces it later.
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), "")
        val logoUrl = prefs.get("app_logo")
        ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_logo),logoUrl)
        setupView()
        setupPresenter()
    }

    override fun onBackPressed() {

        // The keyboard is hidden in both branches, even if the dialog then keeps the user on the
        // screen.
        KeyboardHelper.hideKeyboard(findViewById<LinearLayout>(R.id.root_container))
        // Empty reason text leaves at once. Any typed reason opens a yes/no dialog whose action
        // lambda performs the real back navigation.
        if (giveAwardsViewImpl.findViewById<EditText>(R.id.text_reason_for_award).text.isNullOrEmpty()){
            super.onBackPressed()
        }else{
            val message = resources.getString(R.string.dialog_add_on_back_awards)
            PopupHelper.showMessageYesNo(this, message) { super.onBackPressed() }
        }

    }

    companion object

}
