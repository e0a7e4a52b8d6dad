package com.prirera.interact.timeline

import android.app.Activity
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.shadows.ShadowJobScheduler
import java.time.Duration

/**
 * The device's job scheduler, keeping the work the app enqueues (Robolectric's own drops it) so that
 * [runEnqueuedWork] can hand it to the service's onHandleWork as the system does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        enqueued += job to work
        return super.enqueue(job, work)
    }

    companion object {
        val enqueued = ArrayList<Pair<JobInfo, JobWorkItem>>()
    }
}

/**
 * The device's ResultReceiver: send() hands the result to the receiver's handler (Robolectric's own calls
 * onReceiveResult at once on the sending thread, so a result sent from a worker thread would reach views there).
 */
@Implements(ResultReceiver::class)
class HandlerResultReceiver {
    @RealObject
    private lateinit var real: ResultReceiver

    @Implementation
    fun send(resultCode: Int, resultData: Bundle?) = reflector(Direct::class.java, real).send(resultCode, resultData)

    @ForType(ResultReceiver::class)
    interface Direct {
        @org.robolectric.util.reflector.Direct
        fun send(resultCode: Int, resultData: Bundle?)
    }
}

/** Runs the work items the app enqueued, each on a worker thread in a new instance of its service. */
fun runEnqueuedWork() {
    waitFor { WorkKeepingJobScheduler.enqueued.isNotEmpty() }
    while (WorkKeepingJobScheduler.enqueued.isNotEmpty()) {
        val (job, work) = WorkKeepingJobScheduler.enqueued.removeAt(0)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(job.service.className) as Class<Service>).create().get()
        val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        val worker = Thread { handle.invoke(service, work.intent) }.apply { start() }
        waitFor(20_000) { !worker.isAlive }
    }
}

/** Starts the activity the app asked for last, as the system would, and returns it. */
fun <T : Activity> started(type: Class<T>): T {
    lateinit var intent: Intent
    waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == type.name }
    intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Taps the feed's add-post header and returns the composer it opens. */
fun openComposer(feed: RecyclerView): ComposerPostTextActivity {
    rowWith({ feed }, "New post")
    rows(feed).mapNotNull { it.findViewById<View?>(R.id.widget_timeline_add_post) }.first().performClick()
    return started(ComposerPostTextActivity::class.java)
}

fun textsOf(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
    else -> emptyList()
}

/** Lays the list out tall enough for every row, so each row is bound and shown. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 30000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Waits for a row of [list] showing [text] and returns it. */
fun rowWith(list: () -> RecyclerView?, text: String): View {
    var row: View? = null
    try {
        waitFor { row = list()?.let { l -> rows(l).firstOrNull { r -> textsOf(r).any { text in it } } }; row != null }
    } catch (e: AssertionError) {
        throw AssertionError("no row with \"$text\" in ${list()?.let { l -> rows(l).map { textsOf(it) } }}")
    }
    return row!!
}

fun openTimelineTab(main: MainActivity): RecyclerView {
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
    waitFor { main.findViewById<RecyclerView?>(R.id.extended_timeline_recycler_view) != null }
    return main.findViewById(R.id.extended_timeline_recycler_view)
}

/**
 * Drags a finger down most of the screen, as a user does to swipe a screen away, then lets the screen draw its
 * frames for a second (Robolectric draws none itself; a settling drag moves on as each frame draws).
 */
fun swipeDown(activity: Activity) {
    val screen = activity.window.decorView
    val start = SystemClock.uptimeMillis()
    fun touch(action: Int, y: Float) = screen.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, screen.width / 2f, y, 0))
    touch(MotionEvent.ACTION_DOWN, 20f)
    for (y in 40..screen.height step 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        touch(MotionEvent.ACTION_MOVE, y.toFloat())
    }
    touch(MotionEvent.ACTION_UP, screen.height.toFloat())
    val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
    repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        screen.draw(canvas)
    }
}

/** Types [text] at the cursor, a key at a time, as the keyboard does. */
fun type(edit: android.widget.EditText, text: String) {
    edit.requestFocus()
    edit.setSelection(edit.length())
    text.forEach { edit.text!!.insert(edit.selectionEnd, it.toString()) }
}
