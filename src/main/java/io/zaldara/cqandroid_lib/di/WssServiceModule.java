package io.zaldara.cqandroid_lib.di;

import dagger.Provides;

import io.zaldara.cqandroid_lib.CarrotLib;
import io.zaldara.cqandroid_lib.wss.WssService;

import javax.inject.Singleton;

@dagger.Module(includes = {ContextModule.class, RepositoryModule.class})
public class WssServiceModule {
    @Provides
    @Singleton
    public WssService provideWssService(){
        // Any exception thrown while building the service is rethrown with its original cause
        // attached.
        try {
            return new WssService(CarrotLib.getLibComponents().getContext());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to create WssService", e);
        }
    }
}
