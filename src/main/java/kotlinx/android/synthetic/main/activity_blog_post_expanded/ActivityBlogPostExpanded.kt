// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_blog_post_expanded.xml
package kotlinx.android.synthetic.main.activity_blog_post_expanded

/**
 * Each property here runs findViewById on the receiving view every time it is read, so nothing is
 * cached. The search covers only that view and its descendants, so it must be read on the inflated
 * activity_blog_post_expanded root or a view containing it. If the id is not found, Kotlin's null
 * check on the platform result throws instead of returning null.
 */
val android.view.View.blog_body_web_view: android.webkit.WebView get() = findViewById(com.prirera.interact.R.id.blog_body_web_view)
val android.view.View.authorIcon: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.authorIcon)
val android.view.View.author_job_role: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.author_job_role)
val android.view.View.authorName: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.authorName)
val android.view.View.post_image: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.post_image)
val android.view.View.post_summary: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.post_summary)
val android.view.View.post_title: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.post_title)
val android.view.View.progressBar: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.progressBar)
val android.view.View.timeAgo: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.timeAgo)
/**
 * Typed as MaterialButton, so the view with id button_like must be that class or a subclass, or
 * the read fails with a ClassCastException.
 */
val android.view.View.button_like: com.google.android.material.button.MaterialButton get() = findViewById(com.prirera.interact.R.id.button_like)
val android.view.View.like_and_comment_buttons_view: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.like_and_comment_buttons_view)
val android.view.View.more_options: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.more_options)
val android.view.View.likesAndComments: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.likesAndComments)
val android.view.View.blog_comments: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.prirera.interact.R.id.blog_comments)
