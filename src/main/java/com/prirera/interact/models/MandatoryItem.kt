/*
 * Describes one mandatory-read entry from the JSON list returned by getMandatoryReads, and turns
 * such lists into ContentItem rows. Gson fills each field from the key on its SerializedName.
 * toContentItems then copies the fields across, flags each row as a mandatory read and gives it a
 * composite id.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class MandatoryItem: Requestable<List<MandatoryItem>>() {
    @SerializedName("AssetId")
    var assetId: Int = 0

    @SerializedName("AuthorAssetId")
    var authorAssetId: Int = 0

    @SerializedName("DateAddedUtc")
    var dateAddedUtc: String? = null

    @SerializedName("PageId")
    var pageId: Int = 0

    @SerializedName("Title")
    var title: String = ""

    @SerializedName("Summary")
    var summary: String = ""

    @SerializedName("AuthorFullName")
    var authorFullName: String = ""

    override fun getCall(api: INetworkApi, vararg params: String): Call<List<MandatoryItem>> {
        return api.getMandatoryReads()
    }

    companion object {
        /**
         * A null list gives an empty result, never null. A pageId of 12 yields the url
         * /Interact/Pages/Content/Document.aspx?id=12.
         */
        fun toContentItems(list: List<MandatoryItem>?): List<ContentItem> {
            val ret = ArrayList<ContentItem>()
            if (list != null) {
                for (mi in list) {
                    val item = ContentItem()
                    item.title = mi.title
                    item.url = "/Interact/Pages/Content/Document.aspx?id=${mi.pageId}"
                    item.assetId = mi.assetId
                    item.authorId = mi.authorAssetId
                    item.author = mi.authorFullName
                    item.summary = mi.summary
                    item.isMandatoryRead = true
                    item.id = buildUniqueKey(mi)
                    ret.add(item)
                }
            }
            return ret
        }

        /**
         * Joins seven fields with underscores, and a null dateAddedUtc prints as null. Title A,
         * page 3, asset 5, summary S, author B and author asset 7 give A_3_5_S_B_7_null, and items
         * with identical fields share one key.
         */
        private fun buildUniqueKey(mi: MandatoryItem): String {
            return "${mi.title}_${mi.pageId}_${mi.assetId}_${mi.summary}_${mi.authorFullName}_${mi.authorAssetId}_${mi.dateAddedUtc}"
        }
    }
}
