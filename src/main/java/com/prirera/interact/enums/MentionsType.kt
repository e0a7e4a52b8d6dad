/*
 * Lists the item types a mention can refer to, each paired with a value string. getEnumIgnoreCase
 * turns a label into a type in two steps. It first compares the label to each value, ignoring
 * case, and then falls back to a table of human-readable names.
 */
package com.prirera.interact.enums

@Suppress("SpellCheckingInspection")
enum class MentionsType constructor(val value: String) {
    all("All"),
    person("Person"),
    document("Document"),
    profilepost("ProfilePost"),
    profilecomment("ProfileComment"),
    team("Team"),
    event("Event"),
    forum("Forum"),
    forumdiscussion("ForumDiscussion"),
    forumquestion("ForumQuestion"),
    forumidea("ForumIdea"),
    blog("Blog"),
    blogpost("BlogPost"),
    company("Company"),
    location("Location"),
    group("Group"),
    department("Department"),
    workflow("Workflow"),
    site("Site"),
    topmenusection("TopMenuSection"),
    sidemenuitem("SideMenuItem"),
    teamsection("TeamSection"),
    gallery("Gallery"),
    galleryimage("GalleryImage"),
    externalcontact("ExternalContact"),
    category("Category"),
    calendar("Calendar"),
    teamblog("TeamBlog"),
    teamblogpost("TeamBlogPost"),
    forumidealist("ForumIdeaList"),
    externallink("ExternalLink"),
    media("Media"),
    sharepointpage("SharePointPage"),
    searchapplication("SearchApplication"),
    forumpost("ForumPost"),
    persona("Persona");

    companion object {
        /**
         * Maps human-readable type names (e.g. "Blog Post") to their types.
         */
        private fun fromDisplayName(label: String?): MentionsType? {
            // Matching here is exact and case-sensitive, so "blog post" gives null. Some names
            // differ from any value: "Link" gives externallink, "Page" gives document, "Content
            // Area" gives topmenusection and "Forum Ideas Board" gives forumidea. A null or
            // unknown label gives null.
            return when (label) {
                "Person" -> person
                "Company" -> company
                "Department" -> department
                "Blog Post" -> blogpost
                "Team Blog Post" -> teamblogpost
                "Forum Discussion" -> forumdiscussion
                "Team Section" -> teamsection
                "Gallery Image" -> galleryimage
                "Forum Question" -> forumquestion
                "Calendar" -> calendar
                "Search Application" -> searchapplication
                "All" -> all
                "Blog" -> blog
                "Link" -> externallink
                "Page" -> document
                "Site" -> site
                "Team" -> team
                "Event" -> event
                "Forum" -> forum
                "Group" -> group
                "Media" -> media
                "Workflow" -> workflow
                "Category" -> category
                "SharePoint Page" -> sharepointpage
                "Content Area" -> topmenusection
                "Persona" -> persona
                "Forum Post" -> forumpost
                "Profile Post" -> profilepost
                "Gallery" -> gallery
                "Forum Ideas Board" -> forumidea
                "Profile Comment" -> profilecomment
                "Team Blog" -> teamblog
                "Side Menu Item" -> sidemenuitem
                "Location" -> location
                "External Contact" -> externalcontact
                "Forum Ideas List" -> forumidealist
                else -> null
            }
        }

        /**
         * Lets Java callers use MentionsType.getEnumIgnoreCase without going through Companion.
         */
        @JvmStatic
        fun getEnumIgnoreCase(label: String?): MentionsType? {
            // For example, "BLOGPOST" matches blogpost here. "Blog Post" has a space, so it fails
            // this loop and is resolved by the table. For a null label, no value matches and the
            // table also returns null.
            for (type in values()) {
                if (type.value.equals(label, ignoreCase = true)) {
                    return type
                }
            }
            return fromDisplayName(label)
        }
    }

}
