/*
 * Provides the component's Gson, built with default settings and no custom type adapters, once per
 * component.
 */
package io.zaldara.cqandroid_lib.di;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class GsonModule {
    private Context context;

    public GsonModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return new GsonBuilder().create();
    }
}
