/*
 * Adapts ApiModule's provideApi method to Dagger's Factory interface: get pulls a Retrofit from
 * the injected provider on every call and hands it to the module. The static create and
 * proxyProvideApi give the same result without first holding a factory instance.
 */
package io.zaldara.cqandroid_lib.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.zaldara.cqandroid_lib.CarrotApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideApiFactory implements Factory<CarrotApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CarrotApi get() {
    // A null from the module fails here with a NullPointerException rather than reaching callers.
    return Preconditions.checkNotNull(module.provideApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideApiFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideApiFactory(module, retrofitProvider);
  }

  public static CarrotApi proxyProvideApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
