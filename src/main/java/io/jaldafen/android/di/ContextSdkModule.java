/*
 * A Dagger module that holds the Context passed to its constructor and provides it as the
 * component's single Context.
 */
package io.jaldafen.android.di;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ContextSdkModule {
    private Context context;

    public ContextSdkModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public Context provideContextSdk() {
        return context;
    }
}
