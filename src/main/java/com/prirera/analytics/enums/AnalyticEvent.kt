/*
 * Maps each analytics event to a fixed number, sent as its id rather than its ordinal, so moving
 * constants keeps their wire values.
 */
package com.prirera.analytics.enums

/**
 * Event types; only the id is sent, as "EventTypeId".
 */
enum class AnalyticEvent(val id: Int) {
    SessionStart(1),
    SessionEnd(2),
    Login(3),
    HomepageLoaded(4),
    TabHome(5),
    TabTimeline(6),
    TabPeople(7),
    TabNotifications(8),
    TabSearch(9),
    MenuItem(10),
    ContentArea(11),
    WebviewOpen(12),
    WebviewReturn(13),
    Search(14),
    SearchPeople(15),
    ViewProfile(16),
    ViewMyProfile(17),
    ViewMyFavourites(18),
    TimelinePost(19),
    TimelineComment(20),
    ChangeProfilePicture(21),
    SaveProfilePicture(22),
    BiometricEnabled(23),
    /**
     * Ids now run 1 to 24 without gaps; a new event needs an unused id.
     */
    BiometricDisabled(24)
}
