package com.prirera.interact.myprofile

/**
 * Each constant needs a matching view in MyProfileViewImpl.getProfileFieldView and
 * ContactDetailsViewImpl.getFieldView.
 */
enum class ProfileField {
    Email,
    WorkPhone,
    Extension,
    Mobile,
    PrimaryDept,
    PrimaryCompany,
    PrimaryLocation
}
