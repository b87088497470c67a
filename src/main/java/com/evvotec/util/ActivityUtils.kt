package com.evvotec.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.Date

object ActivityUtils {

    private const val HOUR_MILLIS = 60 * 60 * 1000L

    // Adds fragment into the container frameId of the activity
    fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: Fragment, frameId: Int) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(frameId, fragment)
        transaction.commit()
    }

    fun currentTimeToLong(): Long {
        return System.currentTimeMillis()
    }

    fun convertLongToTime(time: Long): Date {
        return Date(time)
    }

    // Whole hours elapsed from start to end
    fun hoursDifference(start: Date, end: Date): Long {
        return (end.time - start.time) / HOUR_MILLIS
    }
}
