/*
 * Shows a poll screen and, once it is sent or closed, moves the user on to the next screen.
 * onCreate builds the presenter and asks it for the poll. The presenter then calls back into
 * setPoll, setLoadingIndicator, setError, successComplete and setForcedBanners. setPoll numbers
 * questions and options from 1 and binds them to a list adapter, whose change callback writes each
 * edited question back into pollData by that number. Sending and closing both end in
 * getForcedBanners, which leads to setForcedBanners; that method starts the next activity and
 * finishes this one.
 */
package com.evvotec.view.preferences.activities

import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.data.handlers.ListResponseBanners
import com.evvotec.models.Advert
import com.evvotec.models.Polls
import com.evvotec.models.Question
import com.evvotec.util.SessionManager
import com.evvotec.util.textStyle
import com.evvotec.view.complete_data.contracts.CompleteDataContract
import com.evvotec.view.complete_data.presenter.CompleteDataPresenter
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.polls.adapters.QuestionsAdapter
import com.evvotec.view.tutorial.TutorialActivity
import kotlinx.android.synthetic.main.activity_complete_preferences.*

class PreferencesActivity : BaseActivity(), CompleteDataContract.View {

    // Poll being shown; replaceQuestion changes its question list in place, and the send button
    // reads answers from it.
    private var pollData: Polls? = null
    // Holds the last visible flag passed to setLoadingIndicator, so viewLoading can report it to
    // the presenter.
    var isLoadingView: Boolean = false
    var presenter: CompleteDataContract.Presenter? = null
    var sessionManager: SessionManager? = null
    private var adapter: QuestionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_preferences)
        this.sessionManager = SessionManager(this)
        // The presenter gets its own SessionManager instance, not the one stored in the field
        // above.
        this.presenter = CompleteDataPresenter(this, SessionManager(this))
        // With no user the name falls back to empty, giving "¡Hola !".
        tv_title.text = "¡Hola ${sessionManager?.userBederr?.firstNameUnique() ?: ""}!"
        presenter?.getPoll(this)
    }

    override fun setError(code: Int, msg: String) {
        showMessageError(msg)
    }

    override fun setForcedBanners(ads: List<Advert>?) {
        // TutorialActivity is chosen only when isTutorial is true; false or a null session both
        // lead to MainActivity.
        var intentForceMandatoty: Intent? = null
        if (sessionManager?.isTutorial == true) {
            intentForceMandatoty =
                Intent(baseContext, TutorialActivity::class.java)
        } else {
            intentForceMandatoty = Intent(baseContext, MainActivity::class.java)
        }
        // Banners are attached only when the list has at least one item, as JSON under
        // "forced_banners" with count equal to the list size.
        if(!ads.isNullOrEmpty()){

            val listResponse = ListResponseBanners()
            // The cast succeeds only when the list passed in is an ArrayList.
            listResponse.results = ads as ArrayList<Advert>
            listResponse.count = ads.size
            intentForceMandatoty.putExtra("forced_banners", Gson().toJson(listResponse))
        }
        // The flag and overridePendingTransition(0, 0) together suppress the transition animation,
        // and finish removes this screen from the back stack.
        intentForceMandatoty.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intentForceMandatoty)
        overridePendingTransition(0, 0)
        finish()
    }

    // Hiding with section 1 only clears isLoadingView and leaves the loader on screen;
    // successComplete uses this so the loader stays up while it navigates away.
    override fun setLoadingIndicator(section: Int, visible: Boolean) {
        isLoadingView = visible
        if (visible) {
            btn_send.text = "CARGANDO..."
            ll_loader_data?.visibility = VISIBLE
            ll_data?.visibility = GONE
        } else if (section != 1) {
            btn_send.text = "ENVIAR"
            ll_loader_data?.visibility = GONE
            ll_data?.visibility = VISIBLE
        }
    }

    override fun setPoll(poll: Polls?) {
        poll?.let { pollResponse ->
            ll_loader_data.visibility = GONE
            this.pollData = pollResponse
            tv_subtitle.text = (pollResponse.message ?: "").textStyle().toString()
            if (pollResponse.message.isNullOrEmpty()) {
                tv_subtitle.visibility = GONE
            }
            // Positions are 1-based (index 0 gets position 1), and replaceQuestion relies on
            // position - 1 being the list index.
            pollResponse.questions.forEachIndexed { index, question ->
                question.position = index + 1
                question.options.forEachIndexed { indexOption, option ->
                    option.position = indexOption + 1
                    question.options[indexOption] = option
                }
                pollResponse.questions[index] = question
            }
            tv_message.text = pollResponse.title
            Glide.with(img_cover.context)
                .load(pollResponse.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)
            rv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rv_list.isNestedScrollingEnabled = false
            // The callback receives the edited question, and replaceQuestion swaps it into
            // pollData.
            adapter = QuestionsAdapter(pollResponse.questions) { question ->
                replaceQuestion(question)
            }
            adapter?.setHasStableIds(false)
            rv_list.adapter = adapter

            btn_send.setOnClickListener {
                // When pollData or its questions are null, the elvis operator yields true and the
                // send goes ahead; an empty list also passes, because all() is true on it.
                if (pollData?.questions?.all { it.isAnswered() } ?: true) {
                    presenter?.sendResponse(this, pollData)
                } else {
                    setError(0, "Completar todas las preguntas")
                }
            }

            btn_close.setOnClickListener {
                // Marks the poll as closed in the session before navigating away.
                sessionManager?.setClosePoll(true)
                getForcedBanners()
            }

        }
    }

    override fun successComplete() {
        setLoadingIndicator(1, false)
        getForcedBanners()
    }


    override fun viewLoading(): Boolean = isLoadingView


    // Reports the view as alive while the synthetic btn_send view still resolves to non-null.
    override fun active(): Boolean = btn_send != null


    private fun getForcedBanners(){
        // With DIPPO set, no banners are requested and MainActivity opens directly; otherwise the
        // presenter fetches them and calls setForcedBanners.
        if(BuildConfig.DIPPO){
            val intentForceMandatoty = Intent(baseContext, MainActivity::class.java)
            intentForceMandatoty.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intentForceMandatoty)
            overridePendingTransition(0, 0)
            finish()
        } else {
            presenter?.getForcedBanners(this)
        }
    }

    // Looks up the question by uid but writes it at the found item's stored position. For example,
    // a match with position 3 replaces index 2.
    private fun replaceQuestion(question: Question) {
        this.pollData?.questions?.find {
            it.uid == question.uid
        }?.let {
            if ((it.position - 1) < (this.pollData?.questions?.size ?: 0)) {
                this.pollData?.questions?.set(it.position - 1, question)
            }
        }
    }
}
