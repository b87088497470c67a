/*
 * Shows a searchable, paged list of benefit programs and lets the user add each one to their own
 * list or remove it. The fragment acts as the view for a ProgramsContract.Presenter. initView
 * builds the RecyclerView and adapter and asks the presenter for the first page, and the presenter
 * answers through setAllPrograms, the loader callbacks and the add and delete success callbacks.
 * The next cursor and the isLoading flag are shared between those callbacks and the scroll
 * listener, which asks for more pages only while a cursor remains and no load is running. Typing
 * in the search box restarts a 300 ms delay on mHandler, after which the list is cleared and
 * reloaded with the query.
 */
package com.evvotec.view.programs.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Fonts
import com.evvotec.view.programs.adapters.ProgramAdapter
import com.evvotec.view.programs.contracts.ProgramsContract
import com.evvotec.view.programs.presenters.ProgramsPresenter

import java.util.Timer

class ListProgramsFragment : BaseFragment(), ProgramsContract.View {

    private var mPresenter: ProgramsContract.Presenter? = null

    private var adapter: ProgramAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Cursor for the following page, as last passed to setAllPrograms. An empty value means there
     * are no more pages, which stops scroll paging.
     */
    private var next: String? = ""
    private var session_manager: SessionManager? = null
    /**
     * Runs the debounced search. Its pending callbacks are dropped on every keystroke and in
     * onDestroyView.
     */
    private val mHandler = Handler()
    /**
     * Both setLoadingIndicator and generalLoader set this flag, so whichever of them ran last
     * decides whether scrolling may request another page.
     */
    private var isLoading = false;
    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle, so no values are passed in.
         */
        fun newInstance() : ListProgramsFragment {
            val args = Bundle()
            val fragment = ListProgramsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Called after a program is removed. It shows the removal message through the activity's
     * error-message display, then marks the item in the adapter as not added.
     */
    override fun deleteSuccessProgram(programId:String) {

        (activity as BaseActivity).showMessageError("El programa fue sacado de tu lista").let {
            adapter?.programAdded(programId, false)
        }
    }

    override fun programDetail(benefitProgram: BenefitProgram) {}

    /**
     * Marks the item as added before the congratulation dialog is built, so the row already shows
     * the change when the dialog appears.
     */
    override fun addSuccessProgram(programId: String) {

        adapter?.programAdded(programId, true)
        MaterialDialog.Builder(requireActivity())
            .title("Felicidades")
            .content("El programa de beneficios ha sido añadido a su lista.")
            .positiveText("Aceptar")
            .onPositive { dialog, _ ->
                dialog.hide()
            }
            .show()
    }

    override fun hideLoad() {
        setLoadingIndicator(false)
    }

    override fun showLoad() {
        setLoadingIndicator(true)
    }


    /**
     * Appends a page and stores its cursor. The empty layout is checked before the append: it
     * appears only when the adapter holds no items and this page is also empty. A first page with
     * zero programs shows it, while an empty page that arrives after 10 listed items hides it. A
     * null next becomes "", which ends paging.
     */
    override fun setAllPrograms(programs: List<BenefitProgramResume>, next: String?) {

        if (adapter != null && adapter!!.items != null && adapter!!.items!!.size == 0 && programs.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.GONE
        }
        adapter?.additems(programs)
        this@ListProgramsFragment.next = next?:""
    }

    override fun setPrograms(programs: List<BenefitProgramResume>, next: String?) {}

    override fun setPresenter(presenter: ProgramsContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Asks for confirmation before a removal. Only the positive button calls the presenter, and
     * both buttons just hide the dialog.
     */
    private fun deleteProgram(name:String, uid: String) {
        MaterialDialog.Builder(requireActivity())
            .title("Programa $name")
            .content("Desea eliminar este programa de su lista.")
            .positiveText("Aceptar")
            .onPositive { dialog, _ ->
                mPresenter?.deleteProgram(requireActivity(),uid)
                dialog.hide()
            }
            .negativeText("Cancelar")
            .onNegative { dialog, _ ->
                dialog.hide()
            }
            .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_programs, container, false)
    }

    /**
     * initView runs here rather than in onCreateView because it looks up views through
     * requireView, and renderToolbar reads the host activity's views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session_manager = SessionManager(requireActivity())
        initView()
        renderToolbar()

    }

    /**
     * Drops any pending debounced search. Its runnable would otherwise call requireActivity and
     * touch the view after the view is gone.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    /**
     * Reports whether the fragment is attached to an activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }


    /**
     * Shows or hides ll_loader_data and keeps isLoading in step with it. That flag is what stops
     * the scroll listener from sending duplicate page requests.
     */
    override fun setLoadingIndicator(visible: Boolean) {

        if (visible) {
            view!!.findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
            isLoading = true
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
            isLoading = false
        }
    }

    /**
     * Drives the same isLoading flag as setLoadingIndicator, but for the ll_general_loader layout.
     */
    override fun generalLoader(loading: Boolean) {

        if (loading) {
            requireView().findViewById<LinearLayout>(R.id.ll_general_loader)?.visibility = View.VISIBLE
            isLoading = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_general_loader)?.visibility = View.GONE
            isLoading = false
        }
    }

    override fun initView() {
        super.initView()

        session_manager = SessionManager(requireActivity())

        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManager

        // Each row's action depends on the item's added flag. An item not yet in the list is added
        // at once, while one already added goes through the delete confirmation. A null name is
        // shown as an empty string.
        adapter = ProgramAdapter(ArrayList(), "Agregar Programa") { _, e ->

            if (!e.added) {
                mPresenter?.addProgram(requireActivity(), e.uid)
            } else {
                deleteProgram(e.name ?: "", e.uid)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .adapter = adapter
        // A presenter supplied earlier through setPresenter is kept, and a new one is created only
        // when none exists.
        if (mPresenter == null) {
            mPresenter = ProgramsPresenter(this, SessionManager(requireActivity()))
        }
        // Loads the first page without a query.
        mPresenter?.getAllPrograms(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls can trigger paging.
                    if (dy > 0) {
                        // Despite its name, this holds the position of the last fully visible row,
                        // or 0 when the layout manager is missing.
                        val visibleItemCount: Int = layoutManager?.findLastCompletelyVisibleItemPosition()?:0
                        val totalItemCount: Int = layoutManager?.itemCount?:0

                        if (this@ListProgramsFragment.isLoading()) {
                        } else {
                            if (!this@ListProgramsFragment.next.isNullOrEmpty()) {
                                // Loads more when the last fully visible row is within two of the
                                // end. With 20 items, position 18 gives 20 <= 20 and loads, while
                                // position 17 gives 20 <= 19 and waits.
                                if (totalItemCount <= visibleItemCount+2) {
                                    mPresenter?.getMoreAllPrograms(requireActivity(),
                                        this@ListProgramsFragment.next ?: ""
                                    )
                                }
                            }
                        }
                    }
                }
            })

        /* Filter */
        requireView().findViewById<SearchView>(R.id.search_view).setOnClickListener {
            // Expands the search field when any part of the view is tapped, not only its icon.
            requireView().findViewById<SearchView>(R.id.search_view).setIconified(false)
        }

        // Finds the inner text field by the search_src_text id. The safe cast means the styling is
        // skipped if that view is missing or is not a TextView.
        val searchText =
            requireView().findViewById<SearchView>(R.id.search_view).findViewById<View>(
                R.id.search_src_text
            ) as? TextView
        searchText?.typeface = Util_Fonts.setFontLight(requireActivity())
        searchText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))

        requireView().findViewById<SearchView>(R.id.search_view)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                private val timer = Timer().apply { cancel() }
                // Returning false leaves submit to the SearchView's default handling, so searches
                // start only from text changes.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    timer.cancel()
                    // Removing pending callbacks restarts the delay. Typing "abc" quickly
                    // therefore runs one search for "abc" rather than three.
                    mHandler.removeCallbacksAndMessages(null)
                    // Debounce: search only after typing pauses
                    mHandler.postDelayed({
                        // Clears the old results and resets isLoading before the new query. This
                        // keeps the new results from being appended to the old ones and stops a
                        // stale loading flag from holding back paging.
                        adapter?.clear()
                        setLoadingIndicator(false)
                        mPresenter?.getAllPrograms(requireActivity(), newText ?: "")
                    }, 300)
                    // Returning true marks the text change as handled by this listener.
                    return true
                }
            })
    }

    /**
     * Writes this screen's title into the host activity's views and hides the activity's card.
     * Each view is optional and is skipped when the activity lacks it.
     */
    private fun renderToolbar() {
        val tvName = activity?.findViewById<View?>(com.repsol.repsolyou.R.id.tv_name) as? TextView?
        val tvCity = activity?.findViewById<View?>(com.repsol.repsolyou.R.id.tv_city) as? TextView?
        val cardView = activity?.findViewById<View?>(R.id.cardView) as? CardView?

        tvName?.text = "+/- programas"
        tvCity?.visibility = View.VISIBLE
        // Builds the city line as "area, country" from the user stored in the session.
        tvCity?.text = "${session_manager?.userBederr?.area?.name}, ${session_manager?.userBederr?.area?.country?.name}"
        cardView?.visibility = View.GONE
    }
}
