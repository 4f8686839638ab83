// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory, which ExoPlayer removed before
// 2.14.2 (the version served): the two factory forms the app calls, built on SimpleExoPlayer.Builder.
// Context is @Nullable only because the package is @NonNullApi and a caller passes Fragment.context;
// a null one fails inside the builder.
package com.google.android.exoplayer2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(@Nullable Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }

    public static SimpleExoPlayer newSimpleInstance(@Nullable Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).build();
    }
}
