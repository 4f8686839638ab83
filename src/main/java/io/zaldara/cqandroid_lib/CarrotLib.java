package io.zaldara.cqandroid_lib;

import android.content.Context;

import com.google.gson.JsonElement;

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
import io.zaldara.cqandroid_lib.repositories.IUserRepository;

import java.util.List;

public class CarrotLib {
    private static LibComponent libComponents;

    private final CarrotApi api;

    public CarrotLib(Context context, IUserRepository userRepository) {
        libComponents = DaggerLibComponent.builder()
                .contextModule(new ContextModule(context))
                .gsonModule(new GsonModule(context))
                .repositoryModule(new RepositoryModule(userRepository))
                .retrofitModule(new RetrofitModule(context, userRepository))
                .build();
        api = libComponents.getCarrotApi();
    }

    public static LibComponent getLibComponents() {
        return libComponents;
    }

    public Observable<BaseResponse<User>> auth(String apiKey, String userId, String authKey) {
        return api.auth(apiKey, userId, authKey);
    }

    public Observable<User> getUser(String id) {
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
}
