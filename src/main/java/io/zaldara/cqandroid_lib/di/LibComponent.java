/*
 * Joins the six modules into one graph and exposes the API client, context, Gson, user repository
 * and websocket service. Because the component is @Singleton, each singleton-scoped provision is
 * built once per component and then reused.
 */
package io.zaldara.cqandroid_lib.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Component;

import io.zaldara.cqandroid_lib.CarrotApi;
import io.zaldara.cqandroid_lib.repositories.IUserRepository;
import io.zaldara.cqandroid_lib.wss.WssService;

import javax.inject.Singleton;

@Singleton
@Component(modules = {RetrofitModule.class, ApiModule.class, ContextModule.class, GsonModule.class,
        RepositoryModule.class, WssServiceModule.class})
public interface LibComponent {
    CarrotApi getCarrotApi();

    Context getContext();

    Gson getGson();

    IUserRepository getUserRep();

    WssService getWssService();

    void inject(ApiModule apiModule);

    void inject(RepositoryModule repositoryModule);
}
