package com.prirera.interact.main

import com.prirera.interact.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opens() {
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}
