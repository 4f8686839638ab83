/*
 * Adapts WssServiceModule's provideWssService to Dagger's Factory interface, calling the module on
 * each get; DaggerLibComponent wraps it in DoubleCheck so the service is built once.
 */
package io.zaldara.cqandroid_lib.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.zaldara.cqandroid_lib.wss.WssService;

public final class WssServiceModule_ProvideWssServiceFactory implements Factory<WssService> {
  private final WssServiceModule module;

  public WssServiceModule_ProvideWssServiceFactory(WssServiceModule module) {
    this.module = module;
  }

  @Override
  public WssService get() {
    // A null from the module fails here with a NullPointerException instead of reaching callers.
    return Preconditions.checkNotNull(module.provideWssService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WssServiceModule_ProvideWssServiceFactory create(WssServiceModule module) {
    return new WssServiceModule_ProvideWssServiceFactory(module);
  }

  public static WssService proxyProvideWssService(WssServiceModule instance) {
    return Preconditions.checkNotNull(instance.provideWssService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
