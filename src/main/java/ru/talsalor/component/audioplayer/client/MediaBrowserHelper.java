/*
 * Bridges one media browser connection to any number of MediaControllerCompat.Callback listeners.
 * Control runs from connectionCallback, which builds the controller from the session token,
 * through controllerCallback, which is registered on that controller and copies each event to
 * every listener, to the subclass hooks onConnected and onChildrenLoaded. The listener list lasts
 * as long as the helper, while mediaBrowser and mediaController exist only between onStart and
 * onStop, so callers pair those two calls with their own lifecycle.
 */
package ru.talsalor.component.audioplayer.client;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a MediaBrowserServiceCompat: onStart() connects and subscribes to the browse root,
 * onStop() disconnects. Controller callbacks registered here outlive reconnects and get the current
 * metadata and playback state as soon as they are registered or the controller connects.
 */
public class MediaBrowserHelper {

    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Listeners are only ever added; registering the same one twice makes it hear every event
     * twice.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // Built here rather than in onStart because the session token is available only once
            // the browser has connected.
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            mediaController.registerCallback(controllerCallback);
            // Pushes the current metadata and state at once, so listeners registered before the
            // connection are filled in without waiting for the next change.
            controllerCallback.onMetadataChanged(mediaController.getMetadata());
            controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            // The subclass hook runs before the subscription, so it can use the controller before
            // any children arrive.
            MediaBrowserHelper.this.onConnected(mediaController);
            // Subscribing to the root makes the service deliver its top-level items to
            // onChildrenLoaded.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
        }
    };

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            for (MediaControllerCompat.Callback callback : callbacks) {
                // Each listener first gets a null state, the same "nothing playing" signal onStop
                // sends, and then the destroy event itself.
                callback.onPlaybackStateChanged(null);
                callback.onSessionDestroyed();
            }
        }
    };

    private MediaBrowserCompat mediaBrowser;
    @Nullable
    private MediaControllerCompat mediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void onStart() {
        // A second onStart without an onStop in between is ignored, so a cycle creates at most one
        // browser.
        if (mediaBrowser == null) {
            // The null root hints Bundle sends no extra options to the service.
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mediaController != null) {
            // Unregistered before the reference is dropped, so the old controller stops calling
            // into this helper after stop.
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        if (mediaBrowser != null) {
            if (mediaBrowser.isConnected()) {
                mediaBrowser.disconnect();
            }
            mediaBrowser = null;
        }
        // The views go back to "nothing playing".
        controllerCallback.onMetadataChanged(null);
        controllerCallback.onPlaybackStateChanged(null);
    }

    /**
     * Called once the controller of the service's session is ready.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called with the children of the browse root after subscribing.
     */
    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    @Nullable
    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    /**
     * Null until the service is connected.
     */
    @Nullable
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mediaController == null ? null : mediaController.getTransportControls();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
        // Before the connection there is nothing to replay; onConnected fills the new listener in
        // later.
        if (mediaController != null) {
            callback.onMetadataChanged(mediaController.getMetadata());
            callback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }
}
