/*
 * Shows pending satisfaction surveys one at a time, each with a 1 to 5 rating and a chip cloud
 * built from the first question's options. onCreate splits the comma-separated survey uids from
 * the intent into list and asks the presenter for the first one. The presenter answers through
 * setSatisfactionModel, which binds the model and wires the buttons. setMessageResponse then loads
 * the next uid or finishes. isLoadView is shared by showLoad, hideLoad and setLoadingIndicator,
 * and the click handlers send nothing while it is true.
 */
package com.evvotec.view.satisfaction_survey.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RatingBar

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.QuestionSurvey
import com.evvotec.models.SatisfactionSurveyModel
import com.evvotec.models.SimpleSatisfactionSurvey
import com.evvotec.models.SurveyAnswer
import com.evvotec.util.SessionManager
import com.evvotec.util.getDateFormat_DD_MMMM
import com.evvotec.view.satisfaction_survey.contracts.SurveysContract
import com.evvotec.view.satisfaction_survey.presenters.SurveysPresenter

import eu.fiskur.chipcloud.ChipCloud
import eu.fiskur.chipcloud.ChipListener

import kotlinx.android.synthetic.main.activity_satisfaction_survey.*

class SatisfactionSurveyDetail : BaseActivity(), SurveysContract.View {

    // Textos de las opciones de la primera pregunta de la encuesta
    var tagsstring = arrayOfNulls<String?>(0)
    // Parallel to tagsstring, so index i is chip i. Entries stay null until a chip is toggled, and
    // the array is rebuilt for each survey.
    var tagsSelected = arrayOfNulls<Boolean?>(0)
    // Set to true by showLoad or setLoadingIndicator(true), and reported through isLoading.
    var isLoadView: Boolean = false

    // Survey uids not yet handled. The first entry is the one last requested from the presenter.
    var list: MutableList<String>? = null
    // Model currently on screen. Its uid is the one sent with every response.
    var survey: SatisfactionSurveyModel? = null
    var surveyslist: List<SimpleSatisfactionSurvey> = ArrayList()

    // Created in onCreate and handed to the presenter's constructor.
    var sessionManager: SessionManager? = null
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun isLoading(): Boolean = isLoadView
    // Undoes showLoad: both buttons work again and the send label comes back.
    override fun hideLoad() {
        isLoadView = false
        btn_cancel?.isEnabled = true
        btn_send?.isEnabled = true
        btn_send?.text = "Enviar"
    }

    override fun isActive(): Boolean {
        // Se considera activa mientras el contenido de la vista exista
        return cl_content != null
    }

    override fun showLoad() {
        isLoadView = true
        btn_cancel?.isEnabled = false
        btn_send?.isEnabled = false
        btn_send?.text = "Cargando..."
    }

    override fun showMessageError(message: String) {
        super.showMessage(coordinatorLayout, message)
    }

    override fun setError(msg: String) {
        showMessageError(msg)
    }

    // Swaps the loader and the scroll content. Because it also sets isLoadView, a visible loader
    // blocks sends too.
    override fun setLoadingIndicator(visible: Boolean) {
        isLoadView = visible
        ll_loader_data?.visibility = if (visible) View.VISIBLE else View.GONE
        nsv_content?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    // Runs after a response. Example: with extra "a,b" the list is [a,b]; loading a leaves [b];
    // removing a here does nothing, so b is requested. With extra "a" the list is already empty,
    // so the activity finishes.
    override fun setMessageResponse(response: String?) {
        setError(response ?: "");
        list?.remove(survey?.uid ?: "");
        if ((list?.size ?: 0) > 0) {
            mPresenter?.getSatisfactionModel(this, list?.get(0) ?: "");
        } else {
            finish()
        }
    }

    override fun setPresenter(presenter: SurveysContract.Presenter) {
        mPresenter = presenter
    }

    internal var mPresenter: SurveysContract.Presenter? = null
    //region Ciclo de vida
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satisfaction_survey)
        // Any extra that is not a String becomes null, and the activity finishes.
        val stringSatisfactionSurveys = intent.getSerializableExtra("satisfactionSurveys") as? String
        sessionManager = SessionManager(this)
        if (stringSatisfactionSurveys != null && stringSatisfactionSurveys.isNotEmpty()) {
            // For example, "a,b" gives [a,b], while "a," gives [a, ""], so an empty uid would be
            // requested.
            list = stringSatisfactionSurveys.split(",").toMutableList()
            // The presenter is created only here, with this activity as its view.
            sessionManager?.let { mPresenter = SurveysPresenter(this, it) }
            if ((list?.size ?: 0) > 0) {
                mPresenter?.getSatisfactionModel(this, list?.get(0) ?: "");
            }
        } else {
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setSatisfactionModel(satisfactionModel: SatisfactionSurveyModel?) {

        if (satisfactionModel != null) {
            // Removing the loaded uid keeps list to surveys not yet shown.
            list?.remove(satisfactionModel.uid);
            survey = satisfactionModel;
            ll_bad_answer.visibility = View.GONE
            // Clears the previous survey's rating. A value of 0 matches no branch in the listener.
            rating_bar.rating = 0f
            tv_title.text = "¿Cómo fue tu experiencia en ${satisfactionModel.place_name} ${getDateFormat_DD_MMMM(satisfactionModel.created_at)}?";

            rating_bar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, v, b ->
                when (v.toInt()) {
                    1 -> {
                        tv_message.text = "Pésima"
                        ll_bad_answer.visibility = View.VISIBLE
                    }

                    2 -> {
                        tv_message.text = "Mala"
                        ll_bad_answer.visibility = View.VISIBLE
                    }

                    3 -> {
                        tv_message.text = "Regular"
                        ll_bad_answer.visibility = View.VISIBLE
                    }

                    4 -> {
                        tv_message.text = "Buena"
                        ll_bad_answer.visibility = View.GONE
                    }

                    5 -> {
                        tv_message.text = "Excelente"
                        ll_bad_answer.visibility = View.GONE
                    }
                }
            };

            //region Chip cloud
            chip_cloud.removeAllViews();
            tagsSelected = kotlin.arrayOfNulls<Boolean?>(0)
            // Only the first question is used. Without options, no chips or listener are set up.
            if (satisfactionModel.satisfaction_survey.questions?.size ?: 0 > 0) {
                val question: QuestionSurvey? = satisfactionModel.satisfaction_survey.questions?.get(0)
                tv_question.text = question?.text;
                // Both arrays take the size of the options list, so chip indexes line up with
                // option indexes.
                tagsstring = kotlin.arrayOfNulls<String?>(question?.options?.size ?: 0)
                question?.options?.forEachIndexed { index, optionModel ->
                    tagsstring[index] = optionModel.text;
                }
                tagsSelected = kotlin.arrayOfNulls<Boolean?>(question?.options?.size ?: 0);
                chip_cloud.setChipListener(object : ChipListener {
                    override fun chipSelected(index: Int) {
                        // Indexes outside the current arrays are ignored.
                        if (index in 0 until tagsSelected.size) {
                            tagsSelected[index] = true;
                        }
                    }

                    override fun chipDeselected(index: Int) {
                        if (index in 0 until tagsSelected.size) {
                            tagsSelected[index] = false;
                        }
                    }
                });

                chip_cloud.addChips(tagsstring);
            }
            //endregion

            tv_question.text = satisfactionModel.satisfaction_survey.questions?.getOrNull(0)?.text;
            // Cancel and close both send the current uid with true, no answers and rating 0.
            btn_cancel.setOnClickListener {
                if (!isLoadView) {
                    mPresenter?.sendResponse(this, survey?.uid ?: "", true, ArrayList(), 0)
                }
            };
            btn_close.setOnClickListener {
                if (!isLoadView) {
                    mPresenter?.sendResponse(this, survey?.uid ?: "", true, ArrayList(), 0)
                }
            };

            btn_send.setOnClickListener {
                // Truncated the same way as in the listener. A rating of 0 means nothing was
                // chosen.
                val calification: Int = rating_bar.rating.toInt();
                if (calification > 0) {
                    // Ratings 1 to 3 need at least one selected chip. Each true index is mapped to
                    // the uid of the option at that position.
                    if (calification in 1..3) {
                        val answers = mutableListOf<String>();
                        tagsSelected.forEachIndexed { i, item ->
                            if (item == true) {
                                val option = survey?.satisfaction_survey?.questions?.get(0)?.options?.get(i);
                                option?.uid?.let { answers.add(it) };
                            }
                        }

                        if (answers.size > 0) {
                            // The answer pairs the first question's uid with the chosen option
                            // uids.
                            val selected = SurveyAnswer(survey?.satisfaction_survey?.questions?.get(0)?.uid ?: "", answers);
                            if (!isLoadView) {
                                mPresenter?.sendResponse(this, survey?.uid ?: "", false, listOf(selected), calification)
                            }
                        } else {
                            setError("Seleccionar una opción");
                        }
                    } else {
                        // Ratings 4 and 5 are sent with no answers.
                        if (!isLoadView) {
                            mPresenter?.sendResponse(this, survey?.uid ?: "", false, listOf(), calification);
                        }
                    }
                } else {
                    setError("Calificar de 1 a 5");
                }

            };
        } else {
            // A null model drops the head uid, which is the one just requested, then asks for the
            // next uid or finishes.
            list?.removeAt(0)
            if ((list?.size ?: 0) > 0) {
                mPresenter?.getSatisfactionModel(this, list?.get(0) ?: "");
            } else {
                finish()
            }
        }
    }
//endregion
}
