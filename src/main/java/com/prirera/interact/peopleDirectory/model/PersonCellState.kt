/*
 * Describes one row of the people list. A row is a person, a section header, or a placeholder for
 * an item that is null.
 */
package com.prirera.interact.peopleDirectory.model

data class PersonCellState(
        val personID: Int?,
        val personName: String?,
        val personFirstName: String?,
        val personLastName: String?,
        val personJobTitle: String?,
        var personProfileImageAssetID: Int,
        val personEmail: String?,
        val isSection: Boolean,
        val isPlaceholder: Boolean
) {
    /**
     * This builds a placeholder row: isPlaceholder is true, the ids are zero, the name and title
     * fields are single spaces and the email is empty. The presenter uses it for null items.
     */
    constructor() : this(0,
                        " ",
                        " ",
                        " ",
                        " ",
                        0,
                        "",
                        false,
                        true)

    /**
     * This form always sets isPlaceholder to false. The presenter uses it for both real people and
     * header rows.
     */
    constructor (
            id: Int?,
            name: String?,
            firstName: String?,
            lastName: String?,
            jobTitle: String?,
            profileImageAssetId: Int,
            email: String?,
            isSection: Boolean)
            :
            this(id,
                    name,
                    firstName,
                    lastName,
                    jobTitle,
                    profileImageAssetId,
                    email,
                    isSection,
                    false)
}
