/*
 * Wraps ContextSdkModule.provideContextSdk as a Dagger Factory of Context. get() delegates to the
 * static proxy, which throws on a null Context instead of returning it. The component wraps this
 * factory in DoubleCheck, so the module method runs at most once per component.
 */
package io.jaldafen.android.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextSdkModule_ProvideContextSdkFactory implements Factory<Context> {
  private final ContextSdkModule module;

  public ContextSdkModule_ProvideContextSdkFactory(ContextSdkModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyProvideContextSdk(module);
  }

  public static ContextSdkModule_ProvideContextSdkFactory create(ContextSdkModule module) {
    return new ContextSdkModule_ProvideContextSdkFactory(module);
  }

  public static Context proxyProvideContextSdk(ContextSdkModule instance) {
    return Preconditions.checkNotNull(instance.provideContextSdk(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
