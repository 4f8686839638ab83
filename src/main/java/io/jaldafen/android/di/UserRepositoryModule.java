/*
 * A Dagger module that builds the persisted user repository from the component's Context, scoped
 * to one per component.
 */
package io.jaldafen.android.di;

import android.content.Context;

import dagger.Provides;

import io.jaldafen.android.data.repositories.old.UserRepository;

import javax.inject.Singleton;

@dagger.Module
public class UserRepositoryModule {
    @Provides
    @Singleton
    UserRepository getUserRepository(Context context) {
        return new UserRepository(context);
    }
}
