package com.evvotec.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.home

/** The companies and subscriptions tests: an app config with several companies (seed home.multisite_app). */
abstract class MultisiteAppTest : AppTest() {

    /** The signed-in seed user opens the multi-company app, picks her country and city, and sees its companies. */
    fun companies(): BaseMainActivity {
        ApiServer.state.data.add("app", ApiServer.state.home.get("multisite_app").deepCopy())
        signIn()
        val activity = launchApp()
        waitForText(activity, "Perú")
        click(activity, "Perú")
        waitForText(activity, "Lima")
        click(activity, "Lima")
        waitForDestination(activity, R.id.companiesListFragment)
        return activity
    }

    fun company(name: String): BaseMainActivity {
        val activity = companies()
        waitForText(activity, name)
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        val item = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == name }
        item.findViewById<View>(R.id.img_cover).performClick()   // the company's logo
        waitForDestination(activity, R.id.companyDetailFragment)
        return activity
    }
}
