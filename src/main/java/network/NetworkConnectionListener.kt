package network

/**
 * Told when the device gains or loses its network connection.
 */
interface NetworkConnectionListener {
    fun onNetworkConnectionChanged(isConnected: Boolean)
}
