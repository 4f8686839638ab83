package io.jaldafen.android.di;

import dagger.Provides;

import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper;

import javax.inject.Singleton;

@dagger.Module
public class NotificationHelperModule {
    // The component hands out the same helper that PushNotificationHelper.getInstance() gives.
    @Provides
    @Singleton
    PushNotificationHelper provideNotificationHelper() {
        return PushNotificationHelper.getInstance();
    }
}
