/*
 * Exposes MessagesRepositoryModule.provideMessagesRepository as a Dagger Factory. get() goes
 * through the static proxy, which calls the module method again on each call and throws instead of
 * returning null. The factory caches nothing itself; the component's DoubleCheck wrapper makes it
 * return a single repository. The module method is package-private and can be reached because this
 * class is in the same package.
 */
package io.jaldafen.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.jaldafen.android.data.repositories.old.MessagesRepository;

public final class MessagesRepositoryModule_ProvideMessagesRepositoryFactory implements Factory<MessagesRepository> {
  private final MessagesRepositoryModule module;

  public MessagesRepositoryModule_ProvideMessagesRepositoryFactory(MessagesRepositoryModule module) {
    this.module = module;
  }

  @Override
  public MessagesRepository get() {
    return proxyProvideMessagesRepository(module);
  }

  public static MessagesRepositoryModule_ProvideMessagesRepositoryFactory create(
      MessagesRepositoryModule module) {
    return new MessagesRepositoryModule_ProvideMessagesRepositoryFactory(module);
  }

  public static MessagesRepository proxyProvideMessagesRepository(
      MessagesRepositoryModule instance) {
    return Preconditions.checkNotNull(instance.provideMessagesRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
