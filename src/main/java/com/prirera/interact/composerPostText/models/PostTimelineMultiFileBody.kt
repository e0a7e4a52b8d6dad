/*
 * Builds a multipart request that posts a message with several files to the timeline, with the
 * reply parsed as a PostTimeline. The file parts are built on the first getCall and cached in
 * filesToUpload, so later calls reuse them, while the message part is rebuilt on every call.
 */
package com.prirera.interact.composerPostText.models

import android.content.Context
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.extensions.getContentProviderUri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import java.io.File
import java.io.IOException

class PostTimelineMultiFileBody(private val files : List<File>,
                                private val message : String,
                                val context: Context) : Requestable<PostTimeline>() {

    // region Members
    private var filesToUpload = ArrayList<MultipartBody.Part>()
    // endregion

    override fun getCall(api: INetworkApi , vararg params: String): Call<PostTimeline> {

        // With an empty files list the cache stays empty, so each call just runs the empty loop
        // again.
        if(filesToUpload.isEmpty()) {
            try {
                for (file in files) {
                    val fileUri = context.getContentProviderUri(file)
                    // A null MIME type throws here, and only IOException is caught below.
                    val fileMime = context.contentResolver.getType(fileUri)!!
                    var requestFile = RequestBody.create(fileMime.toMediaType(), file)
                    // Every part shares the form field name "fileName" and carries the file's own
                    // name as its filename.
                    var body = MultipartBody.Part.createFormData("fileName", file.name , requestFile)

                    filesToUpload.add(body)
                }
            } catch (e: IOException) {
                // The loop stops at the failing file, and the parts added before it are kept and
                // sent.
                e.printStackTrace()
            }
        }
        // The message travels as a plain form-data part next to the files.
        val text = RequestBody.create(MultipartBody.FORM, message)
        return api.postTimelineWithAttachments(filesToUpload,text)
    }
}
