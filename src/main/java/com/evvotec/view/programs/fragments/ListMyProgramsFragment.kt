/*
 * Shows the user's saved benefit programs as a two-column grid that loads more pages as the user
 * scrolls, and lets them open or remove a program or add one by scanning a QR code. The fragment
 * is the view side of a presenter contract: presenter callbacks such as setPrograms,
 * deleteSuccessProgram, programDetail and the loader methods update the grid and panels, and the
 * isLoading flag the loaders set gates the scroll listener's page requests. onViewCreated creates
 * the session manager, runs initView to wire the adapter, create a presenter if none was injected
 * and request the first page, then adds the scroll listener and fills the host activity's toolbar.
 * Tapping the toolbar card checks the camera permission before opening the scanner, and an OK scan
 * result clears the grid and reloads it.
 */
package com.evvotec.view.programs.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.util.GridSpacingItemDecoration
import com.evvotec.util.SessionManager
import com.evvotec.view.load.activities.LoadBenefitDippoActivity
import com.evvotec.view.programs.adapters.SquareProgramAdapter
import com.evvotec.view.programs.contracts.ProgramsContract
import com.evvotec.view.programs.presenters.ProgramsPresenter
import com.evvotec.view.qr.activities.AddProgramQrCodeActivity

class ListMyProgramsFragment : BaseFragment(), ProgramsContract.View {

    override fun addSuccessProgram(programId: String) {
    }

    override fun deleteSuccessProgram(programId: String) {
        // Removes the card by program id before the confirmation dialog opens, so the grid is
        // already updated behind it.
        adapter?.deleteItem(programId)
        MaterialDialog.Builder(activity as Activity)
                .content("El programa ha sido quitado de su lista.")
                .positiveText("Aceptar")
                .show()
    }

    override fun showLoad() {
        setLoadingIndicator(true)
    }

    override fun hideLoad() {
        setLoadingIndicator(false)
    }

    /**
     * Backs both showLoad and hideLoad. Showing hides the empty panel so it does not sit under the
     * loader; hiding leaves the empty panel alone, because setPrograms decides whether it appears.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
            isLoading = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
            isLoading = false
        }
    }

    /**
     * Uses the same isLoading flag as setLoadingIndicator, so hiding either loader clears the flag
     * that the scroll listener checks.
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

    override fun programDetail(benefitProgram: BenefitProgram) {
        // The chosen program is stored in the session before the next activity starts.
        session_manager?.defaultBenefitProgram = benefitProgram

        val i = Intent(activity, LoadBenefitDippoActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(i)
        // Together with FLAG_ACTIVITY_NO_ANIMATION this switches screens without a transition, and
        // finish removes this screen from the back stack.
        activity?.overridePendingTransition(0,0)
        activity?.finish()
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setPrograms(programs: List<BenefitProgramResume>, next: String?) {
        // Despite its name, this holds whether the adapter is empty, or null when there is no
        // adapter yet.
        val adapterCount = adapter?.items?.isNullOrEmpty()
        // The empty panel shows only when the grid has no items and the page is empty. For
        // example, an empty first page shows it, but an empty later page after ten items leaves
        // the grid as it is.
        if (adapterCount != null && adapterCount) {
            if(programs.isNullOrEmpty()){
                requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
            }
        }
        programs?.let {
            adapter?.additems(it)
        }
        // Stores the token for the following page; null stops the scroll listener from asking for
        // more.
        this.next = next
    }

    override fun setAllPrograms(programs: List<BenefitProgramResume>, next: String?) {
    }

    override fun setPresenter(presenter: ProgramsContract.Presenter) {
        mPresenter = presenter
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to know the camera request came
         * from here.
         */
        private const val ZXING_CAMERA_PERMISSION: Int = 15

        fun newInstance(): ListMyProgramsFragment {
            return ListMyProgramsFragment().apply {
                arguments = Bundle()
            }
        }
    }


    private var adapter: SquareProgramAdapter? = null
    private var mPresenter: ProgramsContract.Presenter? = null
    private var session_manager: SessionManager? = null
    private var isLoading = false
    /**
     * Starts as an empty string so the first scroll can page; null means there are no more pages.
     */
    private var next: String? = ""
    /**
     * Remembers which activity to open once the camera permission is granted.
     */
    private var mClss: Class<*>? = null
    private var layoutManager: GridLayoutManager? = null

    /**
     * Resets next as well as the items, so paging works again after a list that had reached its
     * end.
     */
    fun refreshInfo() {
        adapter?.clear()
        next = ""
        mPresenter?.getPrograms(activity as Activity, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the scanner reloads. next is not reset here; the next setPrograms
        // call replaces it.
        if (resultCode == Activity.RESULT_OK && requestCode == AddProgramQrCodeActivity.QR_RESULT) {
            adapter?.clear()
            mPresenter?.getPrograms(activity as Activity, true)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_programs, container, false)
    }


    override fun initView() {
        super.initView()
        session_manager = SessionManager(activity as Activity)
        layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.addItemDecoration(

                GridSpacingItemDecoration(
                        2,
                        8, true, 0
                )
        )

        // The callback gets a delete flag and the tapped program: false opens its detail and true
        // asks the presenter to delete it by uid.
        adapter = SquareProgramAdapter(mutableListOf(), "Eliminar Programa",
                { delete, it ->
                    if (!delete) {
                        mPresenter?.getProgramDetail(activity as Activity, it.uid)
                    } else {
                        mPresenter?.deleteProgram(activity as Activity, it.uid)
                    }
                })

        requireView().findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
        // A presenter passed in through setPresenter is kept; one is built only when none was set.
        if (mPresenter == null) {
            mPresenter = ProgramsPresenter(this, SessionManager(activity as Activity))
        }

        mPresenter?.getPrograms(activity as Activity, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session_manager = SessionManager(activity as Activity)
        initView()

        // Request the next page when scrolling down near the end of the list
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    val visibleItemCount = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                    val totalItemCount = layoutManager?.itemCount ?: 0

                    // Skips the request while a loader has set isLoading, so a scroll during a
                    // load does not send a second request.
                    if (!isLoading()) {
                        // visibleItemCount is really the position of the last fully visible item.
                        // With 10 items, position 8 passes because 10 - 2 = 8 <= 8, while position
                        // 7 does not.
                        if (next != null && totalItemCount.minus(2) <= visibleItemCount) {
                            mPresenter?.getMorePrograms(activity as Activity, next ?: "")
                        }
                    }
                }
            }
        })

        renderToolbar()
    }

    private fun launchScannerActivity() {
        // When the permission is missing, the scanner opens later from onRequestPermissionsResult.
        // When it is granted, the scanner opens at once.
        if (ContextCompat.checkSelfPermission(activity as FragmentActivity,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mClss = AddProgramQrCodeActivity::class.java
            requestPermissions(arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION)
        } else {
            startActivityForResult(Intent(activity, AddProgramQrCodeActivity::class.java),
                    AddProgramQrCodeActivity.QR_RESULT)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {

            ZXING_CAMERA_PERMISSION -> {
                // grantResults is empty when the request was cancelled, which is why the size is
                // checked before reading index 0.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // We can now safely use the API we requested access to
                    if (mClss != null) {
                        startActivityForResult(Intent(activity, mClss),
                                AddProgramQrCodeActivity.QR_RESULT)
                    }
                } else {
                    // Permission was denied or request was cancelled
                    (activity as BaseActivity).showMessageError("Se necesita permisos para activar el scanner")

                }
            }

        }
    }

    private fun renderToolbar() {
        // These ids come from another package's R class. The safe cast gives null when the
        // activity has no such view, and each use below skips it in that case.
        val tv_name = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as? TextView
        val tv_city = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as? TextView
        val cardView = activity?.findViewById<View>(R.id.cardView) as? CardView

        if (tv_name != null) {
            // Falls back to an empty name when there is no user or first name.
            val text = session_manager?.userBederr?.firstNameUnique()
                    ?.capitalize() ?: ""
            tv_name.text = text
        }

        tv_city?.visibility = View.VISIBLE
        // String concatenation in Kotlin writes a missing area or country name as the text "null".
        tv_city?.text =
                (session_manager?.userBederr?.area?.name) + ", " + (session_manager?.userBederr?.area?.country?.name)

        cardView?.visibility = View.VISIBLE
        // The card is the entry point to the QR scan flow that adds a program.
        cardView?.setOnClickListener {
            launchScannerActivity()
        }

    }

}
