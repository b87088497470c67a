/*
 * Defines the pickup timetable module as a view/presenter pair. The presenter fetches intervals
 * for a context and optional filters, and the view receives the list through setTimetable.
 */
package com.evvotec.view.pickup.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Interval

/**
 * Contratos para el módulo de horario de recojo. <br></br>
 * 1. Vista: para el comportamiento de la actividad en el módulo de horario de recojo. <br></br>
 * 2. Presentador: para la obtención de los horarios de recojo. <br></br>
 *
 */
interface  PickupContract {

    interface  View : BaseView<Presenter> {
        /**
         * Muestra la lista de intervalos de horario de recojo.
         */
        fun setTimetable(timetable: List<Interval>)
    }

    interface  Presenter : BasePresenter {
        /**
         * Solicita los horarios de recojo aplicando los filtros indicados.
         */
        fun getTimetable(context: Context, filters: Map<String, String> = emptyMap())
    }
}
