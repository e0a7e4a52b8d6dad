package com.prirera.interact.timeline.mentions

import com.prirera.interact.enums.MentionsType

/**
 * A mention already in the text; search results with the same type and id are left out.
 */
data class MentionIgnore(val type: MentionsType, val id: String)
