/*
 * Lists areas and countries from the app data cached in SessionManager, and saves the user's
 * chosen area to the server. Each list method runs only when the view is active and not already
 * loading. It shows the loader, fills the view straight from sessionManager.app, then hides the
 * loader, all in one synchronous pass. setArea is the only asynchronous path: it sends an Account
 * update through RequestUser and, on success, writes the returned user, the chosen area and its
 * country back into the session before telling the view.
 */
package com.evvotec.view.areas.presenters

import android.content.Context
import com.evvotec.base.*
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.handlers.Account
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Area
import com.evvotec.models.Country
import com.evvotec.models.UserBederr
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.adapters.handlers.AreaItem
import com.evvotec.view.areas.contracts.AreaContract

class ListAreaPresenter(internal var sessionManager: SessionManager, internal var mView: AreaContract.View) : AreaContract.Presenter {

    init {
        // The presenter registers itself with the view during construction, so the view has its
        // presenter as soon as this object exists.
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun getAreas(context: Context, country: Country?) {
        val app = sessionManager.app
        val userArea = sessionManager.area

        if (mView.isActive && !mView.isLoading) {

            mView.showLoad()

            if (app != null) {

                when (country) {
                    // A null country lists every area; otherwise only the areas for that country
                    // uid are listed. Each Area's select flag is changed on the object itself, set
                    // true only where its uid equals the session area's uid. With no stored area,
                    // userArea?.uid is null, so no area with a non-null uid is marked.
                    null -> mView.setAreas(ArrayList(app.areas.map {
                        it.isSelect = it.uid == userArea?.uid
                        AreaItem(it)
                    }))
                    else -> mView.setAreas(ArrayList(app.areasByCountry(country.uid).map {
                        it.isSelect = it.uid == userArea?.uid
                        AreaItem(it)
                    }))
                }
            }

            mView.hideLoad()
        }
    }

    /**
     * Like getAreas, but a country's areas go to the view under that country, counted down by updateOperations.
     */
    override fun getAreasByCountry(context: Context, country: Country?) {
        val app = sessionManager.app
        val userArea = sessionManager.area

        if (mView.isActive && !mView.isLoading) {

            mView.showLoad()

            if (app != null) {

                mView.updateOperations()
                when (country) {
                    null -> mView.setAreas(ArrayList(app.areas.map {
                        it.isSelect = it.uid == userArea?.uid
                        AreaItem(it)
                    }))
                    else -> mView.setAreas(ArrayList(app.areasByCountry(country.uid).map {
                        it.isSelect = it.uid == userArea?.uid
                        AreaItem(it)
                    }), country)
                }
            }

            mView.hideLoad()
        }
    }

    override fun getCountries(context: Context) {
        val app = sessionManager.app

        if (mView.isActive && !mView.isLoading) {
            mView.showLoad()

            if (app != null) {
                mView.hideLoad()
                // A null country list reaches the view as an empty list.
                mView.setCountries(app.countries ?: ArrayList())
            } else {
                mView.hideLoad()
            }
        }
    }

    override fun setArea(context: Context, areaDto: Area) {
        val token = sessionManager.userToken ?: ""
        val clientId = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        val account = Account()

        // Unlike the list methods, this checks only isLoading, not isActive. It uses the update
        // indicator, not the load indicator.
        if (!mView.isLoading) {
            mView.showUpdate()
            // Only the area uid is set on the Account sent to updateAccount.
            account.area = areaDto.uid

            RequestUser.updateAccount(context, token, account, clientId, object : ResponseObject<UserBederr>() {
                override fun failureObject(code: Int, error: String) {
                    mView.hideUpdate()
                    mView.setError(error)
                }

                // The main country comes from the area on the returned user, but the stored area
                // is the areaDto passed in. The view is notified only after all three session
                // writes are done.
                override fun successObject(code: Int, user: UserBederr) {
                    mView.hideUpdate()
                    sessionManager.setMainCountry(user.area?.country)
                    sessionManager.area = areaDto
                    sessionManager.user = user
                    mView.successAreaSetter(areaDto)
                }
            })
        }
    }

}
