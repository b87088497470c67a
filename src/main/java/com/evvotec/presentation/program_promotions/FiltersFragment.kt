/*
 * Shows an editable filter list for a Section received as JSON in the navigation arguments and
 * hands the edited Section back to the previous destination. onCreate parses the argument into
 * tag_select, and onViewCreated then calls initView. initView flattens categories, services and
 * localities into one list of ItemFilter_DTO rows, with a header row before each non-empty group;
 * each group is shown only when its BuildConfig flag is set. Row taps arrive in onClickObject,
 * which updates the matching list and stores it back in tag_select. The reload menu action
 * rebuilds the rows with every selection cleared, and the button returns tag_select as JSON under
 * "tag".
 */
package com.evvotec.presentation.program_promotions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Category_DTO
import com.evvotec.models.ItemFilter_DTO
import com.evvotec.models.Locality_DTO
import com.evvotec.models.Section
import com.evvotec.models.Service_DTO
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.SessionManager
import com.evvotec.view.filters.adapter.ItemFilterAdapter

class FiltersFragment
    : RxBaseFragment(), OnSuccessClickObject<ItemFilter_DTO> {
    // Supplies the section argument, a JSON string parsed once in onCreate.
    private val args: FiltersFragmentArgs by navArgs()
    private var baseMainViewModel: BaseMainViewModel? = null
    // The three list fields are taken by reference from tag_select when the rows are built, so
    // editing an element here also edits tag_select.
    var category_dtos: ArrayList<Category_DTO>? = null
    var itemFilterAdapter: ItemFilterAdapter? = null
    var locality_dtos: ArrayList<Locality_DTO>? = null
    var service_dtos: ArrayList<Service_DTO>? = null
    var session_manager: SessionManager? = null
    // The parsed Section; it stays null when the argument is empty or fails to parse, and then no
    // rows are built.
    var tag_select: Section? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // An empty string skips parsing entirely, leaving tag_select null.
        args.section.takeIf { it.isNotEmpty() }?.let {
            tag_select = try {
                Gson().fromJson(
                    it,
                    Section::class.java
                )
            } catch (e: Exception) {
                // Any Gson failure is swallowed here, so a malformed argument gives an empty list
                // rather than a crash.
                null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_filters,
            container,
            false
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(
            R.menu.menu_reload,
            menu
        )
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes the whole host activity instead of popping this destination.
            android.R.id.home -> requireActivity().finish()
            R.id.menu_reload -> reload()
        }
        // Returns true for every item, so any item this fragment does not handle is still reported
        // as consumed.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        if (activity != null) {
            // Scoped to the activity, so the fragment gets the same BaseMainViewModel instance as
            // the activity and any other fragment scoped the same way.
            baseMainViewModel = ViewModelProvider(
                requireActivity(),
                ViewModelLoadFactory(requireActivity())
            )[BaseMainViewModel::class.java]
            baseMainViewModel?.showToolbar()
        }
        // Runs after the view exists, because initView looks up rv_filters and btn_filters through
        // view!!.
        initView()
    }

    override fun onClickObject(dto: ItemFilter_DTO) {
        dto?.let {
            // The type string was set when the rows were built and picks the list to update;
            // "seccion" header rows ignore taps.
            when (it.type) {
                "seccion" -> Unit
                "categoria" -> {
                    it.isSelect = !it.isSelect
                    // ############### INICIO SECCION CATEGORIAS ###############
                    category_dtos!!.let {
                        for (i in it.indices) {
                            // Matches by uid and stops at the first match, so any later element
                            // with the same uid keeps its old flag.
                            if (dto.uid == it[i].uid) {
                                (it[i]).isSelect = dto.isSelect
                                break
                            }
                        }
                    }
                    // ############### FIN SECCION CATEGORIAS ###############
                    tag_select!!.categories = category_dtos
                    // The adapter is told only after the list and tag_select hold the new flag.
                    itemFilterAdapter!!.selectItem(dto)
                }

                "servicio" -> {
                    it.isSelect = !it.isSelect
                    // ############### INICIO SECCION SERVICIOS ###############
                    service_dtos!!.let {
                        for (i in it.indices) {
                            if (dto.uid == it[i].uid) {
                                (it[i]).isSelect = dto.isSelect
                                break
                            }
                        }
                    }
                    // ############### FIN SECCION SERVICIOS ###############
                    tag_select!!.services = service_dtos
                    itemFilterAdapter!!.selectItem(dto)
                }
                "localities" -> {
                    it.isSelect = !it.isSelect
                    // ############### INICIO SECCION LOCALIDADES ###############
                    locality_dtos!!.let {
                        for (i in it.indices) {
                            if (dto.uid == it[i].uid) {
                                (it[i]).isSelect = dto.isSelect
                                break
                            }
                        }
                    }
                    // ############### FIN SECCION LOCALIDADES ###############
                    tag_select!!.localities = locality_dtos
                    itemFilterAdapter!!.selectItem(dto)
                }
            }
        }
    }

    // ***  FUNCIONES TOOLBAR ***
    private fun reload() {
        // Builds the same rows as initView, but also resets isSelect to false on every element so
        // all filters start cleared. For example, two categories and no services give [Categorías
        // header, c1, c2], because a header is added only when its list is non-empty.
        val items = arrayListOf<ItemFilter_DTO>()
        tag_select?.let {
            // Each group is read only when its BuildConfig flag is on; with the flag off, that
            // list field keeps whatever it held before.
            if (BuildConfig.FILTER_CATEGORIES) {
                category_dtos = it.categories
                if (category_dtos!!.size > 0) items.add(ItemFilter_DTO("Categorías", "Categorías", "seccion"))
                val size = category_dtos!!.size
                for (i in 0 until size) {
                    // The element is used through the cast as the row itself, so clearing the flag
                    // here clears it in tag_select's list too.
                    val dto: ItemFilter_DTO = category_dtos!![i] as ItemFilter_DTO
                    dto.isSelect = false
                    (category_dtos!! as ArrayList<ItemFilter_DTO?>)[i] = dto
                    dto.type = "categoria"
                    items.add(dto)
                }
                // Writes the cleared list back onto tag_select.
                it.categories = category_dtos
            }
            if (BuildConfig.FILTER_SERVICES) {
                service_dtos = it.services
                if (service_dtos!!.size > 0) items.add(ItemFilter_DTO("Etiquetas", "Servicios", "seccion"))
                val size = service_dtos!!.size
                for (j in 0 until size) {
                    val dto: ItemFilter_DTO = service_dtos!![j] as ItemFilter_DTO
                    dto.isSelect = false
                    (service_dtos!! as ArrayList<ItemFilter_DTO?>)[j] = dto
                    dto.type = "servicio"
                    items.add(dto)
                }
                it.services = service_dtos
            }
            if (BuildConfig.FILTER_DISTRICT) {
                locality_dtos = it.localities
                if (locality_dtos!!.size > 0) items.add(ItemFilter_DTO("Distritos", "Distritos", "seccion"))
                locality_dtos!!.let { localities ->
                    val size = localities.size
                    for (j in 0 until size) {
                        val dto: ItemFilter_DTO = localities[j] as ItemFilter_DTO
                        dto.isSelect = false
                        (localities as ArrayList<ItemFilter_DTO?>)[j] = dto
                        dto.type = "localities"
                        items.add(dto)
                    }
                    it.localities = localities
                }
            }
        }
        // A new adapter replaces the old one, and the layout manager set in initView is kept.
        itemFilterAdapter = ItemFilterAdapter(items, this)
        view!!.findViewById<RecyclerView>(R.id.rv_filters).adapter = itemFilterAdapter
    }

    fun initView() { // It set the view
        session_manager = SessionManager(requireContext())
        val layoutManager = LinearLayoutManager(
            activity, LinearLayoutManager.VERTICAL, false
        )
        // The layout manager and fixed size are set only here, so initView must run before reload.
        view!!.findViewById<RecyclerView>(R.id.rv_filters).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rv_filters).setHasFixedSize(true)
        val items = arrayListOf<ItemFilter_DTO>()
        tag_select?.let {
            if (BuildConfig.FILTER_CATEGORIES) {
                category_dtos = it.categories
                if (category_dtos!!.size > 0) items.add(ItemFilter_DTO("Categorías", "Categorías", "seccion"))
                // Tags each element with the type that onClickObject switches on, then adds that
                // element to the rows.
                category_dtos!!.let { categories ->
                    for (i in categories.indices) {
                        (categories as ArrayList<ItemFilter_DTO?>)[i]!!.type = "categoria"
                        items.add(categories[i] as ItemFilter_DTO)
                    }
                }
            }
            if (BuildConfig.FILTER_SERVICES) {
                service_dtos = it.services
                if (service_dtos!!.size > 0) items.add(ItemFilter_DTO("Etiquetas", "Servicios", "seccion"))
                service_dtos!!.let { services ->
                    for (i in services.indices) {
                        (services as ArrayList<ItemFilter_DTO?>)[i]!!.type = "servicio"
                        items.add(services[i] as ItemFilter_DTO)
                    }
                }
            }
            if (BuildConfig.FILTER_DISTRICT) {
                locality_dtos = it.localities
                if (locality_dtos!!.size > 0) items.add(ItemFilter_DTO("Distritos", "Distritos", "seccion"))
                locality_dtos!!.let { localities ->
                    for (i in localities.indices) {
                        (localities as ArrayList<ItemFilter_DTO?>)[i]!!.type = "localities"
                        items.add(localities[i] as ItemFilter_DTO)
                    }
                }
            }
        }
        // A null tag_select leaves items empty, so the list shows no rows.
        itemFilterAdapter = ItemFilterAdapter(items, this@FiltersFragment)
        view!!.findViewById<RecyclerView>(R.id.rv_filters).adapter = itemFilterAdapter
        // Puts tag_select as JSON under "tag" in the previous back-stack entry's saved state, then
        // pops; the receiver must read it from its own SavedStateHandle.
        view!!.findViewById<Button>(R.id.btn_filters).setOnClickListener {
            Intent().apply { }
            // Devuelve la sección seleccionada al fragmento anterior
            findNavController().previousBackStackEntry?.savedStateHandle?.set("tag", Gson().toJson(tag_select))
            findNavController().popBackStack()
        }
    }

    companion object {
        const val RESULT_OK = 1254

        /**
         * Wraps the given string in a Bundle under the key "tag".
         */
        fun newInstance(tag_dto: String?): FiltersFragment =
            FiltersFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("tag", tag_dto)
                }
            }
    }
}
