/*
 * A Dagger factory for the user repository. On each get it fetches the Context from its provider
 * and passes it to the module method. Each call therefore builds a new repository unless the
 * caller keeps one.
 */
package io.jaldafen.android.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.jaldafen.android.data.repositories.old.UserRepository;

import javax.inject.Provider;

public final class UserRepositoryModule_GetUserRepositoryFactory implements Factory<UserRepository> {
  private final UserRepositoryModule module;

  private final Provider<Context> contextProvider;

  public UserRepositoryModule_GetUserRepositoryFactory(UserRepositoryModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    // The Context is read when get runs, not at construction, so the provider is asked once for
    // every repository built.
    return proxyGetUserRepository(module, contextProvider.get());
  }

  public static UserRepositoryModule_GetUserRepositoryFactory create(UserRepositoryModule module,
      Provider<Context> contextProvider) {
    return new UserRepositoryModule_GetUserRepositoryFactory(module, contextProvider);
  }

  public static UserRepository proxyGetUserRepository(UserRepositoryModule instance,
      Context context) {
    // If the module method returns null, this fails at once with a NullPointerException.
    return Preconditions.checkNotNull(instance.getUserRepository(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
