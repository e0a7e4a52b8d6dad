/*
 * Uploads files as attachments to a blog post comment, and the same class is the Gson model for
 * the server's reply. getCall turns each file into a multipart part, typed by the MIME type that
 * the content resolver reports for the file's content-provider URI. It caches those parts and
 * passes them, with both ids, to the network API.
 */
package com.prirera.interact.composerPostText.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.extensions.getContentProviderUri
import java.io.File
import java.io.IOException
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call

class AddBlogCommentAttachmentsMultiFileBody(private val files: List<File>?, private val blogPostId: Int, private val blogPostCommentId: Int, val context: Context) : Requestable<AddBlogCommentAttachmentsMultiFileBody?>() {

    /**
     * Later calls reuse the cached parts, so a retry on the same instance sends the same parts.
     * The params argument is ignored, and a null or empty file list sends an empty part list.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<AddBlogCommentAttachmentsMultiFileBody?> {
        // Build the multipart parts only once, on the first call
        if (filesToUpload.isEmpty() && files != null && files.isNotEmpty()) {
            try {
                for (file in files) {
                    val picUri = context.getContentProviderUri(file)
                            val mimeType = context.contentResolver.getType(picUri)!!

                            val requestFile = RequestBody.create(mimeType.toMediaTypeOrNull(), file)
                            // Every part uses the same form field name "fileName", and the file's
                            // own name becomes the part's filename.
                            val body = MultipartBody.Part.createFormData("fileName", file.name, requestFile)
                    filesToUpload.add(body)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return api.uploadBlogCommentAttachments(filesToUpload, 0, blogPostId, blogPostCommentId)
    }

    @SerializedName("AttachmentId")
    val attachmentId: Int = 0

    @SerializedName("Extension")
    var extension: String? = null

    @SerializedName("Size")
    var size: Int = 0

    @SerializedName("FileGuid")
    var fileGuid: String = ""

    @SerializedName("Path")
    var path: String = ""

    @SerializedName("Title")
    var title: String = ""

    private val filesToUpload =  ArrayList<MultipartBody.Part>()
}
