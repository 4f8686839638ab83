/*
 * The SDK's singleton-scoped Dagger component, assembled from seven modules. It hands out the
 * shared Context, repositories, database, notification helper and service. It also fills the
 * fields of objects created outside it.
 */
package io.jaldafen.android.di;

import android.content.Context;

import dagger.Component;

import io.jaldafen.android.data.db.CarrotSdkDB;
import io.jaldafen.android.data.repositories.old.MessagesRepository;
import io.jaldafen.android.data.repositories.old.UserRepository;
import io.jaldafen.android.data.service.CarrotService;
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper;
import io.jaldafen.android.ui.fab.FloatingButton;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ContextSdkModule.class, UserRepositoryModule.class, MessagesRepositoryModule.class,
        DataBaseModule.class, NotificationHelperModule.class, CarrotServiceModule.class, GsonModule.class})
public interface SdkLibComponent {
    Context getContextSdk();

    UserRepository getUserRepository();

    MessagesRepository getMessagesRepository();

    CarrotSdkDB getSdkDataBase();

    void inject(CarrotSdkDB sdkDataBase);

    void inject(UserRepository userRepository);

    void inject(FloatingButton floatingButton);

    PushNotificationHelper getNotificationHelper();

    CarrotService getCarrotService();

    // CarrotService holds userRepository and gson as lateinit fields. This injection must
    // therefore run before its init or auth, or reading them throws
    // UninitializedPropertyAccessException.
    void inject(CarrotService carrotService);

    void inject(PushNotificationHelper pushNotificationHelper);
}
