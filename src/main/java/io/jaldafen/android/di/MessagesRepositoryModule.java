/*
 * Supplies a MessagesRepository built with its no-argument constructor. The builder creates this
 * module by default when none is set.
 */
package io.jaldafen.android.di;

import dagger.Provides;

import io.jaldafen.android.data.repositories.old.MessagesRepository;

import javax.inject.Singleton;

@dagger.Module
public class MessagesRepositoryModule {

    @Provides
    @Singleton
    MessagesRepository provideMessagesRepository(){
        return new MessagesRepository();
    }
}
