/*
 * Builds the CarrotApi client from the component's Retrofit, once per component.
 */
package io.zaldara.cqandroid_lib.di;

import dagger.Provides;

import io.zaldara.cqandroid_lib.CarrotApi;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@dagger.Module
public class ApiModule {
    @Provides
    @Singleton
    public CarrotApi provideApi(Retrofit retrofit) {
        return retrofit.create(CarrotApi.class);
    }
}
