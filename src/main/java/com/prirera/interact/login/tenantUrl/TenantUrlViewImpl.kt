/*
 * Custom layout for the tenant URL form that draws the presenter's state and forwards user input
 * to it. The child views exist only after the form layout is put into scene_root, either at once
 * or through a delayed scene transition. initViews then finds those views, wires the listeners and
 * draws the first state. After that the presenter drives redraws through updateState, which only
 * reads its flags. A layout listener, added on start and removed on stop, keeps the scroll view
 * centred.
 */
package com.prirera.interact.login.tenantUrl

import android.content.Context
import android.transition.Scene
import android.transition.TransitionInflater
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.onTextChanged
import com.prirera.interact.extensions.onTransitionStart
import com.prirera.interact.helpers.CustomProgressBar
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.login.ILoginMvpView
import com.prirera.interact.views.CustomEditText

class TenantUrlViewImpl constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), CustomEditText.IEditViewListener, ILoginMvpView, ITenantUrlView {
    // Fields
    private val splashDelay: Long = 250
    private var urlEditText: CustomEditText? = null
    /**
     * These lateinit views are assigned in initViews and read by updateState and the scroll
     * listener, so neither may run before initViews.
     */
    private lateinit var progressBar: CustomProgressBar
    private lateinit var btnNext: Button
    private lateinit var versionText: TextView
    private lateinit var helpText: TextView
    private lateinit var svContent: ConstraintLayout
    /**
     * This is non-null only while registered on the root view's observer. The null check in attach
     * stops a second registration when both onStart and initViews attach.
     */
    private var scrollListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var presenter: ITenantUrlPresenter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_tenant_url_root, this)

        // If no tenant URL is configured or stored, the form animates in after splashDelay
        // (250 ms). Otherwise it is inflated directly with no animation.
        if (ServiceLocator.Instance.require(ITenantInformationService::class.java).isTenantUrlMissing) {
            showWithSplashDelay()
        } else {
            inflateWithoutSplash()
        }
    }

    private fun inflateWithoutSplash() {
        // scene_root is cleared first so the form replaces its current children instead of being
        // added next to them.
        findViewById<RelativeLayout>(R.id.scene_root).removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.activity_tenant_url, findViewById(R.id.scene_root))
        initViews()
    }

    private fun showWithSplashDelay() {
        this.postDelayed({
            val sceneRoot: ViewGroup = findViewById<ViewGroup>(R.id.scene_root)
            val scene: Scene = Scene.getSceneForLayout(sceneRoot, R.layout.activity_tenant_url, context)
            val sets = TransitionInflater.from(context).inflateTransition(R.transition.change_position_transform)
            // initViews runs when the transition starts, after the scene has been entered, so the
            // form's views can be found.
            sets.onTransitionStart {
                initViews()
            }
            TransitionManager.go(scene, sets)
        }, splashDelay)
    }

    private fun attachScrollListener() {
        if (findViewById<ScrollView>(R.id.scrollview) != null && scrollListener == null) {
            // The listener is registered on the root view's observer, so it fires on every layout
            // pass in the window.
            scrollListener = ViewTreeObserver.OnGlobalLayoutListener {
                // A zero-delay post runs the scroll after the current layout pass. Example:
                // content 1200 px tall in an 800 px scroll view gives y = (1200 - 800) / 2 = 200.
                findViewById<ScrollView>(R.id.scrollview).postDelayed( {
                    findViewById<ScrollView>(R.id.scrollview).smoothScrollTo(
                        0,
                        (svContent.height - findViewById<ScrollView>(R.id.scrollview).height) / 2
                    )
                }, 0)
            }
            findViewById<ScrollView>(R.id.scrollview).rootView.viewTreeObserver.addOnGlobalLayoutListener(
                scrollListener
            )
        }
    }

    private fun detachScrollListener() {
        if (findViewById<ScrollView>(R.id.scrollview) != null && scrollListener != null) {
            findViewById<ScrollView>(R.id.scrollview)?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(
                scrollListener
            )
            // Cleared so a later onStart can register a fresh listener.
            scrollListener = null
        }
    }

    /**
     * Focus mode hides the help text, version label and logo in updateState, and back leaves focus
     * mode.
     */
    override fun onTapWhileKeyboardHidden() {
        presenter?.setFocused(true)
    }

    override fun onBackPressed() {
        presenter?.setFocused(false)
    }

    override fun onStart() {
        attachScrollListener()
    }

    override fun onStop() {
        detachScrollListener()
    }

    /**
     * The edit text may not exist yet when the presenter is set, so initViews binds the URL again
     * after it finds the view.
     */
    fun setPresenter(presenter: ITenantUrlPresenter) {
        this.presenter = presenter
        bindUrlText()
    }

    private fun initViews() {
        svContent = findViewById(R.id.svContent)
        helpText = findViewById(R.id.helpText)
        versionText = findViewById(R.id.versionText)
        val scrollView: ScrollView = findViewById(R.id.scrollview)
        urlEditText = findViewById(R.id.tenantEditText)
        btnNext = findViewById(R.id.btnNext)
        progressBar = findViewById(R.id.progressBar)
        bindListeners()
        // Each text change goes to the presenter, which recomputes isValid and calls back into
        // updateState.
        urlEditText?.onTextChanged {
            presenter?.onUrlTextChanged(it)
        }
        versionText.text = DeviceHelper.getAppVersionLabel()
        bindUrlText()
        attachScrollListener()
        updateState()
    }

    private fun bindUrlText() {
        urlEditText?.setText(presenter?.url)
    }

    private fun bindListeners() {
        btnNext.setOnClickListener {
            presenter?.submit()
        }
        urlEditText?.setListener(this)
        urlEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            var handled = false
            // The keyboard's next action submits only while the Next button would be enabled.
            // Otherwise false lets the editor handle the action itself.
            if (presenter!!.isValid) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    presenter!!.submit()
                    handled = true
                }
            }
            return@OnEditorActionListener handled
        })

    }

    override fun updateState() {
        presenter?.also {
            progressBar.visibility = if(it.isLoading) View.VISIBLE else View.GONE
            btnNext.isEnabled = it.isValid
            helpText.visibility = if(it.isFocused) View.GONE else View.VISIBLE
            versionText.visibility = if(it.isFocused) View.GONE else View.VISIBLE
            // The logo is looked up on every call and may be missing from the layout, so the
            // lookup is nullable.
            findViewById<ImageView>(R.id.branding_login_logo)?.apply {
                this.visibility = if(it.isFocused) View.GONE else View.VISIBLE
            }
        }
    }
}
