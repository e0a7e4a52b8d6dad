package com.prirera.interact.helpers

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.navigation.SectionType
import com.prirera.interact.navigation.SectionTypeAllBlogs
import com.prirera.interact.navigation.SectionTypeBlogPost
import com.prirera.interact.navigation.SectionTypeCategory
import com.prirera.interact.navigation.SectionTypeEmail
import com.prirera.interact.navigation.SectionTypePersonProfile
import com.prirera.interact.navigation.SectionTypePersonalBlogs
import com.prirera.interact.navigation.SectionTypeSearch
import com.prirera.interact.navigation.SectionTypeTabSwap
import com.prirera.interact.navigation.SectionTypeTelephone
import com.prirera.interact.navigation.SectionTypeUnsupported
import com.prirera.interact.navigation.SectionTypeWebView

import java.net.URL
import java.util.Locale
import java.util.regex.Pattern

/**
 * Section types are decided only by path patterns over the relative path, plus the tenant sign-in
 * check and the mailto: and tel: prefixes over the raw url.
 */
object UrlHelper {

    private lateinit var tenantInfoService: ITenantInformationService

    /**
     * Listed first in the decision order, so team directory urls under modules/directory/ do not
     * fall through to the directory person tab swap.
     */
    private val teamDirectoryPattern: Pattern =
        Pattern.compile("^.*?(directory/interactteams\\.aspx|directory/teams|organogram|organagram).*\$", Pattern.CASE_INSENSITIVE)

    /**
     * negative matching for all known unsupported urls
     */
    private val unsupportedKeywords = arrayOf(
        "default\\.aspx\\?homepage=|/home/|/#home",
        "admin",
        "footballv4",
        "analytics",
        "composer/upload|composer\\.aspx",
        "content/media",
        "expenses",
        "contacts",
        "absencebooking2",
        "roombooking",
        "networkdirectory",
        "developer",
        "/gettingstarted",
        "/umi",
        "/cmm2",
        "/trainingmanager",
        "/poll",
        "/sharepointconnection",
        "/shorturl",
        "/systemtext",
        "/manageipaddresses",
        "/managehomepages",
        "/developerframework"
    )

    /**
     * Entries may hold their own "|" alternatives, which join into one alternation. Keywords match
     * anywhere, case-insensitive, e.g. "admin" inside any path segment.
     */
    private val unsupportedPattern = Pattern.compile(
        "^.*?(${unsupportedKeywords.joinToString("|")}).*$",
        Pattern.CASE_INSENSITIVE
    )
    private val personTimelinePattern: Pattern =
        Pattern.compile("^.*?(Modules/Directory/Entry\\.aspx\\?person=\\d+\\&timeline(|comment)\\d+).*\$", Pattern.CASE_INSENSITIVE)
    private val searchPattern: Pattern =
        Pattern.compile("^.*?(/search).*\$", Pattern.CASE_INSENSITIVE)
    /**
     * Anchored with $ after the digits, so "/person/5?section=blog" does not match here and
     * reaches the person blogs check.
     */
    private val personProfilePattern: Pattern =
        Pattern.compile("^.*?(/person/\\d+|Modules/Directory/Entry.aspx\\?person=\\d+)\$", Pattern.CASE_INSENSITIVE)
    private val directoryPersonPattern: Pattern =
        Pattern.compile("^.*?(modules/directory/|/Pages/Section/Default.aspx\\?Section=2641|/person).*\$", Pattern.CASE_INSENSITIVE)
    private val notificationsPattern: Pattern =
        Pattern.compile("^.*?(notifications).*\$", Pattern.CASE_INSENSITIVE)
    private val mandatoryReadPattern: Pattern =
        Pattern.compile("^.*?(mandatoryread).*\$", Pattern.CASE_INSENSITIVE)
    private val categoryPattern: Pattern =
        Pattern.compile("^.*?(pages/section/sub|pages/section/[\\S]*listing|/Pages/Section/Default.aspx[\\S]+Section=[\\d]+).*\$", Pattern.CASE_INSENSITIVE)
    private val blogPostPattern: Pattern =
        Pattern.compile("^.*?(/blog/post/\\d+).*\$", Pattern.CASE_INSENSITIVE)
    private val allBlogsPattern: Pattern =
        Pattern.compile("^.*?(/blog).*\$", Pattern.CASE_INSENSITIVE)
    private val personBlogsPattern: Pattern =
        Pattern.compile("^.*?(/person/\\d+\\?section=blog).*\$", Pattern.CASE_INSENSITIVE)

    /**
     * Converts the input to a relative path if the input contains a scheme/host. otherwise returns itself.
     * for easier matching against specific patterns (which assume no scheme or host)
     *
     * @param url url to relativise
     */
    private fun toRelativePath(url: String): String {
        return try {
            if (!url.startsWith("/")) {
                val path = URL(url).path
                val idx = url.indexOf(path)
                url.substring(idx)
            } else {
                url
            }
        } catch (ex: Exception) {
            //in the event cannot relativise, return blank to trigger default webview
            ""
        }
    }

    /***
     * uses path-specific regex matching and some assumptions to determine the section type
     *
     * @param url url of interest
     * @return the section type for the url
     */
    fun resolveSectionType(url: String): SectionType {
        // convert to relative path if necessary
        val convertedUrl = toRelativePath(url)
        // First match wins, so order matters. Profile and person blogs come before the broader
        // "/person" match, and blog post before "/blog".
        return when {
            teamDirectoryPattern.matcher(convertedUrl).matches() -> {
                // team directory - not supported
                SectionTypeUnsupported(url)
            }
            // special case for sign in
            buildSignInPattern().matcher(url).matches() -> {
                SectionTypeWebView(url)
            }
            personTimelinePattern.matcher(convertedUrl).matches() -> {
                // person timeline - open in web view
                SectionTypeWebView(url, true)
            }
            personProfilePattern.matcher(convertedUrl).matches() -> {
                // person details page
                SectionTypePersonProfile(url)
            }
            personBlogsPattern.matcher(convertedUrl).matches() -> {
                // person active blogs page
                SectionTypePersonalBlogs(url)
            }
            directoryPersonPattern.matcher(convertedUrl).matches() -> {
                // directory person - swap to tab
                SectionTypeTabSwap(url, 2)
            }
            mandatoryReadPattern.matcher(convertedUrl).matches() -> {
                // mandatory read - swap to tab
                SectionTypeTabSwap(url, 0)
            }
            notificationsPattern.matcher(convertedUrl).matches() -> {
                // notifications - swap to tab
                SectionTypeTabSwap(url, 3)
            }
            blogPostPattern.matcher(convertedUrl).matches() -> {
                // article page
                SectionTypeBlogPost(url)
            }
            categoryPattern.matcher(convertedUrl).matches() -> {
                // category page
                SectionTypeCategory(url)
            }
            searchPattern.matcher(convertedUrl).matches() -> {
                // search page
                SectionTypeSearch(url)
            }
            allBlogsPattern.matcher(convertedUrl).matches() -> {
                // all blogs page
                SectionTypeAllBlogs(url)
            }
            // Checked after every supported pattern, so a supported path that also holds an
            // unsupported keyword keeps its section.
            unsupportedPattern.matcher(convertedUrl).matches() &&
                !url.lowercase(Locale.ENGLISH).startsWith("mailto:") -> {
                // explicit unsupported urls that we know will not load
                SectionTypeUnsupported(url)
            }
            // Checked last among the specific cases. A mailto: or tel: url whose converted text
            // matches an earlier pattern takes that section instead, though mailto: is never
            // taken as unsupported.
            url.lowercase(Locale.ENGLISH).startsWith("mailto:") -> {
                SectionTypeEmail(url)
            }
            url.lowercase(Locale.ENGLISH).startsWith("tel:") -> {
                SectionTypeTelephone(url)
            }
            else -> {
                //others
                SectionTypeWebView(url)
            }
        }
    }

    /**
     * Extracts the host from the given Url. this strips out the scheme, and any other path parts,
     * so we can make a comparison with just the hostname
     *
     * @param url string to extract, as per interact native url param
     */
    fun extractHost(url: String?): String {
        var str = (url ?: "").lowercase(Locale.ENGLISH).trim()
        val schemeEndIdx = str.indexOf("://")
        if (schemeEndIdx >= 0) {
            str = str.substring(schemeEndIdx + 3)
        }
        val pathStartIdx = str.indexOf("/")
        if (pathStartIdx > 0) {
            str = str.substring(0, pathStartIdx)
        }
        return str
    }

    private fun buildSignInPattern(): Pattern {
        // The tenant service is looked up once, on first use. The pattern is compiled again on
        // every call and is case-sensitive, unlike the others.
        if (!::tenantInfoService.isInitialized) {
            tenantInfoService =
                ServiceLocator.Instance.require(ITenantInformationService::class.java)

        }
        return Pattern.compile("^https?://${tenantInfoService.getTenantUrl()}/SignIn.*$")
    }

    /**
     * Extracts the path from the url.
     * note path always begins with a slash. And returns null if no path found
     *
     * @param url string to extract, as per interact native url param
     */
    fun extractPath(url: String?): String? {
        url ?: return null
        // For "host/a/b" this gives "/a/b". No slash, or input starting with a slash, gives null.
        val pathStartIdx = url.indexOf("/")
        return if (pathStartIdx > 0) url.substring(pathStartIdx) else null
    }
}
