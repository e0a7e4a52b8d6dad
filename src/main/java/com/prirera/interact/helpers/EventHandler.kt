/*
 * Turns navigation requests for timeline posts, mentions, widget items, blog posts, content items,
 * profiles and menu entries into either explicit activity intents or URL-based sections. Most URL
 * paths go through navigateToUrl, which asks UrlHelper for a section type, gives it a title and,
 * for web views, a completion callback, then performs it. When no context is passed,
 * resolveContext supplies the current activity, or the application context if there is none. Both
 * menu handlers post MenuItemSelectedEvent on the shared bus after dispatching, and mandatory-read
 * content items can post ContentItemViewedEvent.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.content.Intent
import android.util.Log

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.BlogsListingPageActivity
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.activities.PersonProfileAllBlogsListingActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.enums.MentionsType
import com.prirera.interact.events.ContentItemViewedEvent
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.extensions.safeStartActivity
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.models.ContentItem
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.navigation.SectionTypeTabSwap
import com.prirera.interact.navigation.SectionTypeWebView
import com.prirera.interact.topMenu.SideMenuItem
import com.prirera.interact.topMenu.SideMenuItemType
import com.prirera.interact.topMenu.TopMenuSection
import com.squareup.otto.Bus

/**
 * For handling events that are closely associated with UI navigation
 */
object EventHandler {
    /**
     * Both services are fetched once, when the object is first touched, so they must be registered
     * in the ServiceLocator before any EventHandler call.
     */
    private val bus = ServiceLocator.Instance.require(Bus::class.java)
    private val contextService = ServiceLocator.Instance.require(IContextService::class.java)

    private fun resolveContext(): Context {
        // Prefers the live activity so launches stack on it; throws NullPointerException if
        // neither the activity nor the fallback context is set.
        return contextService.currentActivity ?: contextService.context!!
    }

    fun openTimelinePost(item: TimelineItem) {
        // Posts without an id are ignored rather than opened empty.
        if (item.id.isEmpty()) return
        val cxt = resolveContext()

        val intent = Intent(cxt, TimelinePostExpandedActivity::class.java)
        intent.putExtra("POST_ITEM", AssetsHelper.toJson(item))

        cxt.safeStartActivity(intent)
    }

    fun openMention(type: MentionsType?, id: String) {
        // A missing type or empty id does nothing; type values not listed below also fall to the
        // else branch and return.
        if (type == null || id.isNullOrEmpty()) return

        when (type) {
            // The id is parsed as an integer, so a person mention must carry a numeric id.
            MentionsType.person -> openPersonProfile( id.toInt(), context = resolveContext())
            MentionsType.event -> navigateToUrl("/Interact/Pages/Modules/Calendar/Event.aspx?id=" + id)
            MentionsType.team -> navigateToUrl("/Interact/Pages/Section/Default.aspx?Section=" + id)
            MentionsType.blog,
            MentionsType.blogpost -> openBlogPost(id)
            MentionsType.company,
            MentionsType.department,
            MentionsType.location -> navigateToUrl("/Interact/Pages/Modules/Networkdirectory/Entry.aspx?id=" + id)
            MentionsType.forum -> navigateToUrl("/Interact/Pages/Modules/Forum/Forum.aspx?id=" + id)
            MentionsType.document -> navigateToUrl("/Interact/Pages/Content/Document.aspx?id=" + id)
            else -> return
        }
    }

    fun openPersonBlogs(personId: Int, context: Context) {
        val intent = Intent(context, PersonProfileAllBlogsListingActivity::class.java)
        intent.putExtra(PersonProfileActivity.PERSON_ID_KEY, personId)
        context.safeStartActivity(intent)
    }

    fun openWidgetItem(wi: IWidgetItem) {
        // Other widget item types are silently ignored.
        if (wi is ContentItem) openContentItem(wi)
        if (wi is TimelineItem) openTimelinePost(wi)
    }

    fun openTimelineItem(item: TimelineItem) {
        if (item.id.isEmpty()) return

        // Only items whose recipientTypeId is 3 lead anywhere; their recipientId is used as the
        // blog post id.
        if (item.recipientTypeId == 3) openBlogPost(item.recipientId.toString())
    }

    fun openBlogPost(postId: String) {
        // The post is fetched asynchronously, and the activity opens only from the success
        // continuation.
        BlogPostItem().get("0", postId).onSuccess { task ->
            val postJson = AssetsHelper.toJson(task.result)

            // The context is resolved when the result arrives, so it targets whichever activity is
            // current at that moment.
            val intent = Intent(resolveContext(), BlogPostExpandedActivity::class.java)
            intent.putExtra("BlogPost", postJson)

            resolveContext().startActivity(intent)
        }.continueWith { t ->
            Log.d("BlogDetail", "Finished attempting to load blog post")
            // This continuation runs after the success step whether or not loading failed, and
            // only logs the failure.
            if (t.isFaulted) {
                Log.d("BlogDetail", "Failed with " + t.error)
            }
        }
    }

    fun openContentItem(item: ContentItem?) {
        if (item == null) return
        // Blog posts go through openBlogPost, which fetches the full post, instead of opening
        // their URL.
        if (item.type == "BlogPost"){
            openBlogPost(item.id)
            return
        }
        val cxt = resolveContext()

        // The viewed event is tied to onComplete, which navigateToUrl only attaches when the URL
        // resolves to a web view section.
        navigateToUrl(item.url, context = cxt, title = item.title, onComplete = Runnable {
            // Report the item as viewed if it's a mandatory read
            if (item.isMandatoryRead)
                bus.post(ContentItemViewedEvent(item))
        })
    }

    fun openUrl(url: String?, context: Context) = openUrlInSection(url, context, null)

    fun openUrlInSection(url: String?, context: Context?, title: String?) {
        // Null or empty URLs are dropped; a null context is resolved later by navigateToUrl.
        if (url == null || url.isEmpty()) return

        navigateToUrl(url, context, title)
    }

    fun openPersonProfile(personId: Int, context: Context) {
        // If no current person is available, no profile opens.
        val person = ServiceLocator.Instance.require(IPersonService::class.java).getCurrentPerson() ?: return

        val intent: Intent

        // Viewing your own id opens MyProfileActivity, which gets no person id extra.
        if (personId == person.id) {
            intent = Intent(context, MyProfileActivity::class.java)
        } else {
            intent = Intent(context, PersonProfileActivity::class.java)
            intent.putExtra(PersonProfileActivity.PERSON_ID_KEY, personId)
        }

        context.safeStartActivity(intent)
    }

    @JvmOverloads
    fun navigateToUrl(url: String, context: Context? = resolveContext(), title: String? = null, onComplete: Runnable? = null) {
        // The default argument covers an omitted context; this line also covers a caller passing
        // null explicitly.
        val cxt = context ?: resolveContext()
        val section = UrlHelper.resolveSectionType(url)
        section.title = title;
        if (section is SectionTypeWebView)
            section.onComplete = onComplete;
        section.perform(cxt)
    }



    fun openTopMenuSection(item: TopMenuSection, context: Context) {
        when (item.getMenuType()) {
            TopMenuSection.MenuType.ContentArea -> {
                val intent = Intent(context, ContentAreaActivity::class.java)
                intent.putExtra("SectionId", item.getSectionId())
                intent.putExtra("Title", item.title)
                context.startActivity(intent)
            }
            TopMenuSection.MenuType.ModuleArea, TopMenuSection.MenuType.Link -> {
                val url = item.getUrl()
                // The checks run in order: module id 501 wins before the "/blog" match, and a null
                // URL becomes an empty string for the tab swap.
                if (501 == item.getModuleId())
                    SectionTypeTabSwap(url ?: "", 2).perform(context)
                else if (item.getUrl() == "/blog") {
                    context.startActivity(Intent(context, BlogsListingPageActivity::class.java))
                } else if (!url.isNullOrEmpty()) {
                    EventHandler.navigateToUrl(url, context, item.title)
                }
            }
            else -> {}
        }

        // Posted after every top menu selection, including menu types and branches that open
        // nothing.
        bus.post(MenuItemSelectedEvent())
    }

    fun openSideMenuItem(item: SideMenuItem, context: Context) {
        // The section id is appended to each module path; for example, sectionId 12 on a Forum
        // item gives "/Interact/Pages/Modules/Forum/Forum.aspx?id=12".
        val sectionStr = item.sectionId.toString()
        when (item.itemType) {
            SideMenuItemType.Category -> {
                val intent = Intent(context, ContentAreaActivity::class.java)
                intent.putExtra("SectionId", item.sectionId)
                intent.putExtra("Title", item.title)
                context.startActivity(intent)
            }
            SideMenuItemType.Forum -> EventHandler.navigateToUrl("/Interact/Pages/Modules/Forum/Forum.aspx?id=" + sectionStr, context, item.title)
            SideMenuItemType.Calendar -> EventHandler.navigateToUrl("/Interact/Pages/Modules/Calendar/Month.aspx?subsection=" + sectionStr, context, item.title)
            SideMenuItemType.Gallery -> EventHandler.navigateToUrl("/Interact/Pages/Modules/Gallery/Gallery.aspx?sectionid=" + sectionStr, context, item.title)
            SideMenuItemType.InteractTasks -> EventHandler.navigateToUrl("/Interact/Pages/Modules/Tasks/Tasks.aspx?subsection=" + sectionStr, context, item.title)
            SideMenuItemType.PageListing -> EventHandler.navigateToUrl("/Interact/Pages/Section/PageListing.aspx?subsection=" + sectionStr, context, item.title)
            // Link and admin items use the item's own URL instead of a built module path.
            SideMenuItemType.InternalLink, SideMenuItemType.ExternalLink, SideMenuItemType.AdminOption -> EventHandler.navigateToUrl(item.url, context, item.title)
            else -> {}
        }

        // Posted after every side menu selection, even for item types handled by the empty else
        // branch.
        bus.post(MenuItemSelectedEvent())
    }
}
