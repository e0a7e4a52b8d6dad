package com.prirera.interact

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.TenantUrlActivity
import com.prirera.interact.interfaces.IAuthenticationService

/**
 * Signs in as a user does: the app starts from its launcher, the tenant address of the server stand-in is typed,
 * the password login is chosen where the tenant offers options, the credentials are typed and submitted. Returns
 * the MainActivity in front once the login has finished.
 */
fun signIn(username: String = "alice", password: String = "alice-pass"): MainActivity =
    Screens().launch().signIn(username, password)

/** Taps the view as a user can: only when it is shown and enabled. */
fun View.tap() {
    check(isShown && isEnabled) { "${resources.getResourceEntryName(id)} is not shown or not enabled" }
    performClick()
}

/** Taps the toolbar's navigation button (the drawer or up button) as a user does. */
fun Toolbar.tapNavigation() {
    checkNotNull(navigationIcon) { "the toolbar shows no navigation button" }
    (0 until childCount).map { getChildAt(it) }.first { it is ImageButton && it.drawable === navigationIcon }.tap()
}

/**
 * The app's screens as a device shows them: each activity the app starts is created and brought to the front
 * (the one behind pauses and stops), CLEAR_TOP/SINGLE_TOP intents go back to the activity already open, and a
 * finished activity goes away, bringing back the one behind it. Each wait gives the app up to a minute (the machine
 * may be busy) and ends as soon as the screen is there.
 */
class Screens {
    private val shown = ArrayList<ActivityController<out Activity>>()

    /** Intents for activities outside the app (browser, mail...) the app has started. */
    val external = ArrayList<Intent>()

    val front: Activity? get() = shown.lastOrNull()?.get()

    fun launch(): Screens {
        TestServer.server
        deliverRetrofitResultsOnMainThread()
        val app = RuntimeEnvironment.getApplication()
        // A device always has an ANDROID_ID (the app derives its database key from it); Robolectric's settings hold none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2c8e41a9b07d36")
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return this
    }

    /** [signIn] on these screens, to go on following them after. */
    fun signIn(username: String = "alice", password: String = "alice-pass"): MainActivity {
        enterTenant()
        submitCredentials(username, password)
        return next(MainActivity::class.java) { ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
    }

    /** Chooses the password login where the tenant offers options, types the credentials and submits them. */
    fun submitCredentials(username: String, password: String) {
        val login = next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
        if (login is LoginOptionsActivity) login.findViewById<View>(R.id.loginoptions_localLogin).tap()
        next(LocalLoginActivity::class.java).apply {
            findViewById<EditText>(R.id.usernameEditText).setText(username)
            findViewById<EditText>(R.id.passwordEditText).setText(password)
            findViewById<View>(R.id.localogin_btnNext).tap()
        }
    }

    /** The user leaves the app (home button) and comes back to it. */
    fun leaveAndReturn() {
        shown.last().pause().stop()
        shown.last().restart().resume()
    }

    /** Types the server stand-in's address on the tenant screen and submits it. */
    fun enterTenant(address: String = TestServer.server.tenant()) {
        next(TenantUrlActivity::class.java) { it.findViewById<EditText>(R.id.tenantEditText) != null }.apply {
            findViewById<EditText>(R.id.tenantEditText).setText(address)
            findViewById<View>(R.id.btnNext).tap()
        }
    }

    /**
     * Runs the app until an activity of [type] is in front and [ready] holds; returns it. The device's clock moves on
     * meanwhile, so what the screens post with a delay (animations, splash pauses) happens.
     */
    fun <T : Activity> next(type: Class<T>, ready: (T) -> Boolean = { true }): T {
        try {
            waitFor(60_000) { follow(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); follow(); type.isInstance(front) && ready(type.cast(front)!!) }
        } catch (e: AssertionError) {
            throw AssertionError("waiting for ${type.simpleName}: ${front?.javaClass?.simpleName} in front; " +
                "last requests ${TestServer.server.requestLog().takeLast(4)}", e)
        }
        return type.cast(front)!!
    }

    /** Opens [intent] as the system would when the user follows it from elsewhere (a link, a notification). */
    fun open(intent: Intent) {
        start(intent)
        waitFor { follow(); true }
    }

    private fun follow() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // Robolectric hands the started intents back last first: they are started in the order the app sent them.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            if (started.isNotEmpty()) {
                started.forEach { start(it) }
                continue
            }
            val gone = shown.filter { it.get().isFinishing }
            if (gone.isEmpty()) return
            val front = shown.last()
            gone.filter { it != front }.forEach { close(it, running = false) }
            if (front in gone) {
                // As on a device: the finishing activity pauses, the one behind comes back, then the finished one stops.
                front.pause()
                shown.remove(front)
                shown.lastOrNull()?.restart()?.resume()
                front.stop().destroy()
            }
        }
    }

    private fun close(controller: ActivityController<out Activity>, running: Boolean) {
        if (!controller.get().isFinishing) controller.get().finish()
        if (running) controller.pause().stop()
        controller.destroy()
        shown.remove(controller)
    }

    private fun start(intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
        val component = intent.component ?: intent.resolveActivity(app.packageManager)
        if (component == null || component.packageName != app.packageName) {
            external += intent
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        val singleTask = app.packageManager.getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        val open = shown.lastOrNull { it.get().javaClass == type }
        if (open != null && (singleTask || intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)) {
            var running = true
            while (shown.last() != open) close(shown.last(), running).also { running = false }
            if (singleTask || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
                if (running) open.pause().newIntent(intent).resume() else open.newIntent(intent).restart().resume()
                return
            }
            close(open, running)
        }
        val previous = shown.lastOrNull()
        previous?.pause()
        shown += Robolectric.buildActivity(type, intent.setComponent(component)).setup()
        previous?.stop()
    }
}
