/*
 * Keeps the context and app id given to its constructor and builds a CarrotService from them. The
 * component caches the result, so only one service is created per component.
 */
package io.jaldafen.android.di;

import android.content.Context;

import dagger.Provides;

import io.jaldafen.android.data.service.CarrotService;

import javax.inject.Singleton;

@dagger.Module(includes = {ContextSdkModule.class})
public class CarrotServiceModule {
    private String appId;
    private Context context;

    // The component builder has no default for this module and throws if it is never supplied.
    public CarrotServiceModule(Context context, String appId) {
        this.appId = appId;
        this.context = context;
    }

    @Provides
    @Singleton
    public CarrotService provideCarrotService() {
        return new CarrotService(context, appId);
    }
}
