/*
 * A Dagger factory that produces the database by calling the module's provideDb on every get, with
 * no caching of its own.
 */
package io.jaldafen.android.di;

import io.jaldafen.android.data.db.CarrotSdkDB;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataBaseModule_ProvideDbFactory implements Factory<CarrotSdkDB> {
  private final DataBaseModule module;

  public DataBaseModule_ProvideDbFactory(DataBaseModule module) {
    this.module = module;
  }

  @Override
  public CarrotSdkDB get() {
    return proxyProvideDb(module);
  }

  public static DataBaseModule_ProvideDbFactory create(DataBaseModule module) {
    return new DataBaseModule_ProvideDbFactory(module);
  }

  public static CarrotSdkDB proxyProvideDb(DataBaseModule instance) {
    // If provideDb returns null, this throws a NullPointerException with the given message instead
    // of passing the null on.
    return Preconditions.checkNotNull(instance.provideDb(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
