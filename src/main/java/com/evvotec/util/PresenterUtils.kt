/*
 * Wires screens to their presenters. Each function takes a context and a view, then constructs the
 * matching presenter with that view and a freshly created SessionManager built from the context.
 * The new presenter is neither stored nor returned here, so the call matters only for what the
 * presenter's constructor does itself. When the context, or a nullable view, is null, the call
 * does nothing and gives no signal.
 */
package com.evvotec.util

import android.content.Context
import com.evvotec.view.areas.contracts.AreaContract
import com.evvotec.view.areas.presenters.ListAreaPresenter
import com.evvotec.view.explore_program.contracts.ExplorerContract
import com.evvotec.view.explore_program.presenters.ExplorePresenter
import com.evvotec.view.leads.contracts.DynamicFormContract
import com.evvotec.view.leads.presenter.DynamicFormPresenter
import com.evvotec.view.notifications.contracts.DetailNotificationContract
import com.evvotec.view.notifications.contracts.ListNotificationsContract
import com.evvotec.view.notifications.presenters.DetailNotificationPresenter
import com.evvotec.view.notifications.presenters.ListNotificationsPresenter
import com.evvotec.view.places.contracts.ListPlacesContract
import com.evvotec.view.places.presenters.ListPlacesPresenter
import com.evvotec.view.profile.contracts.ProfileContract
import com.evvotec.view.profile.presenters.ProfilePresenter
import com.evvotec.view.program_promotions.contracts.DetailOfferContract
import com.evvotec.view.program_promotions.presenters.DetailOfferPresenter
import com.evvotec.view.redemptions.contracts.RedemptionsContract
import com.evvotec.view.redemptions.presenters.ListRedemptionsPresenter
import com.evvotec.view.register.contracts.RegisterContract
import com.evvotec.view.register.presenters.RegisterPresenter
import com.evvotec.view.search.contracts.LocalitiesContract
import com.evvotec.view.search.presenters.LocalitiesPresenter
import com.evvotec.view.transfer.contracts.TransferContract
import com.evvotec.view.transfer.presenter.TransferPresenter

object PresenterUtils {

    /**
     * Both arguments are nullable, so a missing view or context skips construction. Calling again
     * builds a second presenter and a second session manager.
     */
    fun setDetailNotificationPresenter(context: Context?, view: DetailNotificationContract.View?) {
        if (null != view && null != context) DetailNotificationPresenter(view, SessionManager(context))
    }

    fun setDetailOfferPresenter(context: Context?, view: DetailOfferContract.View?) {
        if (null != view && null != context) DetailOfferPresenter(view, SessionManager(context))
    }

    /**
     * The view is non-null here, so only the context is checked.
     */
    fun setDynamicFormPresenter(context: Context?, view: DynamicFormContract.View) {
        if (null != context) DynamicFormPresenter(view, SessionManager(context))
    }

    /**
     * ExplorePresenter takes the session manager first and the view second, unlike most
     * constructors in this object.
     */
    fun setExplorerPresenter(context: Context?, view: ExplorerContract.View?) {
        if (null != view && null != context) ExplorePresenter(SessionManager(context), view)
    }

    /**
     * Despite the function name, this builds ListRedemptionsPresenter for a RedemptionsContract
     * view.
     */
    fun setListApplicationsPresenter(context: Context?, view: RedemptionsContract.View?) {
        if (null != view && null != context) ListRedemptionsPresenter(view, SessionManager(context))
    }

    /**
     * As in the explorer case, the session manager comes before the view.
     */
    fun setListAreaPresenter(context: Context?, view: AreaContract.View?) {
        if (null != view && null != context) ListAreaPresenter(SessionManager(context), view)
    }

    fun setListNotificationPresenter(context: Context?, view: ListNotificationsContract.View?) {
        if (null != view && null != context) ListNotificationsPresenter(view, SessionManager(context))
    }

    fun setListPlacesPresenter(context: Context?, view: ListPlacesContract.View?) {
        if (null != view && null != context) ListPlacesPresenter(view, SessionManager(context))
    }

    /**
     * As with profile and register below, only the context can be null.
     */
    fun setLocalitiesPresenter(context: Context?, view: LocalitiesContract.View) {
        if (null != context) LocalitiesPresenter(view, SessionManager(context))
    }

    fun setProfilePresenter(context: Context?, view: ProfileContract.View) {
        if (null != context) ProfilePresenter(view, SessionManager(context))
    }

    fun setRegisterPresenter(context: Context?, view: RegisterContract.View) {
        if (null != context) RegisterPresenter(view, SessionManager(context))
    }

    /**
     * Same guarded pattern: nothing is built unless both the view and the context are present.
     */
    fun setTransferPresenter(context: Context?, view: TransferContract.View?) {
        if (null != view && null != context) TransferPresenter(view, SessionManager(context))
    }

}
