/*
 * Hosts a composer screen for writing a post, comment or reply with text plus attached photos,
 * videos, gallery items or files. It reads a ComposerPostTextState from the intent, which picks
 * the toolbar title and the discard prompt. Permission results start the matching capture or
 * picker through the presenter. Activity results hand the chosen URIs back to the presenter.
 * Leaving with any text, media or documents pending asks for confirmation first.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.composerPostText.presenter.ComposerPostTextPresenter
import com.prirera.interact.composerPostText.viewimpls.ComposerPostTextViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.views.MentionsEditText
import java.io.File

/**
 * Relies on onCreate running its steps in order: the layout must be set before the composer view
 * is added, and the presenter must exist before the toolbar or back handling use it.
 */
class ComposerPostTextActivity : BaseMVPActivity() {
    private lateinit var composerPostTextPresenter: ComposerPostTextPresenter
    private lateinit var composerPostTextViewImpl: ComposerPostTextViewImpl
    private val prefsService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

	/**
	 * Set only by setupToolbar, so confirmExit depends on setupToolbar having run during onCreate.
	 */
	private lateinit var onBackPressedTextNotEmptyMessage: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ensure content view is set
        setContentView(R.layout.activity_empty_with_toolbar)

        // setup view
        initComposerView()

        // setup presenter
        val state = readState(intent)
        // The presenter gets the view attached before it loads the item from the intent, so
        // anything loaded can be shown at once.
        initPresenter(state)

        // setup toolbar
        setupToolbar(state)

        // setup navigation
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { _ -> confirmExit() }

        // populate images
        val imagePath = prefsService.get("app_logo")
        ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_logo), imagePath)
    }

    /**
     * Hides the keyboard before the prompt appears; confirmExit still decides whether the screen
     * actually closes.
     */
    override fun onBackPressed() {
        KeyboardHelper.hideKeyboard(findViewById<LinearLayout>(R.id.root_container));
        confirmExit()
    }

    /**
     * Each request code leads to the presenter action it unlocks: 100 takes a photo, 103 records
     * video, 101 opens the gallery and 102 opens the file picker. If any permission is denied, a
     * message is shown and nothing starts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
	    when (requestCode) {
		    100 -> {
			    if (PermissionsHelper.allGranted(grantResults)) {
					composerPostTextPresenter.takePhoto(this)
			    } else {
				    PopupHelper.showMessage(this, resources.getString(R.string.dialog_add_timeline_post_on_reject_camera_permissions))
			    }
		    }

		    103 -> {
			    if (PermissionsHelper.allGranted(grantResults)) {
				    composerPostTextPresenter.recordVideo(this)
			    } else {
				    PopupHelper.showMessage(this, resources.getString(R.string.dialog_add_timeline_post_on_reject_video_permissions))
			    }
		    }

		    101 -> {
			    if (PermissionsHelper.allGranted(grantResults)) {
				    composerPostTextPresenter.openGallery()
			    } else {
				    PopupHelper.showMessage(this, resources.getString(R.string.dialog_add_timeline_post_on_reject_attachment_permissions))
			    }
		    }

		    102 -> {
			    if (PermissionsHelper.allGranted(grantResults)) {
				    composerPostTextPresenter.openFilePicker(this);
			    } else {
				    PopupHelper.showMessage(this, resources.getString(R.string.dialog_add_timeline_post_on_reject_attachment_permissions));
			    }
		    }
	    }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results that arrive while finishing are ignored, but mediaUri is
        // still cleared below.
        if(resultCode == Activity.RESULT_OK && !isFinishing){
			when (requestCode) {
				// The camera and video flows write to the presenter's mediaUri, which must still
				// be set from the launch; without it, nothing is added.
				100 -> {
					if(composerPostTextPresenter.mediaUri != null){
						composerPostTextPresenter.addUri(composerPostTextPresenter.mediaUri!!)
					}
				}

				103 -> {
					if(composerPostTextPresenter.mediaUri != null){
						composerPostTextPresenter.addUri(composerPostTextPresenter.mediaUri!!)
					}
				}

				// Sources are checked in a fixed order: Gallery file paths first, then a single
				// data URI, then clipData. If both data and clipData are present, only the single
				// URI is added.
				101, 102 -> {
					val uri = data?.data
					val itemCount = data?.clipData?.itemCount

					// when "Gallery" is used then ArrayList<String> (which are file paths) are returned in intent object
					val strings : ArrayList<String>? = data?.getStringArrayListExtra(Gallery.resultPathsKey())

					if(strings != null){
						// create new list of "Uri" objects from paths are returned by intent
						val data = strings.map { s -> Uri.fromFile(File(s)) }

						val list : ArrayList<Uri> = ArrayList(data);

						composerPostTextPresenter.addUris(list)
						// the media uri is left as it is for these results
						return
					} else {
						if(uri != null){
							// This return, like the one above, skips the mediaUri reset at the end
							// of the method.
							composerPostTextPresenter.addUris(arrayListOf(uri))
							return
						} else {
							if(itemCount != null){
								// clip data will be set when multiple selection options are
								// set in file chooser intent
								val list = ArrayList<Uri>()
								val clipData = data?.clipData
								if(clipData != null){
									// Copies every selected item, for example indices 0, 1 and 2
									// when itemCount is 3. If clipData is null despite a count, an
									// empty list is still passed on.
									for(i in 0 until itemCount){
										val item = clipData.getItemAt(i)
										list.add(item.uri)
									}
								} else {
									Log.w("ComposerPostTextActivity","intent clipData was null in onActivityResult")
								}
								composerPostTextPresenter.addUris(list)
							}
						}
					}
				}
			}
        }
	    // Cleared after every result, so a stale capture URI cannot be added again by a later
	    // result.
	    composerPostTextPresenter.mediaUri = null
    }

    /**
     * Any one of text, media or documents being non-empty triggers the yes/no dialog. For example,
     * empty text with one media file still asks. Confirming calls the base onBackPressed, which
     * skips this class's keyboard handling.
     */
    private fun confirmExit() {
        val editText = composerPostTextViewImpl.findViewById<MentionsEditText>(R.id.post_timeline_text)
        val currentText = editText.getFullText()
        val hasText = currentText.isNotEmpty()
        val mediaList = composerPostTextPresenter.mediaFiles
        val hasMedia = mediaList.isNotEmpty()
        val awaitingUploadList = composerPostTextPresenter.documentFiles
        val hasDocuments = awaitingUploadList.isNotEmpty()

        if(hasText || hasMedia || hasDocuments){
            PopupHelper.showMessageYesNo(this, onBackPressedTextNotEmptyMessage) { -> super.onBackPressed() }
        } else {
	        super.onBackPressed()
        }
    }

    private fun initComposerView(){
        // Will set view, and private field ref at <composerPostTextViewImpl>
        composerPostTextViewImpl = ComposerPostTextViewImpl(this, null)

        // Add view to layout container
        val container = findViewById<LinearLayout>(R.id.root_container)
        container.addView(composerPostTextViewImpl)
    }

    private fun initPresenter(state: ComposerPostTextState){
        composerPostTextPresenter = ComposerPostTextPresenter(this, state)
        composerPostTextPresenter.attachView(composerPostTextViewImpl)
        composerPostTextPresenter.loadItemFromIntent()
    }

    private fun setupToolbar(state: ComposerPostTextState){
        val bar = findViewById<Toolbar>(R.id.toolbar)

        when(state){
	        ComposerPostTextState.TimelinePost -> {
	            setupToolbarTitle(bar, R.string.add_post)
		        onBackPressedTextNotEmptyMessage = resources.getString(R.string.dialog_add_timeline_post_on_back)
	        }

	        ComposerPostTextState.TimelineComment -> {
	            setupToolbarTitle(bar, R.string.reply)
		        onBackPressedTextNotEmptyMessage = resources.getString(R.string.dialog_add_comment_on_back)
	        }

	        ComposerPostTextState.BlogPostComment -> {
	            setupToolbar(bar, "Add Blog Post Comment")
		        onBackPressedTextNotEmptyMessage = resources.getString(R.string.dialog_add_timeline_post_on_back)
	        }

	        ComposerPostTextState.BlogPostReplyToComment -> {
	            setupToolbar(bar, "Add Blog Post Comment Reply")
		        onBackPressedTextNotEmptyMessage = resources.getString(R.string.dialog_add_timeline_post_on_back)
	        }
        }
    }

    /**
     * A missing extra falls back to TimelinePost. valueOf throws for any name that is not a
     * ComposerPostTextState constant, e.g. "TimelineComment" works but "comment" does not.
     */
    private fun readState(intent: Intent): ComposerPostTextState {
	    val id = intent.getStringExtra("UI_state")
	    return if(id == null) ComposerPostTextState.TimelinePost else ComposerPostTextState.valueOf(id)
    }

}
