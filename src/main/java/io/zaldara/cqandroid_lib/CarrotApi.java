package io.zaldara.cqandroid_lib;

import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.zaldara.cqandroid_lib.models.User;
import io.zaldara.cqandroid_lib.network.responses.BaseResponse;
import io.zaldara.cqandroid_lib.network.responses.conversation.ConversationResponse;
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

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

    @GET("users/{id}/conversations")
    Observable<BaseResponse<List<DataConversation>>> getConversations(@Path("id") String id);

    @GET("conversations/{id}")
    Observable<ConversationResponse> getConversation(@Path("id") String id);
}
