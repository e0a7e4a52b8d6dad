package com.prirera.interact.main

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun tabsSwitchPageAndTitle() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val tabs = listOf(R.id.action_address_book to 2, R.id.action_notifications to 3, R.id.action_search to 4,
            R.id.action_timeline to 1, R.id.action_home to 0)
        for ((action, index) in tabs) {
            nav.findViewById<View>(action).performClick()
            waitFor { pager.currentItem == index }
            assertEquals(main.getString(MainActivity.getTabTitleForIndex(index)), (main as AppCompatActivity).supportActionBar!!.title)
        }
    }
}
