package com.prirera.interact.notifications

/**
 * Constant names are the lowercased notification type strings from the server; _default covers
 * any type not listed. The order follows the numbered notification icons.
 */
@Suppress("EnumEntryName", "SpellCheckingInspection")
enum class NotificationType {
    _default,
    page,
    forum,
    task,
    person,
    gallery,
    trainingmanager,
    blog,
    expense,
    absencemanager,
    rewards,
    workflow,
    team,
    roombooking,
    timeline,
    calendar,
    mention,
    supportdesk,
    login,
    networkdirectory,
    securityquestion
}
