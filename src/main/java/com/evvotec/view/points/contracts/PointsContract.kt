/*
 * Pairs a points view with its presenter: the presenter fetches the first page or the page named
 * by next, and setPoints hands each page plus its next reference back.
 */
package com.evvotec.view.points.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Point

import java.util.ArrayList

interface PointsContract {

    /**
     * Capa Vista
     */
    interface View : BaseView<Presenter> {


        fun setPoints(points:ArrayList<Point>, next: String?)

    }

    /**
     * Operaciones desde el presentador
     */
    interface Presenter : BasePresenter {

        fun getPoints( context: Context)

        fun getMorePoints( context: Context, next: String?)


    }

}
