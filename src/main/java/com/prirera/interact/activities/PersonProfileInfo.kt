/*
 * Nullable name, job title, profile image and id for one person.
 */
package com.prirera.interact.activities

data class PersonProfileInfo(
  val personFullName: String?,
  val personFirstName: String?,
  val personJobTitle: String?,
  val personProfileImage: Int?,
  val personId: Int?
)
