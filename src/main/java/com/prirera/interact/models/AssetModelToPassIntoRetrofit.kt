package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the profile picture update: the id of an uploaded asset, or "0" to remove the picture.
 */
class AssetModelToPassIntoRetrofit(@SerializedName("AssetId") val assetId: String)
