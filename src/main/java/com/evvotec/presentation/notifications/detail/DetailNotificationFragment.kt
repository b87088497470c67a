/*
 * Shows the detail of one notification. On view creation it takes the activity-scoped
 * BaseMainViewModel and a fragment-scoped DetailNotificationViewModel, sets the toolbar to a
 * collapsed title from the navigation arguments, and asks for the notification by uid. The
 * observer turns Loading, Success and Error into the loading dialog and the visibility of the
 * button row and the message. Success hands the data to renderNotification, which branches on the
 * nested object's type. SIMPLE reads link, image and message from that object, while every other
 * type shows only the top-level message.
 */
package com.evvotec.presentation.notifications.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.base.ResultViewState
import com.evvotec.models.Notification
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment

class DetailNotificationFragment : RxBaseFragment() {

    private val args: DetailNotificationFragmentArgs by navArgs()

    private lateinit var viewModel: DetailNotificationViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel

    private fun renderNotification(data: Notification) {

        // With no nested object nothing is rendered, and the message view stays visible but
        // unchanged.
        val nObject = data.`object` ?: return

        when (nObject.type) {

            Notification.SIMPLE -> {

                // Records whether the link button was wired, so the button row is hidden
                // otherwise.
                var nextStep = false

                if (nObject.link != null) {
                    // A local var so the click handler can add a scheme. Once added, it stays
                    // added for later clicks.
                    var nObjectLink = nObject.link
                    requireView().findViewById<LinearLayout>(R.id.ll_content_btn)?.visibility =
                        View.VISIBLE

                    val btnInfo = requireView().findViewById<View>(R.id.btn_info) as AppCompatButton?
                    if (btnInfo != null) {
                        btnInfo.setOnClickListener {
                            if (
                                !nObjectLink!!.startsWith("http://") && !nObjectLink!!.startsWith("https://")
                            )
                                nObjectLink = "http://$nObjectLink"
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(nObjectLink)))
                        }
                        nextStep = true
                    }
                }
                // Also hides the row when a link exists but the layout has no btn_info.
                if (!nextStep) requireView().findViewById<LinearLayout>(R.id.ll_content_btn)?.visibility = View.GONE

                // Reused to track whether the cover image was shown.
                nextStep = false
                if (nObject.image != null) {

                    requireView().findViewById<AppCompatImageView>(R.id.coverImageview).visibility =
                        View.VISIBLE

                    // The same collapsed title is set whether or not there is an image.
                    baseMainViewModel.setToolbarState(
                        ToolbarStateSealed.TextCollapsed(args.title)
                    )

                    Glide.with(this)
                        .load(nObject.image)
                        .centerCrop()
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_list)
                        .error(R.drawable.placeholder_list)
                        .into(
                            requireView().findViewById<AppCompatImageView>(R.id.coverImageview)
                        )

                    nextStep = true

                }
                if (!nextStep) {
                    baseMainViewModel.setToolbarState(
                        ToolbarStateSealed.TextCollapsed(args.title)
                    )
                }
                // SIMPLE takes its text from the nested object, not from data.message.
                if (nObject.message != null) requireView().findViewById<TextView>(R.id.tv_message)?.text =
                    nObject.message
            }


            // PROMOTION, POLL and VIDEO behave the same: only the top-level message is shown.
            Notification.PROMOTION -> {
                if (data.message != null) requireView().findViewById<AppCompatTextView>(R.id.tv_message).text =
                    data.message
            }
            Notification.POLL -> {
                if (data.message != null) requireView().findViewById<AppCompatTextView>(R.id.tv_message).text =
                    data.message
            }
            Notification.VIDEO -> {
                if (data.message != null) requireView().findViewById<AppCompatTextView>(R.id.tv_message).text =
                    data.message
            }
            else -> {
                if (data.message != null) requireView().findViewById<TextView>(R.id.tv_message)?.text =
                    data.message
            }
        }

    }

    private fun setupViewModel() {

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.uiNotification.observe(viewLifecycleOwner) {
            when (it) {
                is ResultViewState.Loading -> {
                    showLoadingDialog()
                    // The button row and message stay hidden until a result arrives.
                    requireView().findViewById<LinearLayout>(R.id.ll_content_btn)?.visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_message)?.visibility =
                        View.GONE
                }
                is ResultViewState.Success -> {
                    dismissLoadingDialog()
                    // The message is made visible before rendering. The button row and cover image
                    // are left for renderNotification to set.
                    requireView().findViewById<AppCompatTextView>(R.id.tv_message)?.visibility =
                        View.VISIBLE

                    renderNotification(it.data)
                }
                is ResultViewState.Error -> {
                    dismissLoadingDialog()
                    requireView().findViewById<LinearLayout>(R.id.ll_content_btn)?.visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_message)?.visibility =
                        View.GONE
                }
                else -> {
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.rx_fragment_notification_detail,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All setup depends on an attached activity. Without one, both view models stay
        // uninitialised and nothing loads.
        activity?.let {
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(it)
            ).get(BaseMainViewModel::class.java)

            // Scoped to this fragment, so a retained instance is reused for this fragment only.
            viewModel = ViewModelProvider(
                this,
                ViewModelLoadFactory(requireContext())
            ).get(DetailNotificationViewModel::class.java)


            // The observer is registered before the request is made.
            setupViewModel()

            // Sets the title before the data arrives. renderNotification sets the same state again
            // for SIMPLE notifications.
            baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed(args.title))

            viewModel.retrieveNotification(args.uid)
        }
    }
}
