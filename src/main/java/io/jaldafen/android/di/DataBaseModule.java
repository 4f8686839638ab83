/*
 * A Dagger module that builds the SDK's Room database file "carrot_sdk.db" from the Context passed
 * to its constructor.
 */
package io.jaldafen.android.di;

import android.content.Context;

import androidx.room.Room;

import dagger.Provides;

import io.jaldafen.android.data.db.CarrotSdkDB;

import javax.inject.Singleton;

@dagger.Module
public class DataBaseModule {
    private Context context;

    public DataBaseModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    CarrotSdkDB provideDb() {
        // If the version changes and there is no migration, Room recreates the database and its
        // stored rows are lost.
        return Room.databaseBuilder(context, CarrotSdkDB.class, "carrot_sdk.db")
                .fallbackToDestructiveMigration()
                .build();
    }
}
