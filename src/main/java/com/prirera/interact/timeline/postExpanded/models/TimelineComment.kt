/*
 * Models one comment on a timeline post as read by Gson from the JSON fields named in
 * SerializedName, and doubles as the request that fetches a post's comment list through
 * INetworkApi.getTimelineComments. After deserialisation, normalise has to run before
 * dateTimeOccurred is read, because it is the only code that fills that lateinit field from the
 * raw date string. The id and contentsEquals are both built from content fields, so
 * IComparable-based list code can match and compare comments.
 */
package com.prirera.interact.timeline.postExpanded.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IComparable
import java.util.Date
import retrofit2.Call

@Suppress("PropertyName")
class TimelineComment
	: Requestable<List<TimelineComment>>()
	, IComparable {
	@SerializedName("AssetId")
	var assetId: Int = 0

	@SerializedName("ActorId")
	var actorId: Int = 0

	@SerializedName("ActorTitle")
	var actorTitle: String? = null

	@SerializedName("DateTimeOccurred")
	var dateTimeOccurredString: String? = null

	@SerializedName("Likes")
	var likes: Int = 0

	@SerializedName("LikeSummary")
	var likeSummary: String? = null

	@SerializedName("LikeText")
	var likeText: String? = null

	@SerializedName("IsLikedByMe")
	var isLikedByMe: Boolean = false

	@SerializedName("ActionText")
	var actionText: String? = ""

	@SerializedName("ActionId")
	var actionId: Int = 0

	lateinit var dateTimeOccurred: Date

	// The id is the hash of actionText, actorId, actorTitle and the raw date string joined
	// together, with a null field joined as "null", so two comments with equal values in all four
	// share an id.
	override val id: String get() {
		return (actionText + actorId + actorTitle + dateTimeOccurredString).hashCode().toString()
	}

	override fun normalise() {
		super.normalise()
		// Reading dateTimeOccurred before this runs throws UninitializedPropertyAccessException,
		// since the field is lateinit.
		dateTimeOccurred = StringHelper.parseUtcDate(dateTimeOccurredString)
	}

	// likeSummary, likeText, isLikedByMe and actionId take no part in this comparison.
	override fun contentsEquals(other: IComparable): Boolean {
		if (other !is TimelineComment) return false

		return StringHelper.isSameText(actionText, other.actionText)
				&& StringHelper.isSameText(actorTitle, other.actorTitle)
				&& StringHelper.isSameText(dateTimeOccurredString, other.dateTimeOccurredString)
				&& actorId == other.actorId
				&& likes == other.likes
				&& assetId == other.assetId

	}

	override fun getCall(api: INetworkApi, vararg params: String): Call<List<TimelineComment>> {
		// Exactly one parameter is accepted and passed to getTimelineComments; any other count
		// throws an Error.
		if (params.size != 1) throw Error("DEV ERROR: Invalid params")
		return api.getTimelineComments(params[0])
	}

	fun setId(id: String) {
		// the id is derived from the content, so it is not stored
	}

}
