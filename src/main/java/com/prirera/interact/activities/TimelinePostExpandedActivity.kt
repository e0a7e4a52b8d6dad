/*
 * Shows one timeline post, passed in as JSON under the "POST_ITEM" intent extra, with a view
 * implementation and a presenter inside a layout that has a toolbar. onCreate sets the layout, and
 * initFromIntent then parses the item, builds the view and then the presenter. The view must exist
 * first because setupPresenter registers the presenter with the bus, hands it the item and
 * attaches the view. The options menu entry is shown only to the post's author, and choosing it
 * asks the presenter for post options. A permission result with request code 101 resumes opening a
 * pending attachment with the same result receiver the presenter uses.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.timeline.postExpanded.presenter.TimelinePostExpandedPresenter
import com.prirera.interact.timeline.postExpanded.viewimpls.TimelinePostExpandedViewImpl

class TimelinePostExpandedActivity : BaseMVPActivity() {
    private lateinit var viewImpl: TimelinePostExpandedViewImpl
    private lateinit var presenter: TimelinePostExpandedPresenter
    private lateinit var resultReceiver: IDownloadResultReceiver
    private lateinit var item: TimelineItem
    private val sharedPreferencesService =
        ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
    /**
     * Stays null until onCreateOptionsMenu runs; updateOptionsVisibility returns early while it is
     * null.
     */
    private var optionsMenuItem: MenuItem? = null
    private var appIconMenuItem: MenuItem? = null

    companion object {}

    private fun setupPresenter() {
        resultReceiver = TimelineAttachmentsHelper.DownloadResultReceiver(this)
        presenter = TimelinePostExpandedPresenter(this, resultReceiver)
        presenter.registerWithBus()
        presenter.updateItem(item)
        presenter.attachView(viewImpl)
    }

    private fun updateOptionsVisibility() {
        if (optionsMenuItem == null) {
            return
        }

        val personService = ServiceLocator.Instance.require(IPersonService::class.java)
        val person = personService.getCurrentPerson()
        // The entry is visible only when the ids are equal; with no current person the left side
        // is null, which matches only a null actorId.
        optionsMenuItem?.isVisible = person?.id == item.actorId

        // The presenter learns the current person's id only when a person exists; otherwise it
        // keeps whatever it had before.
        person?.let {
            presenter.setCurrentPersonId(it.id)
        }
    }

    private fun loadItem(data: String?): TimelineItem? {
        return AssetsHelper.fromJson(data, TimelineItem::class.java)
    }

    private fun setupViewImpl() {
        viewImpl = TimelinePostExpandedViewImpl(this)

        val viewContainer = findViewById<LinearLayout>(R.id.root_container)
        viewContainer.addView(
            viewImpl, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    private fun initFromIntent() {
        val data = intent.getStringExtra("POST_ITEM")
        // A missing or blank extra closes the activity before item, viewImpl or presenter are set,
        // which is why onDestroy checks whether presenter is initialized.
        if (StringHelper.isBlank(data)) {
            finish()
            return
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbarTitle(toolbar, R.string.timeline_post_title)

        // Throws if the JSON parses to null, because the lateinit item cannot hold null.
        item = loadItem(data)!!
        setupViewImpl()
        setupPresenter()
        // The configuration is applied once at startup; later changes reach the view through
        // onConfigurationChanged.
        viewImpl.applyConfiguration(applicationContext.resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewImpl.applyConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)
        initFromIntent()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The shared app bar menu is inflated before the post menu, and its icon's action view
        // gets the logo stored under "app_logo".
        menuInflater.inflate(R.menu.appbar, menu)

        appIconMenuItem = menu?.findItem(R.id.menu_app_icon_item)
        val imageView = appIconMenuItem?.actionView as ImageView?
        ImageHelper.loadIntoView(
            imageView,
            sharedPreferencesService.get("app_logo")
        )

        menuInflater.inflate(R.menu.activity_timeline_post_expanded, menu)
        optionsMenuItem = menu?.findItem(R.id.action_options);
        // The entry is hidden by default and revealed only by the ownership check below.
        optionsMenuItem?.isVisible = false
        updateOptionsVisibility()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // After an early finish(), onDestroy can run without a presenter, and reading an unset
        // lateinit would throw.
        if (::presenter.isInitialized) {
            presenter.unregisterFromBus()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_options -> {
                presenter.showPostOptions()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 101 is handled; other codes go only to the superclass.
        if (requestCode == 101) {
            if (PermissionsHelper.allGranted(grantResults)) {
                val item = TimelineAttachmentsHelper.pendingFile
                item?.let {
                    // The pending file is cleared before it is opened, so a later grant cannot
                    // open the same file again.
                    TimelineAttachmentsHelper.pendingFile = null
                    TimelineAttachmentsHelper.openAttachment(this, it, resultReceiver)
                }
            } else {
                // The denial message is skipped while the activity is finishing.
                if (!isFinishing) {
                    PopupHelper.showMessage(
                        this,
                        resources.getString(R.string.allow_permissions_for_file_download)
                    )
                }
            }
        }
    }
}
