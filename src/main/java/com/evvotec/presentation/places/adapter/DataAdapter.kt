/*
 * Shows a list of GasStationData rows in a RecyclerView, where every row uses the one layout
 * chosen by itemType, compared against TypeData ordinals. Product, pump and ATM rows share a
 * single selectedPosition. A tap clears the old highlight, stores the new index and rebinds both
 * rows, then reports the tapped item and a code to listenerItem. Service, commerce and payment
 * rows only display a name or an icon and take no clicks. Holders that need the selection or the
 * callback are inner classes, so they read and write the adapter's own fields.
 */
package com.evvotec.presentation.places.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.card.MaterialCardView
import com.evvotec.R
import com.evvotec.models.GasStationData
import com.evvotec.models.TypeData
import com.evvotec.util.getDp
import java.util.Locale

/**
 * Nothing in this class notifies RecyclerView when itemType or data is reassigned, so the caller
 * has to refresh the adapter after changing them.
 */
class DataAdapter(
    var itemType: Int,
    var data: List<GasStationData>,
    private val listenerItem: ((data: GasStationData?, type: Int) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the adapter index of the highlighted row; -1 means nothing has been tapped yet, and
     * every clickable holder type writes to this one field.
     */
    var selectedPosition = -1

    /**
     * Codes passed as the second argument of listenerItem; ATM taps also report LISTENER_PRODUCT.
     */
    companion object {
        const val LISTENER_PRODUCT = 1
        const val LISTENER_PUMP = 0
    }

    override fun getItemCount(): Int = data.size

    /**
     * Every position returns the same value, so onCreateViewHolder always receives itemType as its
     * viewType and the whole list shares one layout.
     */
    override fun getItemViewType(position: Int): Int = itemType

    /**
     * Each cast matches the holder that onCreateViewHolder builds for the same itemType. Only
     * product, pump and ATM rows receive the selection flag. An itemType outside these six cases
     * binds nothing into the service layout created by the fallback branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (itemType) {
            TypeData.PRODUCT.ordinal -> (holder as ProductHolder).bind(
                data[position],
                selectedPosition == position
            )
            TypeData.SERVICE.ordinal -> (holder as ServiceHolder).bind(data[position])
            TypeData.PAYMENT.ordinal -> (holder as PaymentHolder).bind(data[position])
            TypeData.PUMP.ordinal -> (holder as PumpHolder).bind(
                data[position],
                selectedPosition == position
            )
            TypeData.ATM.ordinal -> (holder as AtmHolder).bind(
                data[position],
                selectedPosition == position
            )
            TypeData.COMMERCE.ordinal -> (holder as CommerceHolder).bind(data[position])
        }
    }

    /**
     * Views are inflated with attachToRoot false because RecyclerView attaches them itself; the
     * else branch covers SERVICE and any unlisted type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TypeData.PRODUCT.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rx_item_product, parent, false)
                ProductHolder(itemView)
            }
            TypeData.PAYMENT.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rx_item_payment, parent, false)
                PaymentHolder(itemView)
            }
            TypeData.PUMP.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rx_item_pump, parent, false)
                PumpHolder(itemView)
            }
            TypeData.COMMERCE.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rx_item_commerce, parent, false)
                CommerceHolder(itemView)
            }
            TypeData.ATM.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rx_item_atm, parent, false)
                AtmHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rx_item_service, parent, false)
                ServiceHolder(itemView)
            }
        }

    /**
     * Inner so it can read listenerItem and data, update selectedPosition and call
     * notifyItemChanged on the adapter.
     */
    inner class ProductHolder internal constructor(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(gasStationData: GasStationData, active: Boolean) {
            with(itemView) {
                // Loads the image with the fab_in animation and DiskCacheStrategy.ALL, which
                // caches both the source data and the decoded result on disk.
                Glide.with(this).load(gasStationData.image)
                    .transition(
                        GenericTransitionOptions.with(
                            R.anim.fab_in
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the failure is handled, so Glide does not
                        // apply the error(R.color.white) resource; the row shows the name text and
                        // the placeholder drawable instead.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_name).text = gasStationData.name
                            findViewById<ImageView>(R.id.im_product).setImageResource(R.drawable.placeholder)
                            return true
                        }

                        // Returning true makes Glide skip setting the resource on the target, so
                        // the image appears only through the setImageDrawable call below.
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Both callbacks set the name's visibility, so a recycled row never
                            // keeps the state left by an earlier item.
                            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
                            findViewById<ImageView>(R.id.im_product).setImageDrawable(resource)
                            return true
                        }
                    })
                    .error(R.color.white)
                    .into(findViewById<ImageView>(R.id.im_product))

                // Without a listener, product cards get no border and no click handler; otherwise
                // the selected card has a stroke of getDp(15) and the others getDp(0).
                if (listenerItem != null) {
                    if (active)
                        findViewById<MaterialCardView>(R.id.card).strokeWidth = getDp(15)
                    else
                        findViewById<MaterialCardView>(R.id.card).strokeWidth = getDp(0)

                    setOnClickListener(this@ProductHolder)
                }
            }
        }

        /**
         * Example: selectedPosition is 2 and row 5 is tapped. Row 2 rebinds without the border,
         * selectedPosition becomes 5, row 5 rebinds with it, and the listener gets data[5] with
         * LISTENER_PRODUCT. The NO_POSITION check skips taps on a holder whose position is not
         * currently known.
         */
        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The old index must be notified before it is overwritten, or the previous row would
            // keep its highlight.
            notifyItemChanged(selectedPosition)
            selectedPosition = adapterPosition
            notifyItemChanged(selectedPosition)
            listenerItem?.invoke(
                data[adapterPosition],
                LISTENER_PRODUCT
            )
        }
    }

    /**
     * Static nested class, because it needs no adapter state.
     */
    class ServiceHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(gasStationData: GasStationData) {
            with(itemView) {
                findViewById<TextView>(R.id.txt_service).text = gasStationData.name
            }
        }
    }

    class CommerceHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(gasStationData: GasStationData) {
            with(itemView) {
                findViewById<TextView>(R.id.txt_commerce).text = gasStationData.name
            }
        }
    }

    /**
     * Unlike ProductHolder, the click handler is attached even when listenerItem is null; the safe
     * call then only moves the highlight.
     */
    inner class PumpHolder internal constructor(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(gasStationData: GasStationData, active: Boolean) {
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.pumpTextView).text = gasStationData.name.trim()
                // The selected pump shows white text on the primary colour and the others show
                // secondary text on white. Both branches run so that recycled rows reset.
                if (active){
                    findViewById<AppCompatTextView>(R.id.pumpTextView).setTextColor(ContextCompat.getColor(context, R.color.white))
                    findViewById<ConstraintLayout>(R.id.content).background = ContextCompat.getDrawable(context, R.color.primary)
                }else{
                    findViewById<AppCompatTextView>(R.id.pumpTextView).setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
                    findViewById<ConstraintLayout>(R.id.content).background = ContextCompat.getDrawable(context, R.color.white)
                }

                setOnClickListener(this@PumpHolder)
            }
        }

        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            notifyItemChanged(selectedPosition)
            selectedPosition = adapterPosition
            notifyItemChanged(selectedPosition)
            listenerItem?.invoke(
                data[adapterPosition],
                LISTENER_PUMP
            )
        }
    }
    /**
     * Shares selectedPosition with the other clickable holders, but its onClick reports
     * LISTENER_PRODUCT.
     */
    inner class AtmHolder internal constructor(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(gasStationData: GasStationData, active: Boolean) {
            with(itemView) {
                // Bank logo is chosen by a substring of the ATM name
                val name = gasStationData.name.lowercase(Locale.getDefault()).trim()
                // Visibility is reset before matching because a recycled holder may have hidden
                // the logo for a previous name. The first matching substring wins, so a name
                // containing both "bbva" and "bcp" shows the BBVA logo.
                findViewById<ImageView>(R.id.im_atm).visibility = View.VISIBLE
                when {
                    name.contains("bbva") -> findViewById<ImageView>(R.id.im_atm).setImageResource(R.drawable.ic_bbva)
                    name.contains("bcp") -> findViewById<ImageView>(R.id.im_atm).setImageResource(R.drawable.ic_bcp)
                    name.contains("interbank") -> findViewById<ImageView>(R.id.im_atm).setImageResource(R.drawable.ic_interbank)
                    name.contains("scotiabank") -> findViewById<ImageView>(R.id.im_atm).setImageResource(R.drawable.ic_scotiabank)
                    name.contains("global net") -> findViewById<ImageView>(R.id.im_atm).setImageResource(R.drawable.globalnet)
                    else -> {
                        findViewById<ImageView>(R.id.im_atm).visibility = View.GONE
                    }
                }

                setOnClickListener(this@AtmHolder)
            }
        }

        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            notifyItemChanged(selectedPosition)
            selectedPosition = adapterPosition
            notifyItemChanged(selectedPosition)
            listenerItem?.invoke(
                data[adapterPosition],
                LISTENER_PRODUCT
            )
        }
    }

    /**
     * Matches the exact, case-sensitive name, unlike the substring match in AtmHolder. An unknown
     * name clears the image so that a recycled row drops its previous logo.
     */
    inner class PaymentHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(gasStationData: GasStationData) {
            with(itemView) {
                when (gasStationData.name) {
                    "mastercard" -> findViewById<ImageView>(R.id.im_payment).setImageResource(R.drawable.ic_mastercard_new)
                    "cash" -> findViewById<ImageView>(R.id.im_payment).setImageResource(R.drawable.cash)
                    "visa" -> findViewById<ImageView>(R.id.im_payment).setImageResource(R.drawable.ic_visa_new)
                    "dinners_club" -> findViewById<ImageView>(R.id.im_payment).setImageResource(R.drawable.dinersclub)
                    "american_express" -> findViewById<ImageView>(R.id.im_payment).setImageResource(R.drawable.ic_amex_new)
                    else -> findViewById<ImageView>(R.id.im_payment).setImageDrawable(null)
                }
            }
        }
    }
}
