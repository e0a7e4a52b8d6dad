/*
 * Unit checks for two rules. UrlHelper.resolveSectionType maps each url to a section type,
 * compared by the simple name of the result's class. A MenuAdapter over a menu parsed with Gson
 * shows only expanded branches, and collapsing a parent hides its whole subtree. The menu test
 * builds and lays out a bare RecyclerView itself and reads its rows through texts.
 */
package com.prirera.interact.main

import com.google.gson.Gson
import com.prirera.interact.helpers.UrlHelper
import com.prirera.interact.topMenu.MenuAdapter
import com.prirera.interact.topMenu.TopMenu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NavigationRulesTest {
    @Test
    fun firstMatchingUrlPatternDecidesTheSectionType() {
        // Similar urls are paired to pin down which rule applies. A person path with section=blog
        // is a personal blog, and a post path is not the blog list. Admin words inside a search
        // query or a mail address do not make the url unsupported.
        val cases = mapOf(
            "/person/5" to "SectionTypePersonProfile",
            "/person/5?section=blog" to "SectionTypePersonalBlogs",
            "/Interact/Pages/Modules/Directory/Entry.aspx?person=5" to "SectionTypePersonProfile",
            "/interact/pages/modules/directory/teams" to "SectionTypeUnsupported",
            "/Interact/Pages/Modules/Directory/Search.aspx" to "SectionTypeTabSwap",
            "/blog/post/7" to "SectionTypeBlogPost",
            "/blog/7" to "SectionTypeAllBlogs",
            "https://example.org/Interact/Pages/Section/SubFullOne.aspx?Section=20" to "SectionTypeCategory",
            "/search?q=admin" to "SectionTypeSearch",
            "/Interact/Pages/Admin/Default.aspx" to "SectionTypeUnsupported",
            "mailto:a@example.org" to "SectionTypeEmail",
            "mailto:admin@example.org" to "SectionTypeEmail",
            "tel:+4420" to "SectionTypeTelephone",
            "https://example.org/Interact/Pages/Content/Document.aspx?id=1" to "SectionTypeWebView")
        for ((url, type) in cases) assertEquals(url, type, UrlHelper.resolveSectionType(url).javaClass.simpleName)
    }

    @Test
    fun collapsingAMenuItemCollapsesItsSubtree() {
        val json = """{"Sections":[{"Title":"A","MenuType":"ContentArea","ChildItems":[{"Title":"A1","IsChild":true,"MenuType":"ContentArea",
            "ChildItems":[{"Title":"A1a","IsChild":true,"MenuType":"ContentArea"}]}]},{"Title":"B","MenuType":"Link"}]}"""
        val items = Gson().fromJson(json, TopMenu::class.java).sections!!
        val list = androidx.recyclerview.widget.RecyclerView(RuntimeEnvironment.getApplication())
        list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(list.context)
        // With no item animator, rows added or removed by a click appear or vanish at the next
        // layout.
        list.itemAnimator = null
        val adapter = MenuAdapter(items, list.context)
        list.adapter = adapter
        fun shown(): List<String> = texts(list)
        // shown runs first, so the list is laid out and its children are bound before one is
        // picked by its title.
        fun click(title: String) = shown().let { (0 until list.childCount).map { list.getChildAt(it) }.first { title in texts(it) }.performClick() }
        assertEquals(listOf("A", "B"), shown())
        click("A"); click("A1")
        assertEquals(listOf("A", "A1", "A1a", "B"), shown())
        click("A")
        assertEquals(listOf("A", "B"), shown())
        click("A")
        // Expanding A again shows A1 collapsed, because A1's expansion was not kept when A
        // collapsed.
        assertEquals(listOf("A", "A1", "B"), shown())
        adapter.rebuildVisibleItems()
        // After rebuildVisibleItems only the top-level items show, even though A was expanded.
        assertEquals(listOf("A", "B"), shown())
    }
}
