/*
 * Hands the component the user repository given to its constructor, the same object on every
 * request, and its factory rejects a null repository.
 */
package io.zaldara.cqandroid_lib.di;

import dagger.Provides;

import io.zaldara.cqandroid_lib.repositories.IUserRepository;

import javax.inject.Singleton;

@dagger.Module
public class RepositoryModule {
    private IUserRepository userRepository;

    public RepositoryModule(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Provides
    @Singleton
    public IUserRepository provideUser() {
        return userRepository;
    }
}
