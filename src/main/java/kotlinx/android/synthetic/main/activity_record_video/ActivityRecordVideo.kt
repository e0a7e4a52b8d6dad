// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_record_video.xml
package kotlinx.android.synthetic.main.activity_record_video

/**
 * Activity receiver: each read searches the activity's window again, and it resolves only after
 * the activity has set a content view holding this layout's views; a missing id throws rather than
 * giving null.
 */
val android.app.Activity.maxFileSizeTextView: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.maxFileSizeTextView)
val android.app.Activity.recordStopButton: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.recordStopButton)
val android.app.Activity.switchCameraButton: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.switchCameraButton)
val android.app.Activity.flashButton: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.flashButton)
val android.app.Activity.cancelButton: android.widget.Button get() = findViewById(com.prirera.interact.R.id.cancelButton)
val android.app.Activity.redoButton: android.widget.Button get() = findViewById(com.prirera.interact.R.id.redoButton)
val android.app.Activity.useButton: android.widget.Button get() = findViewById(com.prirera.interact.R.id.useButton)
/**
 * recordVideoTextureView and playbackTextureView are separate views with separate ids, so the
 * property name alone decides which one a caller gets.
 */
val android.app.Activity.recordVideoTextureView: android.view.TextureView get() = findViewById(com.prirera.interact.R.id.recordVideoTextureView)
val android.app.Activity.playbackTextureView: android.view.TextureView get() = findViewById(com.prirera.interact.R.id.playbackTextureView)
/**
 * sizeProgress has its own id, apart from the R.id.progressBar used by other layouts' progressBar
 * accessors, so it is found only where this layout's views are.
 */
val android.app.Activity.sizeProgress: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.sizeProgress)
val android.app.Activity.currentSize: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.currentSize)
val android.app.Activity.camera_view: android.widget.FrameLayout get() = findViewById(com.prirera.interact.R.id.camera_view)
val android.app.Activity.bottomUIbackground: android.view.View get() = findViewById(com.prirera.interact.R.id.bottomUIbackground)
