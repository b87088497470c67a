/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and how
 * fast the link is. Both checks return false when the service is unavailable or no network is
 * active. Any connection that is not mobile counts as fast. Only the listed mobile subtypes count
 * as slow, so unknown or newer subtypes count as fast.
 */
package com.evvotec.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object Connectivity {

    private fun getNetworkInfo(context: Context): NetworkInfo? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        return getNetworkInfo(context)?.isConnected == true
    }

    // Connected, and not on a 2G mobile network
    fun isConnectedFast(context: Context): Boolean {
        val info = getNetworkInfo(context) ?: return false
        if (!info.isConnected) return false
        if (info.type != ConnectivityManager.TYPE_MOBILE) return true
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> false
            else -> true
        }
    }
}
