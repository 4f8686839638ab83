/*
 * A Dagger module that provides the SDK's Gson, with custom deserializers for error bodies and
 * pop-up messages.
 */
package io.jaldafen.android.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import io.jaldafen.android.data.network.ErrorDeserializer;
import io.jaldafen.android.data.network.PopUpDeserializer;
import io.jaldafen.android.data.network.wss_responses.PopUpMessage;
import io.jaldafen.android.data.network.ErrorResponse;

import javax.inject.Singleton;

@dagger.Module
public class GsonModule {
    @Provides
    @Singleton
    Gson provideGson() {
        // Adapters are registered for exact classes, so only ErrorResponse and PopUpMessage use
        // the custom readers; every other type uses Gson's reflective mapping.
        return new GsonBuilder()
                .registerTypeAdapter(ErrorResponse.class, new ErrorDeserializer())
                .registerTypeAdapter(PopUpMessage.class, new PopUpDeserializer())
                .create();
    }
}
