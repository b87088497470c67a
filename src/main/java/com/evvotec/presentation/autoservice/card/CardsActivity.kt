/*
 * Drives the card list from the view model's uiMutable LiveData. User actions such as add,
 * favourite and delete call the view model, and each CardResult state that comes back redraws the
 * adapter, shows a dialog or opens the add-card page. Results from child screens return through
 * onActivityResult, keyed by request code, which chains the QR scan and payment screens in the
 * "pago_qr" flow. A card list passed as JSON in the "cards" extra is shown until the view model's
 * own fetch replaces it.
 */
package com.evvotec.presentation.autoservice.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.models.Card
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.AutoserviceFragmentCardListType
import com.evvotec.presentation.autoservice.PaymentActivity
import com.evvotec.presentation.autoservice.helper.CardResult
import com.evvotec.presentation.autoservice.pin.OptionsPinSecurityActivity
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.presentation.qr.PayQRActivity
import com.evvotec.presentation.qr.ScanQRActivity

/**
 * The saved cards: list, add (through the web page whose URL the server gives), favourite and delete.
 * Extra "from": "autoservice" returns the chosen card ("card") or, on back, the list ("cards");
 * "pago_qr" goes on with the chosen card to scan a merchant's QR and pay it; "menu" only manages.
 */
class CardsActivity : RxBaseActivity() {

    /**
     * Created in onCreate through ViewModelLoadFactory; the adapter's row listeners also call it.
     */
    private lateinit var viewModel: CardsViewModel
    /**
     * Its cards list is the displayed state: delete results filter it, and back navigation returns
     * it as JSON.
     */
    private val cardsAdapter = CardsAdapter()
    /**
     * Holds the caller mode; any value other than "autoservice" or "pago_qr" makes row taps do
     * nothing.
     */
    private var from = "menu"
    /**
     * Set when a card is picked in "pago_qr" mode and read when the QR scan returns, so it can be
     * passed to the payment screen.
     */
    private var selectedCard: Card? = null

    companion object {
        /**
         * Request codes for the add-card page and the QR payment screen; the scan itself uses
         * ScanQRActivity.CODE_RESULT.
         */
        const val CODE_ADD_CARD = 10
        const val CODE_PAY_QR = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rx_activity_cards)
        from = intent.getStringExtra("from") ?: "menu"

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = if (from == "pago_qr") getString(R.string.payment_qr) else "Mis tarjetas"

        viewModel = ViewModelProvider(this, ViewModelLoadFactory(this))[CardsViewModel::class.java]

        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(this@CardsActivity, RecyclerView.VERTICAL, false)
            adapter = cardsAdapter
        }
        // The button only requests the URL; the page opens when the Add state arrives in the
        // observer.
        findViewById<AppCompatButton>(R.id.btn_save).setOnClickListener { viewModel.getUrlToAddCard() }
        findViewById<AppCompatTextView>(R.id.tv_pin).apply {
            // The PIN options link is shown only when the app has PIN security.
            visibility = if (viewModel.appHasPinSecurity()) View.VISIBLE else View.GONE
            setOnClickListener { startActivity(Intent(this@CardsActivity, OptionsPinSecurityActivity::class.java)) }
        }

        // Cards supplied by the caller are shown at once; the result of getCards below replaces
        // them.
        intent.getStringExtra("cards")?.let {
            showCards(Gson().fromJson<List<Card>>(it, AutoserviceFragmentCardListType().type))
        }
        setupObservers()
        viewModel.getCards()
    }

    private fun setupObservers() {
        viewModel.uiMutable.observe(this) {
            // Every state except Loading hides the loader first, so the branches below need not do
            // so.
            if (it !is CardResult.Loading) findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
            // Delete does not refetch: it drops the row at the position sent with the request, so
            // deleting position 1 of [A, B, C] leaves [A, C]. A null card list in Cards or
            // Favorite is drawn as empty.
            when (it) {
                is CardResult.Loading -> findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
                is CardResult.Cards -> showCards(it.cards.orEmpty())
                is CardResult.Favorite -> showCards(it.cards.orEmpty())
                is CardResult.Delete -> showCards(cardsAdapter.cards.filterIndexed { i, _ -> i != it.position })
                is CardResult.Add -> startActivityForResult(
                    Intent(this, PaymentActivity::class.java).putExtra(PaymentActivity.EXTRA_URL_PAYMENT, it.url),
                    CODE_ADD_CARD
                )
                is CardResult.FavoriteError -> showDialogMessage("", it.message) {}
                is CardResult.Error -> showDialogMessage("", it.message) {}
                else -> {}
            }
        }
    }

    private fun showCards(cards: List<Card>) {
        cardsAdapter.cards = cards
        // The whole list is redrawn on every change, and the empty label shows when the list has
        // zero cards.
        cardsAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.ll_empty).visibility = if (cards.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onCardSelected(card: Card) {
        when (from) {
            "autoservice" -> {
                // The card goes back as JSON in the "card" extra, and the screen closes.
                setResult(Activity.RESULT_OK, Intent().putExtra("card", Gson().toJson(card)))
                finish()
            }
            "pago_qr" -> {
                selectedCard = card
                openScanQRActivity()
            }
        }
    }

    /**
     * Also called again when the payment screen answers RESULT_OK.
     */
    fun openScanQRActivity() {
        startActivityForResult(
            Intent(this, ScanQRActivity::class.java).putExtra(ScanQRActivity.EXTRA_TITLE, getString(R.string.payment_qr)),
            ScanQRActivity.CODE_RESULT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result from the add-card page, including a cancel, refetches the list.
            CODE_ADD_CARD -> viewModel.getCards()
            // A cancelled scan ends the flow and leaves the card list on screen.
            ScanQRActivity.CODE_RESULT -> if (resultCode == Activity.RESULT_OK) {
                val intent = Intent(this, PayQRActivity::class.java)
                // A null result intent gives the payment screen a null content extra.
                intent.putExtra(PayQRActivity.EXTRA_CARD, Gson().toJson(selectedCard))
                intent.putExtra(PayQRActivity.EXTRA_CONTENT, data?.getStringExtra(ScanQRActivity.EXTRA_RESULT))
                startActivityForResult(intent, CODE_PAY_QR)
            }
            // The payment screen answers RESULT_OK when the user chose to scan again
            CODE_PAY_QR -> if (resultCode == Activity.RESULT_OK) openScanQRActivity()
        }
    }

    override fun onBackPressed() {
        if (from == "autoservice") {
            // Only autoservice callers get the current list back, as a canceled result, so cards
            // added or deleted here reach them.
            setResult(Activity.RESULT_CANCELED, Intent().putExtra("cards", Gson().toJson(cardsAdapter.cards)))
        }
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation follows the same path, so the list is returned in both cases.
        onBackPressed()
        return true
    }

    inner class CardsAdapter : RecyclerView.Adapter<CardsAdapter.ViewHolder>() {
        /**
         * Always replaced as a whole by showCards and never changed in place.
         */
        var cards: List<Card> = emptyList()

        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rx_item_card, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val card = cards[position]
            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_name).text = card.alias
                findViewById<TextView>(R.id.tv_description).text = card.card_number
                findViewById<AppCompatImageView>(R.id.img_select).setImageResource(
                    if (card.favorite) R.drawable.rx_circle_selector_active else R.drawable.rx_circle_selector_normal
                )
                // Toggling goes through the view model; the row is redrawn when the Favorite state
                // arrives.
                findViewById<AppCompatImageView>(R.id.img_select).setOnClickListener { viewModel.updateFavoriteCard(card.id) }
                findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                    // adapterPosition is read at click time, and the Delete state echoes it back
                    // to filter the list.
                    viewModel.deleteCard(card.id, holder.adapterPosition)
                }
                // A tap anywhere else on the row selects the card according to the screen's mode.
                setOnClickListener { onCardSelected(card) }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
