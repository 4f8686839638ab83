/*
 * Forwards result callbacks to a receiver that can be attached and detached at any time. Results
 * arriving while none is attached are dropped. Callbacks run on the given handler's thread.
 */
package ru.talsalor.component.reader.engine.other

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class DetachableResultReceiver(handler: Handler) : ResultReceiver(handler) {
    private var mReceiver: Receiver? = null

    fun clearReceiver() {
        mReceiver = null
    }

    fun setReceiver(receiver: Receiver) {
        mReceiver = receiver
    }

    interface Receiver {
        fun onReceiveResult(resultCode: Int, resultData: Bundle)
    }

    /**
     * Does nothing when no receiver is set.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        if (mReceiver != null) {
            mReceiver!!.onReceiveResult(resultCode, resultData)
        }
    }
}
