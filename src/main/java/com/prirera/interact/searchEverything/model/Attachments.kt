package com.prirera.interact.searchEverything.model

/**
 * One attachment of a search result. The app reads none of its fields.
 */
class Attachments
