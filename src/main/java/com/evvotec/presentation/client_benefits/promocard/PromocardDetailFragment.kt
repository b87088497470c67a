/*
 * Shows the promocard detail screen. It draws the QR text it gets from the navigation arguments as
 * an image, and fills the user-name and saved-money labels from the shared BaseMainViewModel.
 * onViewCreated first gets that view model with the activity as owner, then registers the
 * observers, then draws the QR. Nothing runs if the fragment has no activity. The QR bitmap is
 * encoded to JPEG bytes and given to Glide, which shows it with a placeholder, an error image and
 * an entry animation.
 */
package com.evvotec.presentation.client_benefits.promocard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ProgramSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment

import java.io.ByteArrayOutputStream

import net.glxn.qrgen.android.QRCode

class PromocardDetailFragment : RxBaseFragment() {

    private var baseMainViewModel: BaseMainViewModel? = null
    private val args: PromocardDetailFragmentArgs by navArgs()

    private fun generateQr(code: String) {
        val bmp = ByteArrayOutputStream()
        // The bitmap is written into the in-memory stream at quality 100, and Glide later decodes
        // these bytes, so the image passes through one lossy JPEG step.
        QRCode.from(code).bitmap().compress(Bitmap.CompressFormat.JPEG, 100, bmp)
        val byteArray: ByteArray = bmp.toByteArray()

        // The ?.let skips loading when the layout has no img_qr view. requireView() throws if this
        // runs when the fragment has no view.
        requireView().findViewById<ImageView>(R.id.img_qr)?.let { img ->
            Glide.with(img.context)
                .asBitmap()
                .load(byteArray)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.placeholder_list)
                .into(img)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_promocard_qr, container, false)
    }

    override fun onResume() {
        super.onResume()

        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity is the view model owner, so this screen shares its BaseMainViewModel
        // instance with the other fragments of the same activity.
        activity?.let {
            baseMainViewModel =
                ViewModelProvider(it, ViewModelLoadFactory(activity as Context))[BaseMainViewModel::class.java]
            baseMainViewModel?.showToolbar()

            setupViewModel()
            setupUI()
        }
    }

    private fun setupUI() {
        generateQr(code = args.qr)
    }

    @SuppressLint("SetTextI18n")
    private fun setupViewModel() {
        // These observers use the fragment's view lifecycle as owner, so they are removed when
        // this fragment's view is destroyed.
        baseMainViewModel?.user?.observe(viewLifecycleOwner) {
            it?.let { sealed ->
                requireView().findViewById<TextView>(R.id.tv_user_name)?.let {
                    // When user is null, toString() on the null fullName puts the text "null" in
                    // the label.
                    it.text = sealed.user?.fullName.toString()
                }
            }
        }

        baseMainViewModel?.benefitProgram?.observe(viewLifecycleOwner) { sealed ->
            sealed?.let {
                if (it is ProgramSealed.Success) {
                    // Only a Success state changes the amount. For example, saved_money 12.5 shows
                    // "S/ 12.5", and a null program or saved_money shows "S/ 0.0".
                    requireView().findViewById<TextView>(R.id.tv_mount)?.let { img ->
                        img.text = "S/ ${it.program?.saved_money ?: "0.0"}"
                    }
                }
            }
        }
    }
}
