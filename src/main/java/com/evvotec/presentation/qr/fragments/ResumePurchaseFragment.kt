/*
 * Shows a purchase summary. The resume_payment argument is a JSON list of string pairs, and
 * setupUI parses it with Gson. It splits off the total for the amount label and passes the
 * remaining pairs to DetailAdapter as a vertical list. Two buttons then lead on, either to the
 * transaction history screen or out of the host activity.
 */
package com.evvotec.presentation.qr.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvotec.R
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.qr.adapter.DetailAdapter
import java.lang.reflect.Type
import kotlin.Pair

class ResumePurchaseFragment : RxBaseFragment() {

    private val args: ResumePurchaseFragmentArgs by navArgs()

    private fun setupUI() {
        // An anonymous TypeToken subclass keeps the full generic type at runtime, which Gson needs
        // to deserialize each element as a Pair.
        val listType: Type = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
        val detailItems = Gson().fromJson<MutableList<Pair<String, String>>>(args.resumePayment, listType)
        // The last entry holds the total amount; the rest are the detail lines
        val totalPair = detailItems.last()
        requireView().findViewById<AppCompatTextView>(R.id.amountTextview).text = totalPair.second
        // Removing the total leaves only detail lines for the adapter; for example, three parsed
        // pairs give one amount and two rows.
        detailItems.remove(totalPair)
        requireView().findViewById<RecyclerView>(R.id.detailRecyclerview).apply {
            adapter = DetailAdapter(detailItems)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false)
        }
        requireView().findViewById<AppCompatButton>(R.id.seeTransactionsButton).setOnClickListener {
            findNavController().navigate(ResumePurchaseFragmentDirections.actionResumePaymentFragmentToTransactionHistoryFragment())
        }
        requireView().findViewById<AppCompatButton>(R.id.goHomeButton).setOnClickListener {
            // Ends the whole host activity rather than navigating back within the graph.
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.rx_fragment_resume_purchase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because setupUI calls requireView, which throws before onCreateView has
        // returned a view.
        setupUI()
    }
}
