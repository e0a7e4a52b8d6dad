/*
 * Checks PagingManager against a fake callback that records each fetchPage as (start, count,
 * version) and keeps the last list handed to display. The paging test walks through a first page,
 * a scroll that asks for the next page once, a short page, and a refresh whose first page replaces
 * what was shown. The headings test runs ListHelper.computeHeadings on posts set on fixed UTC
 * days.
 */
package com.prirera.interact.timeline

import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.timeline.extendedTimeline.helpers.ListHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PagingAndHeadingsTest {
    private class Feed : PagingManager.IPagingCallback<String> {
        val requests = ArrayList<Triple<Int, Int, Int>>()
        var shown: List<String?> = emptyList()
        override fun fetchPage(paging: PagingManager<String>, start: Int, count: Int, version: Int) { requests += Triple(start, count, version) }
        override fun display(items: List<String?>) { shown = items }
    }

    @Test
    fun pagesLoadAsTheListScrollsAndAShortPageEndsIt() {
        val feed = Feed()
        val paging = PagingManager(feed, 20)
        paging.loadFirstPage()
        assertEquals(listOf(Triple(0, 20, 0)), feed.requests)
        // Arrives with start 0 and version 0, the start and version that loadFirstPage asked for.
        paging.onPageLoaded(List(20) { "a$it" }, 0, -1, 0)
        assertEquals("a19", feed.shown[19])

        // scrolling near the end asks for the next page, once
        paging.loadRange(10, 30)
        paging.loadRange(12, 32)
        assertEquals(listOf(Triple(0, 20, 0), Triple(20, 20, 0)), feed.requests)
        paging.onPageLoaded(List(7) { "b$it" }, 20, -1, 0)
        // Seven items arrive where twenty were asked for: 20 + 7 gives 27 shown, and this short
        // page ends the list.
        assertEquals(27, feed.shown.size)
        assertEquals("b6", feed.shown.last())

        // a refresh replaces the pages when its first page arrives; answers of the old version are dropped
        paging.refresh()
        paging.onPageLoaded(List(3) { "c$it" }, 0, -1, 1)
        // This answer still carries version 0 after the refresh moved to version 1, so it is
        // dropped and only the three new items stay.
        paging.onPageLoaded(List(20) { "old$it" }, 20, -1, 0)
        assertEquals(listOf("c0", "c1", "c2"), feed.shown)
    }

    @Test
    fun headingsGoBeforeTheFirstPostOfTodayYesterdayAndEarlier() {
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        fun post(date: String) = TimelineItem().apply { dateTimeOccurred = date }
        val now = utc.parse("2024-06-06T12:00:00")!!
        val items = listOf(post("2024-06-06T11:00:00"), post("2024-06-06T08:00:00"), post("2024-06-05T12:00:00"), post("2024-06-01T12:00:00"))

        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")) // the day boundaries of the test data
        val headings = try { ListHelper().computeHeadings(items, now) } finally { TimeZone.setDefault(zone) }
        // The expected indexes count the headings as rows: today at 0 before the two 6 June posts
        // at 1 and 2, yesterday at 3 before the 5 June post at 4, and earlier at 5 before the 1
        // June post at 6.
        assertEquals(listOf(0, 3, 5), listOf(headings.todayIndex, headings.yesterdayIndex, headings.earlierIndex))
    }
}
