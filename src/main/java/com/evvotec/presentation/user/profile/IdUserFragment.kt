/*
 * Shows the signed-in user's name and a QR image, both taken from the activity-scoped
 * BaseMainViewModel. The user LiveData fills the name text, and each userQr value is
 * Base64-encoded, drawn as a QR bitmap, compressed to JPEG bytes and loaded into the image view
 * through Glide. The toolbar is requested both when the view is created and on every resume.
 */
package com.evvotec.presentation.user.profile

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import java.io.ByteArrayOutputStream
import net.glxn.qrgen.android.QRCode

class IdUserFragment : RxBaseFragment() {

    /**
     * Nullable because it is set only when an activity is attached; every use goes through a safe
     * call.
     */
    private var baseMainViewModel: BaseMainViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.rx_fragment_my_id, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val factory = ViewModelLoadFactory(it)
            baseMainViewModel = ViewModelProvider(it, factory).get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()
            setupUI()
            setupViewModel()
        }
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
    }

    private fun setupUI() {

    }

    @SuppressLint("SetTextI18n")
    private fun setupViewModel() {
        baseMainViewModel?.user?.observe(viewLifecycleOwner) {
            // A null user or full name leaves the name text empty rather than stale.
            it?.let { status ->
                requireView().findViewById<TextView>(R.id.tv_name_user)?.text = status.user?.getFullName()?.toString() ?: ""
            }
        }
        baseMainViewModel?.userQr?.observe(viewLifecycleOwner) {
            it?.let {
                // Base64.DEFAULT appends a trailing newline, which trim removes; line breaks that
                // DEFAULT inserts inside longer output are kept.
                generateQr(Base64.encodeToString(it.toByteArray(), Base64.DEFAULT).trim())
            }
        }
    }

    private fun generateQr(code: String) {
        val stream = ByteArrayOutputStream()
        // The QR bitmap is compressed as JPEG at quality 100 into memory, so Glide receives plain
        // bytes.
        QRCode.from(code)
            .bitmap()
            .compress(Bitmap.CompressFormat.JPEG, 100,stream)
        val bitMapData: ByteArray  = stream.toByteArray()
        requireView().findViewById<ImageView>(R.id.img_qr)?.apply {
            // Glide decodes the bytes as a bitmap, shows the loading placeholder meanwhile and the
            // error drawable if decoding fails.
            Glide.with(context)
                .asBitmap()
                .load(bitMapData)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.placeholder_list)
                .into(this)
        }
    }

}
