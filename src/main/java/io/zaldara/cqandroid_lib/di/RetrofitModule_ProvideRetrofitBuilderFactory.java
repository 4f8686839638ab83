/*
 * Supplies the Retrofit.Builder from RetrofitModule, asking the module again on each get.
 * proxyProvideRetrofitBuilder rejects a null builder with a NullPointerException carrying the
 * message below, so the Retrofit factory never receives null.
 */
package io.zaldara.cqandroid_lib.di;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetrofitModule_ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideRetrofitBuilderFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public Retrofit.Builder get() {
    return proxyProvideRetrofitBuilder(module);
  }

  public static RetrofitModule_ProvideRetrofitBuilderFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideRetrofitBuilderFactory(module);
  }

  public static Retrofit.Builder proxyProvideRetrofitBuilder(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideRetrofitBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
