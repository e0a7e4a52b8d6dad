/*
 * Row model for one liking person as an IComparable. id is the person id as text, and
 * contentsEquals also requires an equal asset id and name, with names compared through
 * StringHelper.isSameText.
 */
package com.prirera.interact.timeline.peopleWhoLike

import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IComparable

class PersonData(val personId: Int, var assetId: Int, var name: String) : IComparable {

    override fun contentsEquals(other: IComparable): Boolean {
        // Throws ClassCastException when other is not a PersonData.
        val p = other as PersonData
        return personId == p.personId && assetId == p.assetId && StringHelper.isSameText(
                name,
            p.name
        )
    }

    override val id: String get() {
        return personId.toString()
    }
}
