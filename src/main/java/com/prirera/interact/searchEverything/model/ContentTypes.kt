package com.prirera.interact.searchEverything.model

/**
 * One entry of the ContentTypes list of a search response. The app reads none of its fields.
 */
class ContentTypes
