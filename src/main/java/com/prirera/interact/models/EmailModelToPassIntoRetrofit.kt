package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the forgot password and forgot username requests.
 */
class EmailModelToPassIntoRetrofit(@SerializedName("Email") val email: String)
