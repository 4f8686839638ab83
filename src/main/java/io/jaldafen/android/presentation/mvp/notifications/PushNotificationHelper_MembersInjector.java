/*
 * Fills the db field of a PushNotificationHelper from a provider of CarrotSdkDB. injectMembers
 * asks the provider for a database on each call and passes it to injectDb, which assigns the
 * field. injectDb can also be called directly when a database is already at hand.
 */
package io.jaldafen.android.presentation.mvp.notifications;

import dagger.MembersInjector;

import io.jaldafen.android.data.db.CarrotSdkDB;

import javax.inject.Provider;

public final class PushNotificationHelper_MembersInjector implements MembersInjector<PushNotificationHelper> {
  private final Provider<CarrotSdkDB> dbProvider;

  public PushNotificationHelper_MembersInjector(Provider<CarrotSdkDB> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public static MembersInjector<PushNotificationHelper> create(Provider<CarrotSdkDB> dbProvider) {
    return new PushNotificationHelper_MembersInjector(dbProvider);
  }

  @Override
  public void injectMembers(PushNotificationHelper instance) {
    injectDb(instance, dbProvider.get());
  }

  public static void injectDb(PushNotificationHelper instance, CarrotSdkDB db) {
    instance.db = db;
  }
}
