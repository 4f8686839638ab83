/*
 * Turns NotificationHelperModule.provideNotificationHelper into a Dagger Factory of
 * PushNotificationHelper. Each get() calls the module method again, and the static proxy throws on
 * a null helper instead of returning it. The component wraps this factory in DoubleCheck, so
 * getNotificationHelper() returns one shared helper for the life of the component.
 */
package io.jaldafen.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper;

/**
 * The helper this factory returns has no db set. The component's inject(PushNotificationHelper)
 * assigns it separately.
 */
public final class NotificationHelperModule_ProvideNotificationHelperFactory implements Factory<PushNotificationHelper> {
  private final NotificationHelperModule module;

  public NotificationHelperModule_ProvideNotificationHelperFactory(
      NotificationHelperModule module) {
    this.module = module;
  }

  @Override
  public PushNotificationHelper get() {
    return proxyProvideNotificationHelper(module);
  }

  public static NotificationHelperModule_ProvideNotificationHelperFactory create(
      NotificationHelperModule module) {
    return new NotificationHelperModule_ProvideNotificationHelperFactory(module);
  }

  public static PushNotificationHelper proxyProvideNotificationHelper(
      NotificationHelperModule instance) {
    return Preconditions.checkNotNull(instance.provideNotificationHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
