/*
 * Identifies which profile text field showProfileField fills: name or job title.
 */
package com.prirera.interact.personprofile.viewimpls

enum class ProfileField {
	Name,
	Job
}
