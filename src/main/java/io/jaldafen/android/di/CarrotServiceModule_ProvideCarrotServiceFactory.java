/*
 * Adapts CarrotServiceModule.provideCarrotService into a Dagger Factory. Each get() calls the
 * module method again and builds a new CarrotService, so caching comes only from the DoubleCheck
 * wrapper the component adds. A null result throws instead of being returned.
 */
package io.jaldafen.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.jaldafen.android.data.service.CarrotService;

public final class CarrotServiceModule_ProvideCarrotServiceFactory implements Factory<CarrotService> {
  private final CarrotServiceModule module;

  public CarrotServiceModule_ProvideCarrotServiceFactory(CarrotServiceModule module) {
    this.module = module;
  }

  @Override
  public CarrotService get() {
    return proxyProvideCarrotService(module);
  }

  public static CarrotServiceModule_ProvideCarrotServiceFactory create(CarrotServiceModule module) {
    return new CarrotServiceModule_ProvideCarrotServiceFactory(module);
  }

  public static CarrotService proxyProvideCarrotService(CarrotServiceModule instance) {
    // The message is the exception text thrown when the module method returns null.
    return Preconditions.checkNotNull(instance.provideCarrotService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
