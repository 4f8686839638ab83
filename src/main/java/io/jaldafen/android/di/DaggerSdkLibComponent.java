/*
 * Implements SdkLibComponent by wiring seven module factories into cached providers and exposing
 * them through getters and inject methods. The Builder collects modules, adds defaults for four of
 * them, and throws for the three that have none. The constructor then creates every provider once.
 * Each provider is wrapped in DoubleCheck, so a dependency is built on its first get() and reused
 * for the life of this component. Two of the inject methods set fields from those same providers;
 * the other three do nothing.
 */
package io.jaldafen.android.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.jaldafen.android.data.db.CarrotSdkDB;
import io.jaldafen.android.data.repositories.old.MessagesRepository;
import io.jaldafen.android.data.repositories.old.UserRepository;
import io.jaldafen.android.data.service.CarrotService;
import io.jaldafen.android.data.service.CarrotService_MembersInjector;
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper;
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper_MembersInjector;
import io.jaldafen.android.ui.fab.FloatingButton;

import javax.inject.Provider;

public final class DaggerSdkLibComponent implements SdkLibComponent {
  private Provider<Context> provideContextSdkProvider;

  private Provider<UserRepository> getUserRepositoryProvider;

  private Provider<MessagesRepository> provideMessagesRepositoryProvider;

  private Provider<CarrotSdkDB> provideDbProvider;

  private Provider<PushNotificationHelper> provideNotificationHelperProvider;

  private Provider<CarrotService> provideCarrotServiceProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * The constructor is private, so Builder.build() is the only way to create this component.
   */
  private DaggerSdkLibComponent(Builder builder) {

    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // This must be assigned before the user repository provider, which receives this field;
    // swapping the two lines would pass null into that factory.
    this.provideContextSdkProvider = DoubleCheck.provider(ContextSdkModule_ProvideContextSdkFactory.create(builder.contextSdkModule));
    this.getUserRepositoryProvider = DoubleCheck.provider(UserRepositoryModule_GetUserRepositoryFactory.create(builder.userRepositoryModule, provideContextSdkProvider));
    this.provideMessagesRepositoryProvider = DoubleCheck.provider(MessagesRepositoryModule_ProvideMessagesRepositoryFactory.create(builder.messagesRepositoryModule));
    this.provideDbProvider = DoubleCheck.provider(DataBaseModule_ProvideDbFactory.create(builder.dataBaseModule));
    this.provideNotificationHelperProvider = DoubleCheck.provider(NotificationHelperModule_ProvideNotificationHelperFactory.create(builder.notificationHelperModule));
    // The service is built only from the module's stored context and app id, not from the cached
    // Context above, so the two contexts need not be the same object.
    this.provideCarrotServiceProvider = DoubleCheck.provider(CarrotServiceModule_ProvideCarrotServiceFactory.create(builder.carrotServiceModule));
    this.provideGsonProvider = DoubleCheck.provider(GsonModule_ProvideGsonFactory.create(builder.gsonModule));
  }

  @Override
  public Context getContextSdk() {
    return provideContextSdkProvider.get();
  }

  @Override
  public UserRepository getUserRepository() {
    return getUserRepositoryProvider.get();
  }

  @Override
  public MessagesRepository getMessagesRepository() {
    return provideMessagesRepositoryProvider.get();
  }

  @Override
  public CarrotSdkDB getSdkDataBase() {
    return provideDbProvider.get();
  }

  /**
   * This method and the next two are empty, so this component sets no members on CarrotSdkDB,
   * UserRepository or FloatingButton.
   */
  @Override
  public void inject(CarrotSdkDB sdkDataBase) {
  }

  @Override
  public void inject(UserRepository userRepository) {
  }

  @Override
  public void inject(FloatingButton floatingButton) {
  }

  @Override
  public PushNotificationHelper getNotificationHelper() {
    return provideNotificationHelperProvider.get();
  }

  @Override
  public CarrotService getCarrotService() {
    return provideCarrotServiceProvider.get();
  }

  @Override
  public void inject(CarrotService carrotService) {
    injectCarrotService(carrotService);
  }

  @Override
  public void inject(PushNotificationHelper pushNotificationHelper) {
    injectPushNotificationHelper(pushNotificationHelper);
  }

  /**
   * Both values come from the cached providers, so the service gets the same repository instance
   * that getUserRepository() returns.
   */
  private CarrotService injectCarrotService(CarrotService instance) {
    CarrotService_MembersInjector.injectUserRepository(instance, getUserRepositoryProvider.get());
    CarrotService_MembersInjector.injectGson(instance, provideGsonProvider.get());
    return instance;
  }

  /**
   * This uses the same cached database instance that getSdkDataBase() returns.
   */
  private PushNotificationHelper injectPushNotificationHelper(PushNotificationHelper instance) {
    PushNotificationHelper_MembersInjector.injectDb(instance, provideDbProvider.get());
    return instance;
  }

  /**
   * Each setter rejects null and returns this for chaining; calling the same setter twice keeps
   * only the later module.
   */
  public static final class Builder {
    private ContextSdkModule contextSdkModule;

    private UserRepositoryModule userRepositoryModule;

    private MessagesRepositoryModule messagesRepositoryModule;

    private DataBaseModule dataBaseModule;

    private NotificationHelperModule notificationHelperModule;

    private CarrotServiceModule carrotServiceModule;

    private GsonModule gsonModule;

    private Builder() {
    }

    /**
     * The checks run in field order, so only the first missing required module is reported; for
     * example, setting only dataBaseModule throws for ContextSdkModule.
     */
    public SdkLibComponent build() {
      if (contextSdkModule == null) {
        throw new IllegalStateException(ContextSdkModule.class.getCanonicalName() + " must be set");
      }
      // Optional modules get a fresh no-argument instance when none was set.
      if (userRepositoryModule == null) {
        this.userRepositoryModule = new UserRepositoryModule();
      }
      if (messagesRepositoryModule == null) {
        this.messagesRepositoryModule = new MessagesRepositoryModule();
      }
      if (dataBaseModule == null) {
        throw new IllegalStateException(DataBaseModule.class.getCanonicalName() + " must be set");
      }
      if (notificationHelperModule == null) {
        this.notificationHelperModule = new NotificationHelperModule();
      }
      if (carrotServiceModule == null) {
        throw new IllegalStateException(CarrotServiceModule.class.getCanonicalName() + " must be set");
      }
      if (gsonModule == null) {
        this.gsonModule = new GsonModule();
      }
      // The constructor reads the builder's fields once, so changing the builder afterwards does
      // not affect this component.
      return new DaggerSdkLibComponent(this);
    }

    public Builder contextSdkModule(ContextSdkModule contextSdkModule) {
      // A null module throws right away instead of failing later in build().
      this.contextSdkModule = Preconditions.checkNotNull(contextSdkModule);
      return this;
    }

    public Builder carrotServiceModule(CarrotServiceModule carrotServiceModule) {
      this.carrotServiceModule = Preconditions.checkNotNull(carrotServiceModule);
      return this;
    }

    public Builder userRepositoryModule(UserRepositoryModule userRepositoryModule) {
      this.userRepositoryModule = Preconditions.checkNotNull(userRepositoryModule);
      return this;
    }

    public Builder messagesRepositoryModule(MessagesRepositoryModule messagesRepositoryModule) {
      this.messagesRepositoryModule = Preconditions.checkNotNull(messagesRepositoryModule);
      return this;
    }

    public Builder gsonModule(GsonModule gsonModule) {
      this.gsonModule = Preconditions.checkNotNull(gsonModule);
      return this;
    }

    public Builder dataBaseModule(DataBaseModule dataBaseModule) {
      this.dataBaseModule = Preconditions.checkNotNull(dataBaseModule);
      return this;
    }

    public Builder notificationHelperModule(
        NotificationHelperModule notificationHelperModule) {
      this.notificationHelperModule = Preconditions.checkNotNull(notificationHelperModule);
      return this;
    }
  }
}
