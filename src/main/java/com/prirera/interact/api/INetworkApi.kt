/*
 * Describes, as Retrofit annotations, the app's HTTP requests: sign-in and token exchange, people
 * and profile lookups, menus, homepage widgets, timelines, notifications, search, broadcasts,
 * blogs and their comments, favourites and awards. Retrofit builds the implementation, so each
 * method only describes a request and returns an unsent Call that the caller must execute or
 * enqueue; a Call runs once unless cloned. Paths with a leading slash resolve against the base
 * URL's host root, while the few without one resolve under the base URL's own path. List endpoints
 * mostly page with caller-supplied offset and limit.
 */
package com.prirera.interact.api

import com.prirera.interact.applinks.model.ApplinksRequest
import com.prirera.interact.awards.models.GiveAwardsRequestBody
import com.prirera.interact.awards.models.GiveAwardsResponse
import com.prirera.interact.awards.models.MyProfileRewardsStats
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.allblogslisting.models.FeaturedBlogs
import com.prirera.interact.blogs.allblogslisting.models.LatestBlogs
import com.prirera.interact.blogs.allblogslisting.models.SubscribedBlogs
import com.prirera.interact.blogs.comments.models.BlogCommentReplies
import com.prirera.interact.blogs.comments.models.BlogComments
import com.prirera.interact.broadcasts.blockingnotifications.model.BroadcastPage
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts
import com.prirera.interact.composerPostText.models.AddBlogCommentAttachmentsMultiFileBody
import com.prirera.interact.composerPostText.models.AddBlogPostComment
import com.prirera.interact.composerPostText.models.AddBlogPostCommentReply
import com.prirera.interact.composerPostText.models.BlogPostCommentBody
import com.prirera.interact.composerPostText.models.BlogPostCommentReplyBody
import com.prirera.interact.composerPostText.models.PostTimeline
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Asset
import com.prirera.interact.models.AssetModelToPassIntoRetrofit
import com.prirera.interact.models.AuthToken
import com.prirera.interact.models.Content
import com.prirera.interact.models.EmailMagicLink
import com.prirera.interact.models.EmailModelToPassIntoRetrofit
import com.prirera.interact.models.LoginToken
import com.prirera.interact.models.MandatoryItem
import com.prirera.interact.models.Mentions
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.models.NotificationCount
import com.prirera.interact.models.Person
import com.prirera.interact.models.ShortCodeLookup
import com.prirera.interact.models.SmsMagicLink
import com.prirera.interact.models.TenantInfo
import com.prirera.interact.models.Timeline
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widgets
import com.prirera.interact.models.favourites.Favourite
import com.prirera.interact.notifications.model.NotificationItem
import com.prirera.interact.peopleDirectory.model.People
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.personprofile.blog.GetPersonBlogListings
import com.prirera.interact.pushnotifications.model.PushRegistration
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.timeline.postExpanded.models.PostTimelineComment
import com.prirera.interact.timeline.postExpanded.models.TimelineComment
import com.prirera.interact.topMenu.SideMenu
import com.prirera.interact.topMenu.TopMenu

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

//get and post Retrofit interface
interface INetworkApi {

    /**
     * Call<Void> discards any response body, so the caller can only learn success or failure from
     * the HTTP status.
     */
    @POST("/api/auth/email-link")
    @Headers("Content-Type: application/json")
    fun requestEmailMagicLink(@Body body: EmailMagicLink): Call<Void>

    @POST("/api/auth/sms-link")
    @Headers("Content-Type: application/json")
    fun requestSmsMagicLink(@Body body: SmsMagicLink): Call<Void>

    /**
     * Shares its body model with the username reminder below; only the path decides which message
     * the server sends.
     */
    @POST("/api/account/forgotpassword")
    @Headers("Content-Type: application/json")
    fun requestPasswordReset(@Body body: EmailModelToPassIntoRetrofit): Call<Void>

    @POST("/api/account/forgotusername")
    @Headers("Content-Type: application/json")
    fun requestUsernameReminder(@Body body: EmailModelToPassIntoRetrofit): Call<Void>

    /**
     * Takes no parameters, so any credentials must come from headers the client adds outside this
     * interface.
     */
    @GET("/api/logintoken")
    fun getLoginToken(): Call<LoginToken>

    /**
     * Asked of the short code lookup host, not of a tenant, before any tenant is known.
     */
    @GET("/api/shortcode/{code}")
    fun lookupShortCode(@Path("code") shortCode: String): Call<ShortCodeLookup?>

    /**
     * This and the next three methods all post a form-encoded body to the same /token path; the
     * grant_type field, passed in by the caller, is what tells the server which exchange is meant,
     * so it must agree with the other fields sent.
     */
    @FormUrlEncoded
    @POST("/token")
    fun requestTokenWithPassword(
            @Field("grant_type") grantType: String,
            @Field("username") username: String,
            @Field("password") password: String
    ): Call<AuthToken>

    /**
     * Sends only the grant type and the refresh token, with no username or password.
     */
    @FormUrlEncoded
    @POST("/token")
    fun refreshAuthToken(
            @Field("grant_type") grantType: String,
            @Field("refresh_token") refreshToken: String
    ): Call<AuthToken>

    /**
     * The context field is sent unchanged next to the code.
     */
    @FormUrlEncoded
    @POST("/token")
    fun requestTokenWithCode(
            @Field("grant_type") grantType: String,
            @Field("code") code: String,
            @Field("context") context: String
    ): Call<AuthToken>

    /**
     * Same form fields as the password grant, plus the one-time code carried in an X-OTP header
     * rather than in the form.
     */
    @FormUrlEncoded
    @POST("/token")
    fun requestTokenWithOtp(
            @Field("grant_type") grantType: String,
            @Field("username") username: String,
            @Field("password") password: String,
            @Header("X-OTP") otp: String
    ): Call<AuthToken>

    /**
     * Uses the literal segment "me" rather than a numeric id, so the server resolves the person
     * from the request's credentials.
     */
    @GET("/api/people/me")
    fun getMyPerson(): Call<Person>

    @GET("/mobile/settings")
    fun getMobileSettings(): Call<MobileSettings>

    /**
     * The forMobile=true query is fixed in the path, so every call asks for the mobile form of the
     * menu.
     */
    @GET("/api/navigation/top-menu?forMobile=true")
    fun getTopMenu(): Call<TopMenu>

    /**
     * Has no leading slash, so Retrofit appends it to any path already in the base URL instead of
     * starting from the host root.
     */
    @GET("api/section/{sectionId}/side-menu")
    fun getSideMenu(@Path("sectionId") sectionId: Int): Call<SideMenu>

    @GET("/api/page/favourites")
    fun getFavourites(): Call<List<Favourite>>

    /**
     * Returns the same PersonProfile type as followPerson and unfollowPerson, so those results can
     * replace a profile fetched here.
     */
    @GET("/api/people/{id}")
    fun getPersonProfile(@Path("id") personId: Int): Call<PersonProfile>

    @POST("/mobile/register")
    fun registerPushNotifications(@Body body: PushRegistration): Call<Void>

    @HTTP(method = "DELETE", path = "/mobile/register", hasBody = true)
    fun unregisterPushNotifications(@Body body: PushRegistration): Call<Void>

    @GET("/api/additionalfields")
    fun getAdditionalFields(): Call<List<AdditionalFields>>

    @GET("/api/mandatoryread")
    fun getMandatoryReads(): Call<List<MandatoryItem>>

    @GET("/api/homepage/{id}/layout")
    fun getHomepageLayout(@Path("id") id: Int): Call<Widgets>

    /**
     * Same path as getWidgetContentPage; this form sends no offset or limit and so leaves paging
     * to the server's defaults.
     */
    @GET("/api/widget/mobile-content/{widgetId}")
    fun getWidgetContent(@Path("widgetId") widgetId: Int): Call<Content>

    @GET("/api/widget/mobile-content/{widgetId}")
    fun getWidgetContentPage(
            @Path("widgetId") widgetId: Int,
            @Query("offset") offset: Int,
            @Query("limit") limit: Int
    ): Call<Content>

    @GET("/api/widget/mobile-timeline/{widgetId}?includeMentions=true")
    fun getWidgetTimeline(@Path("widgetId") widgetId: Int): Call<Timeline>

    @GET("/api/widget/mobile-timeline/{widgetId}?includeMentions=true")
    fun getWidgetTimelineWithLimit(
            @Path("widgetId") widgetId: Int,
            @Query("limit") limit: Int
    ): Call<Timeline>

    /**
     * Pages with a max cursor passed as a String instead of an offset, so the caller must keep the
     * value from the previous page.
     */
    @GET("/api/widget/mobile-timeline/{widgetId}?includeMentions=true")
    fun getWidgetTimelinePage(
            @Path("widgetId") widgetId: Int,
            @Query("limit") limit: Int,
            @Query("max") max: String
    ): Call<Timeline>

    /**
     * Liking uses PUT on /like, but unliking below uses DELETE on a different /unlike segment;
     * both return the updated item.
     */
    @PUT("/api/timeline/{id}/like")
    fun likeTimelineItem(@Path("id") timelineItemId: Int): Call<TimelineItem>

    @DELETE("/api/timeline/{id}/unlike")
    fun unlikeTimelineItem(@Path("id") timelineItemId: Int): Call<TimelineItem>

    /**
     * Takes the item id as a String here, while the like and unlike calls take an Int.
     */
    @GET("/api/timeline/{id}/comment")
    fun getTimelineComments(@Path("id") timelineItemId: String): Call<List<TimelineComment>>

    /**
     * The comment text is sent as a raw String body, so its encoding depends on the converter
     * installed on the Retrofit instance.
     */
    @POST("/api/timeline/{id}/comment")
    fun postTimelineComment(
            @Path("id") timelineItemId: String,
            @Body timelineComment: String
    ): Call<PostTimelineComment>

    /**
     * Each part in multiFileBodies is added to the multipart body as built by the caller, and the
     * message goes in a part named "message"; an empty list sends the message alone.
     */
    @Multipart
    @POST("/api/timelinev2")
    fun postTimelineWithAttachments(
            @Part multiFileBodies: List<MultipartBody.Part>,
            @Part("message") message: RequestBody
    ): Call<PostTimeline>

    @POST("/api/timeline")
    fun postTimeline(@Body timelineRequestBody: String): Call<PostTimeline>

    @DELETE("/api/timeline/{id}")
    fun deleteTimelinePost(@Path("id") postId: Int): Call<Boolean>

    /**
     * unreadOnly is always sent, so the caller chooses between all notifications and unread ones
     * on every page.
     */
    @GET("/api/notification")
    fun getNotifications(@Query("offset") offset: Int, @Query("limit") limit: Int, @Query("unreadOnly") unreadOnly: Boolean): Call<List<NotificationItem>>

    @GET("/api/notification/count")
    fun getNotificationCount(): Call<NotificationCount>

    @PUT("/api/notification/{id}/markasunread")
    fun markNotificationAsUnread(@Path("id") id: String): Call<Void>

    @PUT("/api/notification/{id}/markasread")
    fun markNotificationAsRead(@Path("id") id: String): Call<Void>

    /**
     * Marks every notification in one request, with no ids, unlike the per-item PUT calls above.
     */
    @POST("/api/notification/markallasread")
    fun markAllNotificationsAsRead(): Call<Void>

    @GET("/api/search")
    fun searchEverything(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("searchTerm") searchTerm: String,
            @Query("type") type: String,
            @Query("sortBy") sortBy: String
    ): Call<SearchEverythingByFilterAPIResponse>

    /**
     * The excluded types and includeChildSections are fixed in the path, so only offset, limit,
     * section and term vary per call.
     */
    @GET("/api/search?excludedTypes=TopMenuSection,SideMenuItem,TeamSection&includeChildSections=true")
    fun searchSectionContent(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("sectionId") sectionId: Int,
            @Query("searchTerm") searchTerm: String
    ): Call<SearchEverythingByFilterAPIResponse>

    /**
     * Fixes the search term to * and the order in the path, so it lists a section's content newest
     * first without a term from the caller.
     */
    @GET("/api/search?searchTerm=*&excludedTypes=TopMenuSection,SideMenuItem,TeamSection&includeChildSections=true&sortby=datedesc")
    fun searchSectionByDateDesc(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("sectionId") sectionId: Int
    ): Call<SearchEverythingByFilterAPIResponse>

    /**
     * filterTypes is a single String, so a caller wanting several types must format them into one
     * value itself.
     */
    @GET("/api/mention")
    fun searchMentions(@Query("searchTerm") searchTerm: String, @Query("filterTypes") filterTypes: String): Call<Mentions>

    @GET("/api/broadcasts/me")
    fun getMyBroadcasts(): Call<Broadcasts>

    @GET("/api/broadcasts/{id}/page")
    fun getBroadcastPage(@Path("id") id: String): Call<BroadcastPage>

    /**
     * The parameter is named pageId but fills the {id} segment, which is the same id used by
     * getBroadcastPage.
     */
    @POST("/api/broadcasts/{id}/page/acknowledge")
    fun acknowledgeBroadcastPage(@Path("id") pageId: String): Call<Void>

    /**
     * The part is nullable; a null part adds nothing to the multipart body, so the request goes
     * out with no file.
     */
    @Multipart
    @POST("/api/asset/upload/assets")
    fun uploadAsset(@Part file: MultipartBody.Part?): Call<Asset>

    /**
     * The id must be non-null when the call is built, because Retrofit rejects a null path value
     * with an exception.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/people/{id}/profile-picture")
    fun updateProfilePicture(@Path("id") id: String?, @Body assetData: AssetModelToPassIntoRetrofit?): Call<Boolean>

    /**
     * Same path as searchPeople; without a searchTerm query this one lists people page by page.
     */
    @GET("/api/people")
    fun getPeople(@Query("offset") offset: Int, @Query("limit") limit: Int): Call<People>

    @GET("/api/people")
    fun searchPeople(@Query("offset") offset: Int, @Query("limit") limit: Int, @Query("searchTerm") searchTerm: String): Call<People>

    @PUT("/api/people/followers/{id}")
    fun followPerson(@Path("id") id: Int): Call<PersonProfile>

    @DELETE("/api/people/followers/{id}")
    fun unfollowPerson(@Path("id") id: Int): Call<PersonProfile>

    /**
     * includeOwner is sent on each call, and limit caps how many posts come back, with no offset
     * for later pages.
     */
    @GET("/api/person/{personId}/blog-post")
    fun getPersonBlogPosts(
            @Path("personId") personId: Int, @Query("includeOwner") includeOwner: Boolean,
            @Query("limit") limit: Int
    ): Call<GetPersonBlogListings>

    /**
     * Takes both the blog id and the person id, so the caller checks a given person's
     * subscription, not only the signed-in one's.
     */
    @GET("/api/blog/{blogId}/person/{id}/is-subscribed")
    fun isSubscribedToBlog(@Path("blogId") blogId: Int, @Path("id") personId: Int): Call<Boolean>

    @POST("/api/blog/{blogId}/person/{id}/subscribe")
    fun subscribeToBlog(@Path("blogId") blogId: Int, @Path("id") personId: Int): Call<Void>

    @POST("/api/blog/{blogId}/person/{id}/unsubscribe")
    fun unsubscribeFromBlog(@Path("blogId") blogId: Int, @Path("id") personId: Int): Call<Void>

    @GET("/api/blog/{blogId}/blog-post/{postId}")
    fun getBlogPost(@Path("blogId") blogId: Int, @Path("postId") postId: Int): Call<BlogPostItem>

    @GET("/api/blog/blog-post/featured")
    fun getFeaturedBlogs(@Query("limit") limit: Int): Call<FeaturedBlogs>

    @GET("/api/blog/blog-post/latest")
    fun getLatestBlogs(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<LatestBlogs>

    @GET("/api/blog/blog-post/subscribed")
    fun getSubscribedBlogs(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<SubscribedBlogs>

    @POST("/api/blog/{blogId}/blog-post/{postId}/like")
    fun likeBlogPost(@Path("blogId") blogId: Int, @Path("postId") postId: Int): Call<Void>

    @DELETE("/api/blog/{blogId}/blog-post/{postId}/like")
    fun unlikeBlogPost(@Path("blogId") blogId: Int, @Path("postId") postId: Int): Call<Void>

    /**
     * The caller passes the sortBy value.
     */
    @GET("/api/blog/{blogId}/blog-post/{postId}/comment")
    fun getBlogComments(@Path("blogId") blogId: Int, @Path("postId") postId: Int, @Query("limit") limit: Int,
                        @Query("sortBy") sortBy: String): Call<BlogComments>

    /**
     * This and addBlogPostCommentReply post to the same path; only the body type tells the server
     * whether a comment or a reply is being added.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment")
    fun addBlogPostComment(@Body blogPostCommentBody: BlogPostCommentBody, @Path("blogId") blogId: Int,
                           @Path("postId") postId: Int): Call<AddBlogPostComment?>

    @POST("/api/blog/{blogId}/blog-post/{postId}/comment")
    fun addBlogPostCommentReply(@Body blogPostCommentReplyBody: BlogPostCommentReplyBody,
                                @Path("blogId") blogId: Int, @Path("postId") postId: Int): Call<AddBlogPostCommentReply?>

    /**
     * The caller passes the sortBy value.
     */
    @GET("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/reply")
    fun getBlogCommentReplies(@Path("blogId") blogId: Int, @Path("postId") postId: Int, @Path("commentId") commentId: Int,
                              @Query("limit") limit: Int, @Query("sortBy") sortBy: String): Call<BlogCommentReplies>

    /**
     * Likes on comments and replies use POST and DELETE on the same /like path, unlike timeline
     * items.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/like")
    fun likeBlogComment(@Path("blogId") blogId: Int, @Path("postId") postId: Int, @Path("commentId") commentId: Int): Call<Void>

    @DELETE("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/like")
    fun unlikeBlogComment(@Path("blogId") blogId: Int, @Path("postId") postId: Int, @Path("commentId") commentId: Int): Call<Void>

    @POST("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/reply/{replyId}/like")
    fun likeBlogCommentReply(@Path("blogId") blogId: Int, @Path("postId") postId: Int, @Path("commentId") commentId: Int,
                             @Path("replyId") replyId: Int): Call<Void>

    @DELETE("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/reply/{replyId}/like")
    fun unlikeBlogCommentReply(@Path("blogId") blogId: Int, @Path("postId") postId: Int, @Path("commentId") commentId: Int,
                               @Path("replyId") replyId: Int): Call<Void>

    /**
     * An annotated getter: every read of this property makes Retrofit build a new Call, so reading
     * it twice gives two separate requests.
     */
    @get:GET("api/application-links")
    val applicationLinks: Call<ApplinksRequest>

    /**
     * Also an annotated getter; the /v2 prefix sets it apart from the /api paths used elsewhere.
     */
    @get:GET("/v2/info")
    val tenantInfo: Call<TenantInfo>

    /**
     * The Kotlin parameter is commentId but it fills the {actionId} segment, so it must hold the
     * id of the comment the files attach to.
     */
    @Multipart
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment/{actionId}/attachment")
    fun uploadBlogCommentAttachments(@Part attachmentFiles: List<MultipartBody.Part>, @Path("blogId") blogId: Int,
                                     @Path("postId") postId: Int, @Path("actionId") commentId: Int): Call<AddBlogCommentAttachmentsMultiFileBody?>

    /**
     * Adding and removing use PUT and DELETE on the same path, each answering with a Boolean.
     */
    @PUT("/api/page/{id}/favourites")
    fun addFavourite(@Path("id") pageId: Int): Call<Boolean>

    @DELETE("/api/page/{id}/favourites")
    fun removeFavourite(@Path("id") pageId: Int): Call<Boolean>

    /**
     * whoToAward fills the {recipient} segment, so the award goes to the person in the path, with
     * the details in the body.
     */
    @PUT("/api/people/{recipient}/reward/award")
    fun giveAwards(
            @Body giveAwardsRequestBody: GiveAwardsRequestBody,
            @Path("recipient") whoToAward: Int
    ): Call<GiveAwardsResponse>

    /**
     * Reads the stats for the person id in the path.
     */
    @GET("/api/people/{myPersonId}/reward/stats")
    fun getRewardStats(@Path("myPersonId") myPersonId: Int): Call<MyProfileRewardsStats>

}
