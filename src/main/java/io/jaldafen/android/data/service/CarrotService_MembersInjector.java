/*
 * Sets the userRepository and gson fields of a CarrotService from two providers. injectMembers
 * takes one value from each provider and passes it to the static setters. The component also calls
 * those setters directly with its own cached providers, so it needs no injector instance.
 */
package io.jaldafen.android.data.service;

import com.google.gson.Gson;

import dagger.MembersInjector;

import io.jaldafen.android.data.repositories.old.UserRepository;

import javax.inject.Provider;

public final class CarrotService_MembersInjector implements MembersInjector<CarrotService> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Gson> gsonProvider;

  public CarrotService_MembersInjector(
      Provider<UserRepository> userRepositoryProvider, Provider<Gson> gsonProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<CarrotService> create(
      Provider<UserRepository> userRepositoryProvider, Provider<Gson> gsonProvider) {
    return new CarrotService_MembersInjector(userRepositoryProvider, gsonProvider);
  }

  @Override
  public void injectMembers(CarrotService instance) {
    injectUserRepository(instance, userRepositoryProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectUserRepository(
      CarrotService instance, UserRepository userRepository) {
    // This writes the field directly, so userRepository and gson must stay visible to this
    // package.
    instance.userRepository = userRepository;
  }

  public static void injectGson(CarrotService instance, Gson gson) {
    instance.gson = gson;
  }
}
