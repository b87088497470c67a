/*
 * Shows one poll and collects its answers. The poll comes either as JSON in the arguments, which
 * is rendered at once, or as an id that the presenter fetches, with setPoll then rendering the
 * result. renderData numbers the questions and options, fills the header and, unless the poll is
 * already answered, binds the questions to a list. Edits from the list are written back into the
 * shared poll by replaceQuestion. The send button submits that same poll once every question is
 * answered, and successResponse closes the activity with RESULT_OK.
 */
package com.evvotec.view.polls.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Polls
import com.evvotec.models.Question
import com.evvotec.util.SessionManager
import com.evvotec.view.polls.adapters.QuestionsAdapter
import com.evvotec.view.polls.contracts.DetailPollContract
import com.evvotec.view.polls.presenters.PollsPresenter

class DetailPollFragment : BaseFragment(), DetailPollContract.View {

    /**
     * setPresenter can assign this, but onViewCreated always replaces it with a new
     * PollsPresenter.
     */
    private var mPresenter: DetailPollContract.Presenter? = null
    private var adapter: QuestionsAdapter? = null
    private var sessionManager: SessionManager? = null
    private var dialog: MaterialDialog? = null
    /**
     * Set by showLoad and cleared by hideLoad, and reported through isLoading.
     */
    private var isLoadingView: Boolean = false
    /**
     * Shared state: renderData numbers it, replaceQuestion swaps its questions, and the send
     * button validates and submits it.
     */
    private var poll: Polls? = null
    /**
     * Only used when no poll JSON was passed; a missing id is sent to the presenter as an empty
     * string.
     */
    private var idPoll: String? = null
    private var successMessage = "La información fue enviada correctamente"

    override fun setPresenter(presenter: DetailPollContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The keys must match the ones newInstance writes.
        val dataPoll = arguments?.getString("poll", null)
        idPoll = arguments?.getString("idPoll", null)

        // Without JSON, poll stays null, so onViewCreated fetches the poll by id instead.
        if (dataPoll != null) {
            poll = Gson().fromJson(dataPoll, Polls::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_poll, container, false)
        return view
    }

    override fun onDestroyView() {
        dialog?.dismiss()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(requireActivity())

        // Kept hidden until renderData finds an unanswered poll, so it cannot be pressed while
        // loading or when the poll is already answered.
        requireView().findViewById<Button>(R.id.btn_send).visibility = View.GONE

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            activity?.finish()
        }

        // Receives this view and its own SessionManager, not the sessionManager field.
        mPresenter = PollsPresenter(
            this,
            SessionManager(requireActivity())
        )

        // An unanswered fetch leaves the view empty; rendering happens later, when setPoll is
        // called with a non-null poll.
        if (poll == null) {
            mPresenter?.getPoll(requireActivity(), idPoll ?: "")
        } else {
            renderData()
        }
    }

    fun renderData() {
        if (poll != null) {

            // The loader covers the filling of the views, and hideLoad at the end runs in both
            // branches below.
            showLoad()

            requireView().findViewById<TextView>(R.id.tv_pin).text = "ENCUESTA"

            // Positions are 1-based. For example, the third question gets position 3 and its
            // second option gets position 2. replaceQuestion later uses position - 1 as the list
            // index.
            poll?.questions?.forEachIndexed { index, question ->
                question.position = index + 1
                question.options.forEachIndexed { indexOption, questionOption ->
                    questionOption.position = indexOption + 1
                    question.options[indexOption] = questionOption
                }
                poll?.questions?.set(index, question)
            }

            requireView().findViewById<TextView>(R.id.tv_title).text = poll?.title

            Glide.with(requireView().findViewById<ImageView>(R.id.img_cover).context)
                .load(poll?.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(requireView().findViewById<ImageView>(R.id.img_cover))

            // An answered poll only shows the error, and no adapter is attached.
            if (poll?.is_answered == true) {
                setError("La encuesta ya ha sido resuelta")
                requireView().findViewById<Button>(R.id.btn_send).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
                    LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false
                // A null question list falls back to an empty one. The callback pushes each edited
                // question back into poll.
                adapter = QuestionsAdapter(poll?.questions ?: arrayListOf()) { question ->
                    replaceQuestion(question)
                }
                adapter?.setHasStableIds(false)
                requireView().findViewById<RecyclerView>(R.id.rv_list).setAdapter(adapter)

                requireView().findViewById<Button>(R.id.btn_send).visibility = View.VISIBLE

                requireView().findViewById<Button>(R.id.btn_send).setOnClickListener {
                    var isValid = true

                    // One unanswered question blocks the submission. An empty or null list leaves
                    // isValid true, so the poll is sent.
                    poll?.questions?.forEach { question ->
                        if (!question.isAnswered()) {
                            isValid = false
                        }
                    }

                    if (isValid) {
                        if (poll != null) mPresenter?.sendResponse(requireActivity(), poll!!)
                    } else setError("Completar todas las preguntas")
                }
            }

            hideLoad()
        }
    }

    override fun hideLoad() {
        this.isLoadingView = false
        // showLoad and hideLoad always set the list and the loader to opposite visibilities.
        requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    /**
     * The host activity must be a BaseActivity, otherwise the cast throws.
     */
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) showLoad()
        else hideLoad()
    }

    override fun setPoll(poll: Polls?) {
        // A null poll is ignored and leaves the current screen unchanged.
        if (poll != null) {
            this.poll = poll
            renderData()
        }
    }

    override fun showLoad() {
        this.isLoadingView = true
        requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
    }

    override fun successResponse(poll: Polls) {
        // The caller only receives RESULT_OK with an empty intent; nothing from the poll is put in
        // it.
        val intent = Intent()
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()

    }

    private fun replaceQuestion(question: Question) {
        // The question is matched by uid and then written at position - 1. For example, position 2
        // goes to index 1. The check skips positions past the end of the list.
        poll?.questions?.find { it.uid == question.uid }?.let { lastQuestionSelected ->
            if (lastQuestionSelected.position - 1 < poll?.questions?.size ?: 0) {
                poll?.questions?.set(lastQuestionSelected.position - 1, question)
            }
        }
    }

    companion object {
        
        /**
         * Pass the poll JSON to render immediately, or only idPoll to have the presenter fetch the
         * poll.
         */
        fun newInstance(poll: String? = null, idPoll: String? = null) = DetailPollFragment().apply {
            arguments = Bundle().apply {
                putString("poll", poll)
                putString("idPoll", idPoll)
            }
        }
    }
}
