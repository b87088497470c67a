/*
 * Shows one coupon's details from navigation arguments. It opens with the terms panel visible and
 * the QR panel hidden, and the generate button swaps them. The QR image is built from the qr
 * argument during setup, before the button is pressed, so the button only changes visibility. The
 * activity-scoped BaseMainViewModel is fetched in onViewCreated and asked to show the toolbar
 * there, and again on every resume.
 */
package com.evvotec.presentation.coupons

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.base.htmlField
import kotlinx.android.synthetic.main.rx_fragment_coupon_detail.*

import java.io.ByteArrayOutputStream

import net.glxn.qrgen.android.QRCode

class CouponDetailFragment : RxBaseFragment() {

    private val args: CouponDetailFragmentArgs by navArgs()

    /**
     * Stays null until onViewCreated finds an attached activity. Until then the null-safe call in
     * onResume makes no toolbar request.
     */
    private var baseMainViewModel: BaseMainViewModel? = null

    /**
     * Encodes the code as a QR bitmap and compresses it to JPEG at quality 100 into a byte array.
     * Glide then loads those bytes into img_qr with the fab_in animation, a clock placeholder
     * while loading and a list placeholder on error.
     */
    private fun generateQr(code: String) {
        val qr = QRCode.from(code).bitmap()
        val stream = ByteArrayOutputStream()
        qr.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()

        img_qr?.run {
            Glide.with(img_qr.context)
                .asBitmap()
                .load(byteArray)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.placeholder_list)
                .into(img_qr)
        }
    }

    /**
     * Fixes the starting state: QR panel gone, terms shown. Clicking btn_generate reverses this,
     * and nothing in this class switches it back.
     */
    private fun setupUI() {
        cl_qr?.run {
            visibility = View.GONE
        }
        cl_terms_and_cond?.run {
            visibility = View.VISIBLE
        }

        btn_generate?.run {
            setOnClickListener {
                cl_qr?.run {
                    visibility = View.VISIBLE
                }
                cl_terms_and_cond?.run {
                    visibility = View.GONE
                }
            }
        }

        // Terms go through htmlField before display. Title and description each fill two views,
        // one in each panel, so both panels show the same values.
        tv_terms?.run {
            text = args.terms.htmlField()
        }
        tv_title?.run {
            text = args.title
        }
        tv_title_terms?.run {
            text = args.title
        }
        tv_dates?.run {
            text = args.dates
        }
        tv_uid?.run {
            text = args.uid
        }
        tv_description_terms?.run {
            text = args.description
        }
        tv_description_coupon?.run {
            text = args.description
        }
        generateQr(args.qr)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rx_fragment_coupon_detail, container, false)
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity attached, neither the view model lookup nor setupUI runs, and the
        // layout keeps its default text and visibility.
        activity?.let {
            baseMainViewModel = ViewModelProvider(
                    it, ViewModelLoadFactory(it)
            ).get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()
            setupUI()
        }
    }

}
