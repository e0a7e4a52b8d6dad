/*
 * Uploads a local file as one multipart form part. The server's reply (asset id, error message and
 * success flag) is mapped back onto this same type.
 */
package com.prirera.interact.models

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.interfaces.IContextService

import java.io.File

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

class Asset(private val file: File, val context: Context): Requestable<Asset>() {
    @SerializedName("AssetId")
    var assetId: Int? = null

    @SerializedName("ErrorMessage")
    var errorMessage: String? = null

    @SerializedName("Succeeded")
    var succeeded: Boolean? = null

    @Transient
    private var mediaType: String? = ServiceLocator.Instance.require(IContextService::class.java).getMimeType(file)

    override fun getCall(api: INetworkApi, vararg params: String): Call<Asset> {
        // A null MIME type, or one toMediaTypeOrNull cannot parse, yields a body with no content
        // type.
        val requestFile = RequestBody.create(mediaType?.let { it.toMediaTypeOrNull() }, file)
        // The form part is named "fileName" and carries the file's own name.
        return api.uploadAsset(MultipartBody.Part.createFormData("fileName", file.name, requestFile))
    }
}
