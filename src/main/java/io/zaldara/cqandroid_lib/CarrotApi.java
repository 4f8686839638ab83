/*
 * Declares the chat server's HTTP endpoints as a Retrofit interface, which ApiModule turns into a
 * working client. Each method returns a cold Observable that sends its request when subscribed.
 * Paths are relative to the Retrofit base URL, except downloadFile, which takes a full URL. Most
 * responses come in a BaseResponse wrapper, which CarrotLib unwraps where it exposes the data
 * alone.
 */
package io.zaldara.cqandroid_lib;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.zaldara.cqandroid_lib.models.User;
import io.zaldara.cqandroid_lib.network.responses.BaseResponse;
import io.zaldara.cqandroid_lib.network.responses.conversation.ConversationResponse;
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation;
import io.zaldara.cqandroid_lib.network.responses.conversation.StartConversationData;
import io.zaldara.cqandroid_lib.network.responses.messages.ReplyFileData;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import okhttp3.ResponseBody;

public interface CarrotApi {
    @FormUrlEncoded
    @POST("users/auth")
    Observable<BaseResponse<User>> auth(@Field("api_key") String apiKey,
                                        @Field("user_id") String userId,
                                        @Field("auth_key") String authKey);

    @GET("users/{id}")
    Observable<BaseResponse<User>> getUser(@Path("id") String id);

    @FormUrlEncoded
    @POST("users/{id}/props")
    Observable<BaseResponse<JsonElement>> setUserProps(@Path("id") String id,
                                                       @Field("props") String props);

    @FormUrlEncoded
    @POST("users/{id}/events")
    Observable<BaseResponse<JsonElement>> trackEvent(@Path("id") String id,
                                                     @Field("event") String event,
                                                     @Field("params") String params);

    /**
     * Returns all of the user's conversations in one list, with no paging parameter.
     */
    @GET("users/{id}/conversations")
    Observable<BaseResponse<List<DataConversation>>> getConversations(@Path("id") String id);

    @GET("conversations/{id}")
    Observable<ConversationResponse> getConversation(@Path("id") String id);

    /**
     * Returns raw JSON rather than a typed response, so CarrotLib can keep each message's JSON as
     * it came, and Retrofit leaves out the after parameter when it is null.
     */
    @GET("conversations/{id}/parts")
    Observable<JsonObject> getMessages(@Path("id") String conversationId, @Query("after") String after);

    @FormUrlEncoded
    @POST("users/{id}/conversations")
    Observable<BaseResponse<StartConversationData>> startConversation(@Path("id") String userId,
                                                                      @Field("body") String body);

    /**
     * Same endpoint as the text overload, but multipart, with the file as its only part.
     */
    @Multipart
    @POST("users/{id}/conversations")
    Observable<BaseResponse<StartConversationData>> startConversation(@Path("id") String userId,
                                                                      @Part MultipartBody.Part file);

    /**
     * The boolean goes out as its text, "true" or "false", and random_id is sent as given.
     */
    @FormUrlEncoded
    @POST("conversations/{id}/reply")
    Observable<BaseResponse<JsonElement>> reply(@Path("id") String conversationId,
                                                @Field("body") String body,
                                                @Field("auto_assign") boolean autoAssign,
                                                @Field("random_id") String randomId);

    /**
     * Multipart request with the file part plus from_user and random_id as text parts built by
     * CarrotLib.
     */
    @Multipart
    @POST("conversations/{id}/reply")
    Observable<BaseResponse<ReplyFileData>> replyFile(@Path("id") String conversationId,
                                                      @Part MultipartBody.Part file,
                                                      @Part("from_user") RequestBody fromUserId,
                                                      @Part("random_id") RequestBody clientId);

    @GET("settings")
    Observable<BaseResponse<JsonObject>> getSettings();

    /**
     * Message endpoints live under conversations/parts/{id} and take a message id, not a
     * conversation id.
     */
    @FormUrlEncoded
    @POST("conversations/parts/{id}/auto_reply")
    Observable<BaseResponse<JsonElement>> updateAutoReply(@Path("id") String messageId,
                                                          @Field("replied") boolean replied);

    @FormUrlEncoded
    @POST("conversations/parts/{id}/bot_action")
    Observable<BaseResponse<JsonElement>> selectBotAction(@Path("id") String messageId,
                                                          @Field("action") String actionId,
                                                          @Field("answer") String answer);

    @FormUrlEncoded
    @POST("conversations/parts/{id}/vote")
    Observable<BaseResponse<JsonElement>> vote(@Path("id") String messageId, @Field("vote") int vote);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);
}
