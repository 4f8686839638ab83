/*
 * Supplies the user repository of a RepositoryModule on each get. proxyProvideUser calls the
 * module and checks the result, so a module built with a null repository fails here with a
 * NullPointerException and the message below.
 */
package io.zaldara.cqandroid_lib.di;

import io.zaldara.cqandroid_lib.repositories.IUserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideUserFactory implements Factory<IUserRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideUserFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public IUserRepository get() {
    return proxyProvideUser(module);
  }

  public static RepositoryModule_ProvideUserFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvideUserFactory(module);
  }

  public static IUserRepository proxyProvideUser(RepositoryModule instance) {
    return Preconditions.checkNotNull(instance.provideUser(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
