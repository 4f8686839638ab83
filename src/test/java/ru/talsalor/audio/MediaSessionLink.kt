/*
 * A session the app creates is answered by a session proxy that stores what it publishes and tells
 * registered controller callbacks. A controller proxy over the same fields reads that state back.
 * It hands transport calls to the session's callback stub. Both proxies share one record and one
 * binder, so a controller built from the session's token reaches the session.
 */
package ru.talsalor.audio

import android.content.Intent
import android.content.pm.ParceledListSlice
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaSessionManager

/**
 * Robolectric answers the system's media session service with empty proxies, so a MediaController
 * built from a session token reaches nothing. This stands in for that service in the test's
 * process: each session's record keeps what the session publishes (flags, metadata, state, queue)
 * and tells the registered controllers, and its controller binder hands each transport call on to
 * the session's own callback stub, as the system does.
 */
@Implements(MediaSessionManager::class)
class LinkedMediaSessionManager : ShadowMediaSessionManager() {
    /**
     * Each created session gets its own SessionRecord, and only its session proxy goes back to the
     * platform.
     */
    @Implementation
    protected fun createSession(cbStub: MediaSession.CallbackStub, tag: String, sessionInfo: Bundle?): ISession =
        SessionRecord(cbStub).session
}

/** The real MediaController, talking to the session binder (Robolectric's own shadow answers by itself). */
@Implements(MediaController::class)
class RealMediaController

private class SessionRecord(private val stub: MediaSession.CallbackStub) {
    /**
     * One Binder answers asBinder for both proxies, so controller and session look like one remote
     * object.
     */
    private val binder = Binder()
    private var flags = 0L
    private var metadata: MediaMetadata? = null
    private var state: PlaybackState? = null
    private var queue: List<MediaSession.QueueItem>? = null
    private val callbacks = mutableListOf<ISessionControllerCallback>()

    /**
     * Copying the list first lets a callback register or unregister during an event without a
     * ConcurrentModificationException.
     */
    private fun tell(event: (ISessionControllerCallback) -> Unit) = callbacks.toList().forEach(event)

    /**
     * registerCallback takes args[1] because the package name comes first. Unregistering compares
     * binders, since the same callback may arrive as a different object.
     */
    val controller: ISessionController = proxy { name, args ->
        when (name) {
            "registerCallback" -> callbacks.add(args[1] as ISessionControllerCallback)
            "unregisterCallback" -> callbacks.removeAll { it.asBinder() == (args[0] as ISessionControllerCallback).asBinder() }
            "getFlags" -> flags
            "getMetadata" -> metadata
            "getPlaybackState" -> state
            "getQueue" -> queue?.let { ParceledListSlice(it) }
            "getPackageName" -> args.firstOrNull() ?: "ru.talsalor"
            "sendMediaButton" -> {
                // The caller's pid and uid are this process's own, and the key event rides in an
                // ACTION_MEDIA_BUTTON intent, as the stub expects.
                stub.onMediaButtonFromController(args[0] as String, Process.myPid(), Process.myUid(),
                    Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, args[1] as KeyEvent))
                true
            }
            // play -> onPlay, seekTo -> onSeekTo, sendCustomAction -> onCustomAction, sendCommand -> onCommand ...
            else -> {
                // For example, sendCustomAction becomes onCustomAction and play becomes onPlay.
                val target = "on" + name.removePrefix("send").replaceFirstChar { it.uppercase() }
                // The stub's methods take pid and uid after the package name, hence two more
                // parameters. seekTo(pkg, pos) has 2 args and matches onSeekTo(pkg, pid, uid, pos)
                // with 4. A name with no match returns null.
                stub.javaClass.methods.firstOrNull { it.name == target && it.parameterCount == args.size + 2 }
                    ?.invoke(stub, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
            }
        }
    }

    val session: ISession = proxy { name, args ->
        when (name) {
            "getController" -> controller
            "setFlags" -> flags = (args[0] as Int).toLong()
            "setMetadata" -> (args[0] as MediaMetadata?).let { m -> metadata = m; tell { it.onMetadataChanged(m) } }
            "setPlaybackState" -> (args[0] as PlaybackState?).let { s -> state = s; tell { it.onPlaybackStateChanged(s) } }
            "resetQueue" -> { queue = null; tell { it.onQueueChanged(null) } }
            "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { list ->
                queue = list
                // Controllers get the new queue wrapped as getQueue returns it.
                tell { it.onQueueChanged(ParceledListSlice(list)) }
            }
            "destroySession" -> tell { it.onSessionDestroyed() }
            else -> null
        }
    }

    /**
     * Object's methods are answered here by identity. Void calls return null. A null answer for a
     * primitive return type becomes false or zero, since a proxy returning null there throws
     * NullPointerException. Other types return null.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
            when (method.name) {
                "asBinder" -> binder
                "hashCode" -> System.identityHashCode(self)
                "equals" -> self === args?.get(0)
                "toString" -> "SessionRecord.${T::class.java.simpleName}"
                else -> answer(method.name, args ?: emptyArray()).takeIf { method.returnType != Void.TYPE }
                    ?: when (method.returnType) {
                        // An unhandled boolean call answers false.
                        java.lang.Boolean.TYPE -> false
                        java.lang.Long.TYPE -> 0L
                        Integer.TYPE -> 0
                        else -> null
                    }
            }
        } as T
}
