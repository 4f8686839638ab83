/*
 * Entry point to the chat server. The constructor builds the Dagger component from the given
 * context and user repository, keeps it in a static field, and takes the API client from it. Each
 * public method forwards to CarrotApi, some unwrap BaseResponse to its data, and getMessages also
 * attaches each message's raw JSON. The file form of startConversation and replyFile turn a File
 * into a multipart part through filePart. Other classes reach the component through
 * getLibComponents.
 */
package io.zaldara.cqandroid_lib;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.zaldara.cqandroid_lib.di.ContextModule;
import io.zaldara.cqandroid_lib.di.DaggerLibComponent;
import io.zaldara.cqandroid_lib.di.GsonModule;
import io.zaldara.cqandroid_lib.di.LibComponent;
import io.zaldara.cqandroid_lib.di.RepositoryModule;
import io.zaldara.cqandroid_lib.di.RetrofitModule;
import io.zaldara.cqandroid_lib.models.User;
import io.zaldara.cqandroid_lib.network.responses.BaseResponse;
import io.zaldara.cqandroid_lib.network.responses.conversation.ConversationResponse;
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation;
import io.zaldara.cqandroid_lib.network.responses.conversation.StartConversationData;
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData;
import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse;
import io.zaldara.cqandroid_lib.network.responses.messages.ReplyFileData;
import io.zaldara.cqandroid_lib.repositories.IUserRepository;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CarrotLib {
    /**
     * Shared by all instances and replaced by each constructor call, and null until the first
     * CarrotLib is built. getMessages reads its Gson from here.
     */
    private static LibComponent libComponents;

    private final CarrotApi api;

    public CarrotLib(Context context, IUserRepository userRepository) {
        libComponents = DaggerLibComponent.builder()
                .contextModule(new ContextModule(context))
                .gsonModule(new GsonModule(context))
                .repositoryModule(new RepositoryModule(userRepository))
                .retrofitModule(new RetrofitModule(context, userRepository))
                .build();
        // Each instance keeps the client of the component it built, even after a later instance
        // replaces the static one.
        api = libComponents.getCarrotApi();
    }

    public static LibComponent getLibComponents() {
        return libComponents;
    }

    public Observable<BaseResponse<User>> auth(String apiKey, String userId, String authKey) {
        return api.auth(apiKey, userId, authKey);
    }

    public Observable<User> getUser(String id) {
        // Returns the data alone, so a response without data ends the stream with an error, since
        // RxJava 2 map does not accept null.
        return api.getUser(id).map(BaseResponse::getData);
    }

    public Observable<BaseResponse<JsonElement>> setUserProps(String userId, String props) {
        return api.setUserProps(userId, props);
    }

    public Observable<BaseResponse<JsonElement>> trackEvent(String userId, String event, String params) {
        return api.trackEvent(userId, event, params);
    }

    public Observable<List<DataConversation>> getConversations(String userId) {
        return api.getConversations(userId).map(BaseResponse::getData);
    }

    public Observable<ConversationResponse> getConservation(String conversationId) {
        return api.getConversation(conversationId);
    }

    public Observable<MessagesResponse> getMessages(String conversationId) {
        // With no after value, the request carries no after parameter.
        return getMessages(conversationId, null);
    }

    /**
     * A page of the conversation's messages; each message keeps its JSON as it came for the web view.
     */
    public Observable<MessagesResponse> getMessages(String conversationId, String after) {
        // Parses the whole body with the component's Gson, then pairs the raw data array with the
        // parsed list by index.
        return api.getMessages(conversationId, after).map(json -> {
            MessagesResponse response = libComponents.getGson().fromJson(json, MessagesResponse.class);
            JsonElement rawMessages = json.get("data");
            response.setSourceData(rawMessages);
            // Without a parsed list, or when the raw data is missing or not an array, the messages
            // get no source JSON.
            if (response.getData() != null && rawMessages != null && rawMessages.isJsonArray()) {
                JsonArray array = rawMessages.getAsJsonArray();
                // Stops at the shorter of the two lists: with 3 raw entries and 2 parsed messages,
                // indexes 0 and 1 are paired and the third entry is skipped.
                for (int i = 0; i < array.size() && i < response.getData().size(); i++) {
                    // A raw entry that is not an object gives null. An entry org.json cannot parse
                    // throws JSONException, which ends the stream with an error.
                    response.getData().get(i).setSourceJsonData(toJsonObject(array.get(i)));
                }
            }
            return response;
        });
    }

    public Observable<BaseResponse<StartConversationData>> startConversation(String userId, String body) {
        return api.startConversation(userId, body);
    }

    public Observable<BaseResponse<StartConversationData>> startConversation(String userId, File file) {
        return api.startConversation(userId, filePart(file));
    }

    public Observable<BaseResponse<JsonElement>> reply(String conversationId, String body, boolean autoAssign, String randomId) {
        return api.reply(conversationId, body, autoAssign, randomId);
    }

    public Observable<BaseResponse<ReplyFileData>> replyFile(String conversationId, File file, String fromUserId, String clientId) {
        // Both extra fields go as text/plain parts, and a null sender becomes an empty string.
        MediaType text = MediaType.parse("text/plain");
        return api.replyFile(conversationId, filePart(file),
                RequestBody.create(fromUserId == null ? "" : fromUserId, text),
                RequestBody.create(clientId, text));
    }

    private static MultipartBody.Part filePart(File file) {
        // Sent under the form name "file" with the file's own name, always as
        // application/octet-stream whatever its content.
        return MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
    }

    private static JSONObject toJsonObject(JsonElement element) throws JSONException {
        // Converts from Gson's tree to org.json by printing the element and parsing the text
        // again.
        return element.isJsonObject() ? new JSONObject(element.toString()) : null;
    }

    public Observable<JsonObject> getSettings() {
        // Unwraps to the data the same way getUser does.
        return api.getSettings().map(BaseResponse::getData);
    }

    public Observable<BaseResponse<JsonElement>> updateAutoReply(String messageId, boolean replied) {
        return api.updateAutoReply(messageId, replied);
    }

    public Observable<BaseResponse<JsonElement>> selectBotAction(String messageId, String actionId, String answer) {
        return api.selectBotAction(messageId, actionId, answer);
    }

    public Observable<BaseResponse<JsonElement>> vote(String messageId, int vote) {
        return api.vote(messageId, vote);
    }

    public Observable<ResponseBody> downloadFile(String url) {
        // Not unwrapped, so the body is handed over as a stream that the subscriber reads and
        // closes.
        return api.downloadFile(url);
    }
}
