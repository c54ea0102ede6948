package com.ixranix.khaledhabbachi.qibla.serviceAndInterface.service

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

import network.NetworkConnectionListener

/**
 * Connection state, and the one listener told of changes (from ConnectionLiveData's network
 * callback) on the main thread while it is set.
 */
object ReceiverConnection {
    private var listener: NetworkConnectionListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun setListener(listener: NetworkConnectionListener?) {
        this.listener = listener
    }

    internal fun notifyListener(isConnected: Boolean) {
        mainHandler.post { listener?.onNetworkConnectionChanged(isConnected) }
    }
}
