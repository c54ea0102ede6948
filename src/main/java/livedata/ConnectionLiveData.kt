package livedata

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.lifecycle.LiveData

import com.ixranix.khaledhabbachi.qibla.serviceAndInterface.service.ReceiverConnection

/**
 * True while the device has a network, started once by MyApplication (API 21+). Each change is
 * also handed to ReceiverConnection's listener.
 */
object ConnectionLiveData : LiveData<Boolean>() {

    fun init(context: Context) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        postValue(ReceiverConnection.isConnected(context))
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = changed(true)
            override fun onLost(network: Network) = changed(false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(callback)
        } else {
            manager.registerNetworkCallback(
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback)
        }
    }

    // Callbacks arrive on a binder thread, hence postValue.
    private fun changed(isConnected: Boolean) {
        postValue(isConnected)
        ReceiverConnection.notifyListener(isConnected)
    }
}
