/*
 * A screen that shows the categories, services and localities of a Section received as JSON, lets
 * the user toggle each one and hands the updated Section back as JSON. newInstance stores the
 * string in the arguments, onCreate parses it into tag_select, and onViewCreated calls initView,
 * which flattens the enabled groups into one list for ItemFilterAdapter. Taps come back through
 * onClickObject, which flips isSelect and writes the change into the matching list and tag_select.
 * The reload menu item clears every flag and rebuilds the list, and the button serializes
 * tag_select into the activity result and finishes.
 */
package com.evvotec.view.filters.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Category_DTO
import com.evvotec.models.ItemFilter_DTO
import com.evvotec.models.Locality_DTO
import com.evvotec.models.Section
import com.evvotec.models.Service_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.filters.adapter.ItemFilterAdapter

import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 * Use the [FiltersFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FiltersFragment : BaseFragment(), OnSuccessClickObject<ItemFilter_DTO> {
    /**
     * Parsed Section being edited; it stays null when the argument is empty or fails to parse, and
     * then the list is built empty.
     */
    var tag_select: Section? = null
    var itemFilterAdapter: ItemFilterAdapter? = null
    /**
     * Set only while building the list and only when the matching BuildConfig flag is on;
     * onClickObject dereferences these lists, which is consistent because items of a type only
     * reach the adapter after their list was assigned.
     */
    var category_dtos: ArrayList<Category_DTO>? = null
    var service_dtos: ArrayList<Service_DTO>? = null
    var locality_dtos: ArrayList<Locality_DTO>? = null
    var session_manager: SessionManager? = null

    /**
     * Rebuilds the list like initView but first sets isSelect to false on every item, so all
     * filters start unselected; a new adapter replaces the old one instead of updating it.
     */
    private fun reload() {
        val filters: ArrayList<ItemFilter_DTO> = ArrayList()
        if (tag_select != null) {
            if (BuildConfig.FILTER_CATEGORIES) {
                category_dtos = tag_select!!.categories
                // An extra ItemFilter_DTO with type argument "seccion" goes before the group only
                // when the group has items; onClickObject has no branch for that type, so tapping
                // it does nothing.
                if (category_dtos!!.size > 0) filters.add(
                    ItemFilter_DTO(
                        "Categorías",
                        "Categorias",
                        "seccion"
                    )
                )
                for (i in category_dtos!!.indices) {
                    val dto = category_dtos!![i]
                    dto.isSelect = false
                    category_dtos!![i] = dto
                    // The type string is what onClickObject switches on to find the list that owns
                    // the item.
                    dto.type = "categoria"
                    filters.add(dto)
                }
                // Assigned back so the Section serialized by the button carries the cleared flags.
                tag_select!!.categories = category_dtos
            }
            if (BuildConfig.FILTER_SERVICES) {
                service_dtos = tag_select!!.services
                if (service_dtos!!.size > 0) filters.add(
                    ItemFilter_DTO(
                        "Etiquetas",
                        "Servicios",
                        "seccion"
                    )
                )
                for (i in service_dtos!!.indices) {
                    val dto = service_dtos!![i]
                    dto.isSelect = false
                    service_dtos!![i] = dto
                    dto.type = "servicio"
                    filters.add(dto)
                }
                tag_select!!.services = service_dtos
            }
            if (BuildConfig.FILTER_DISTRICT) {
                locality_dtos = tag_select!!.localities
                if (locality_dtos!!.size > 0) filters.add(
                    ItemFilter_DTO(
                        "Distritos",
                        "Distritos",
                        "seccion"
                    )
                )
                for (i in locality_dtos!!.indices) {
                    val dto = locality_dtos!![i]
                    dto.isSelect = false
                    locality_dtos!![i] = dto
                    dto.type = "localities"
                    filters.add(dto)
                }
                tag_select!!.localities = locality_dtos
            }
        }
        itemFilterAdapter = ItemFilterAdapter(filters, this)
        requireView().findViewById<RecyclerView>(R.id.rv_filters).adapter = itemFilterAdapter
    }

    /**
     * Builds the initial list without touching isSelect, so selections already present in the
     * incoming JSON stay visible.
     */
    override fun initView() {
        super.initView()
        val mActivity = requireActivity()
        session_manager = SessionManager(mActivity)
        // The layout manager and fixed size are set once here; reload only swaps the adapter.
        val llm = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_filters).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.rv_filters).setHasFixedSize(true)
        // Rows are ordered categories, services, then localities, each group only if its
        // BuildConfig flag is on; with two categories and one service and districts off, the list
        // holds header, cat, cat, header, service.
        val filters: ArrayList<ItemFilter_DTO> = ArrayList()
        if (tag_select != null) {
            if (BuildConfig.FILTER_CATEGORIES) {
                category_dtos = tag_select!!.categories
                if (category_dtos!!.size > 0) filters.add(
                    ItemFilter_DTO(
                        "Categorías",
                        "Categorias",
                        "seccion"
                    )
                )
                for (i in category_dtos!!.indices) {
                    val dto = category_dtos!![i]
                    dto.type = "categoria"
                    filters.add(dto)
                }
            }
            if (BuildConfig.FILTER_SERVICES) {
                service_dtos = tag_select!!.services
                if (service_dtos!!.size > 0) filters.add(
                    ItemFilter_DTO(
                        "Etiquetas",
                        "Servicios",
                        "seccion"
                    )
                )
                for (i in service_dtos!!.indices) {
                    val dto = service_dtos!![i]
                    dto.type = "servicio"
                    filters.add(dto)
                }
            }
            if (BuildConfig.FILTER_DISTRICT) {
                locality_dtos = tag_select!!.localities
                if (locality_dtos!!.size > 0) filters.add(
                    ItemFilter_DTO(
                        "Distritos",
                        "Distritos",
                        "seccion"
                    )
                )
                for (i in locality_dtos!!.indices) {
                    val dto = locality_dtos!![i]
                    dto.type = "localities"
                    filters.add(dto)
                }
            }
        }
        itemFilterAdapter = ItemFilterAdapter(filters, this)
        requireView().findViewById<RecyclerView>(R.id.rv_filters).adapter = itemFilterAdapter
        // The result is always Activity.RESULT_OK with the whole Section under the key "tag",
        // including unselected items, so the caller must check isSelect itself.
        requireView().findViewById<Button>(R.id.btn_filters).setOnClickListener { view: View? ->
            val intent = Intent()
            intent.putExtra("tag", Gson().toJson(tag_select))
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // arguments must be set, as newInstance does; an absent or null string reads as "" and
        // skips parsing.
        if (arguments!!.getString(ARG_PARAM_TAG, "").isNotEmpty()) {
            // Malformed JSON is swallowed and leaves tag_select null rather than crashing the
            // screen.
            tag_select = try {
                Gson().fromJson(arguments!!.getString(ARG_PARAM_TAG, ""), Section::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_reload, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filters, container, false)
    }

    /**
     * Returns true for every item, so ids not listed here are still reported as handled; home
     * finishes the activity without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                requireActivity().finish()
            }
            R.id.menu_reload -> {
                reload()
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {
        private const val ARG_PARAM_TAG = "tag"
        const val RESULT_OK = 1254

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment FiltersFragment.
         */
        fun newInstance(tag_dto: String?): FiltersFragment {
            val fragment = FiltersFragment()
            val args = Bundle()
            // Stored with putSerializable but read back with getString, which works because the
            // value is a String.
            args.putSerializable(ARG_PARAM_TAG, tag_dto)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Handles a tap forwarded by ItemFilterAdapter: the tapped item's flag is flipped, then the
     * first list element with the same uid gets the same value, and the adapter is told to refresh
     * that item.
     */
    override fun onClickObject(dto: ItemFilter_DTO) {
        if (dto != null) {
            when (dto.type) {
                "categoria" -> {
                    // For example, an unselected category becomes selected, the loop finds its
                    // uid, sets that element to true and stops at the first match.
                    dto.isSelect = !dto.isSelect
                    for (i in category_dtos!!.indices) {
                        val cat = category_dtos!![i]
                        if (dto.uid == cat.uid) {
                            cat.isSelect = dto.isSelect
                            category_dtos!![i] = cat
                            break
                        }
                    }
                    // Written back so the button's JSON reflects the toggle.
                    tag_select!!.categories = category_dtos
                    itemFilterAdapter!!.selectItem(dto)
                }
                "servicio" -> {
                    dto.isSelect = !dto.isSelect
                    for (i in service_dtos!!.indices) {
                        val ser = service_dtos!![i]
                        if (dto.uid == ser.uid) {
                            ser.isSelect = dto.isSelect
                            service_dtos!![i] = ser
                            break
                        }
                    }
                    tag_select!!.services = service_dtos
                    // selectItem receives the same object that was just flipped, so the adapter
                    // sees the new isSelect value.
                    itemFilterAdapter!!.selectItem(dto)
                }
                "localities" -> {
                    dto.isSelect = !dto.isSelect
                    for (i in locality_dtos!!.indices) {
                        val loc = locality_dtos!![i]
                        if (dto.uid == loc.uid) {
                            loc.isSelect = dto.isSelect
                            locality_dtos!![i] = loc
                            break
                        }
                    }
                    tag_select!!.localities = locality_dtos
                    itemFilterAdapter!!.selectItem(dto)
                }
            }
        }
    }
}
