/*
 * Tracks whether the device has usable internet from three sources: ConnectivityManager callbacks
 * on API 21 and later, a one-off capability check when no state is cached, and an optional
 * two-second poll that opens a connection to the configured URL. All three write the shared
 * internetAvailable field that isInternetAvailable returns. The callbacks and the one-off check
 * also notify a single listener on the UI thread. Call register before relying on callbacks and
 * unregister to detach them, while the poll runs only while something subscribes to
 * observeInternetConnection.
 */
package ru.talsalor.environment.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import android.telephony.TelephonyManager

import com.facebook.react.bridge.UiThreadUtil
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.TimeUnit

import ru.talsalor.environment.Settings
import ru.talsalor.other.util.DebugUtil

class NetworkStateReceiver(context: Context, val settings: Settings) {
    private var connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * The callback is built only on API 21 and later, and below that it stays null, so register
     * and unregister do nothing and state comes only from isInternetAvailable or the poll.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            object: ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // The listener is posted to the UI thread, whereas the cached flag is written
                    // directly on whatever thread delivers the callback.
                    UiThreadUtil.runOnUiThread { stateListener?.invoke(true)  }
                    internetAvailable = true
                }
                override fun onLost(network: Network) {
                    super.onLost(network)
                    UiThreadUtil.runOnUiThread { stateListener?.invoke(false) }
                    internetAvailable = false
                }
            }
        else
            null

    /**
     * The URL is read once at construction, so the poll keeps probing it even if settings later
     * return a different one.
     */
    private val currentUrl = settings.getCurrentUrl()

    // Every two seconds tries to connect to the current URL to check reachability
    private val internetConnectionFlowable = Flowable.interval(2L, TimeUnit.SECONDS)
        .map {
            val internetStringUrl = currentUrl
            try {
                val url = URL(internetStringUrl)
                val httpsConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                // A 1500 ms connect timeout keeps each attempt shorter than the 2-second interval,
                // and any exception, including a timeout or a malformed URL, maps to false.
                httpsConnection.connectTimeout = 1500
                httpsConnection.connect()
                (httpsConnection as? HttpURLConnection)?.disconnect()
                true
            } catch (e: Exception) {
                false
            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext {
            // Each poll result overwrites the cached state, but unlike the callbacks it does not
            // notify the listener.
            internetAvailable = it
        }
        .doOnCancel { internetAvailable = null }
        .publish()
        .refCount()

    /**
     * Null means unknown, which makes isInternetAvailable recompute it. The poll resets it to null
     * when its last subscriber cancels.
     */
    private var internetAvailable: Boolean? = null

    private var stateListener: ((Boolean) -> Unit)? = null

    /**
     * Replaces any earlier listener. API 24 and later follows the system default network, while
     * API 21 to 23 instead registers for networks with cellular or Wi-Fi transport.
     */
    fun register(listener: ((Boolean) -> Unit)? = null) {
        this.stateListener = listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback?.let { networkCallback ->
                connectivityManager?.registerDefaultNetworkCallback(networkCallback)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val request: NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
            networkCallback?.let { networkCallback ->
                connectivityManager?.registerNetworkCallback(request, networkCallback)
            }
        }
    }

    /**
     * The listener is cleared only after the callback unregisters without error. An
     * IllegalArgumentException, such as for a callback that was never registered, is logged and
     * leaves the listener set.
     */
    fun unregister() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                networkCallback?.let { networkCallback ->
                    connectivityManager?.unregisterNetworkCallback(networkCallback)
                }
            }
            stateListener = null
        } catch (e: IllegalArgumentException) {
            DebugUtil.printStackTrace(e)
        }
    }

    @Suppress("DEPRECATION")
    fun isInternetAvailable(): Boolean {
        // The state is computed only when nothing is cached, otherwise the value stored by
        // callbacks or the poll is returned. Example: with no cache and an active network
        // connected over LTE cellular, isConnectionGood returns true, the listener gets true and
        // true is cached.
        if (internetAvailable == null) {
            val ni = connectivityManager?.activeNetworkInfo
            val isConnectionGood = isConnectionGood(ni)
            val result = ni != null && ni.isConnected && isConnectionGood

            UiThreadUtil.runOnUiThread { stateListener?.invoke(result) }

            internetAvailable = result
        }

        return internetAvailable == true
    }

    fun observeInternetConnection(): Flowable<Boolean> {
        // publish() shares one 2-second poll among all subscribers; subscribers that join later
        // miss earlier ticks. The poll starts with the first subscriber and stops when the last
        // one cancels.
        return internetConnectionFlowable
    }

    @Suppress("DEPRECATION")
    @SuppressLint("ObsoleteSdkInt")
    private fun isConnectionGood(networkInfo: NetworkInfo?): Boolean {
        // On API 23 and later every path returns inside this branch, so the type checks below run
        // only on older APIs, using the legacy NetworkInfo type.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager?.activeNetwork ?: return false
            if (connectivityManager?.getNetworkCapabilities(activeNetwork) == null) {
                return false
            }
            when {
                connectivityManager?.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true-> return true
                connectivityManager?.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true-> return true
                connectivityManager?.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true-> return true
                // Cellular speed still comes from the deprecated NetworkInfo subtype. A null
                // networkInfo passes null, which isMobileConnectionSubtypeFast counts as fast.
                connectivityManager?.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true-> return isMobileConnectionSubtypeFast(networkInfo?.subtype)
                else -> return false
            }
        } else {
            networkInfo?.type
        }
        return if (type != null && type == ConnectivityManager.TYPE_WIFI ||
            type != null && type == ConnectivityManager.TYPE_ETHERNET ||
            type != null && type == ConnectivityManager.TYPE_VPN
        ) {
            true
        } else if (type != null && type == ConnectivityManager.TYPE_MOBILE) {
            isMobileConnectionSubtypeFast(networkInfo?.subtype)
        } else {
            false
        }
    }

    /**
     * Maps a telephony network type to fast or slow. 2G-era types and NETWORK_TYPE_UNKNOWN give
     * false, 3G and LTE types give true, and any other value, including null or a newer type,
     * falls through to true.
     */
    private fun isMobileConnectionSubtypeFast(subType: Int?): Boolean {
        return  when (subType) {
            TelephonyManager.NETWORK_TYPE_1xRTT -> return false
            TelephonyManager.NETWORK_TYPE_CDMA -> return false
            TelephonyManager.NETWORK_TYPE_EDGE -> return false
            TelephonyManager.NETWORK_TYPE_GSM -> return false
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> return true
            TelephonyManager.NETWORK_TYPE_EVDO_A -> return true
            TelephonyManager.NETWORK_TYPE_GPRS -> return false
            TelephonyManager.NETWORK_TYPE_HSDPA -> return true
            TelephonyManager.NETWORK_TYPE_HSPA -> return true
            TelephonyManager.NETWORK_TYPE_HSUPA -> return true
            TelephonyManager.NETWORK_TYPE_UMTS -> return true
            TelephonyManager.NETWORK_TYPE_EHRPD -> return true
            TelephonyManager.NETWORK_TYPE_EVDO_B -> return true
            TelephonyManager.NETWORK_TYPE_HSPAP -> return true
            TelephonyManager.NETWORK_TYPE_IDEN -> return false
            TelephonyManager.NETWORK_TYPE_LTE -> return true
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> return false
            else -> true
        }
    }
}
