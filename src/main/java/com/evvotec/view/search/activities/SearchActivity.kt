/*
 * Runs a search screen whose submitted text goes to searchText from either the query listener or
 * the keyboard hook set up by eventSearch. searchText stores the word and opens
 * ListProgramPromotionsActivity with the text, the selected tag uids and an optional locality.
 * Recent words are loaded from SessionManager in buildRecent and narrowed by filterlist as the
 * user types. A locality comes back from LocalitiesActivity as JSON through onActivityResult and
 * stays in locality for later searches. When BuildConfig.COLOR_LEVEL is set, the header and action
 * bar take the default program's colour.
 */
package com.evvotec.view.search.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Locality_DTO
import com.evvotec.models.Section
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Fonts
import com.evvotec.util.isColorDark
import com.evvotec.view.promotions.activities.ListProgramPromotionsActivity
import com.evvotec.view.search.adapters.TextAdapter
import com.evvotec.view.search.contracts.SectionsContract

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), SectionsContract.View {


    // Stays null until buildRecent runs, so filterlist calls before then change nothing.
    var wordsAdapter: TextAdapter? = null
    // Full word history, newest first once searchText prepends; the adapter only shows a slice of
    // it, 20 words at build and 10 when filtering.
    var  listWords = mutableListOf<String>()
    var sessionManager: SessionManager? = null
    // Request code that lets onActivityResult pick out the locality picker's reply.
    val LOCALITIES_SEARCH = 4588
    // Stays null until a locality is returned; searchText sends none when its uid is "-1".
    var locality: Locality_DTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.setTitle("")
        search_view.onActionViewExpanded()
        search_view.isIconified = true
        search_view.setTextSize(26f)
        var font = Util_Fonts.setFontSemiBold(this)
        search_view.setFont(font)
        search_view.autoStyles()
        search_view.isIconified = false
        search_view.clearFocus()
        // Adds a second route to searchText besides onQueryTextSubmit, through the keyboard action
        // on the inner text field.
        eventSearch()
        // Must be set before buildRecent below reads words from it, or listWords would start
        // empty.
        sessionManager = SessionManager(this)

        search_view.setOnSearchClickListener {
        }
        search_view.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null query becomes "", which searchText ignores.
                searchText(query?:"")
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                    // Refilters on every keystroke; clearing the text shows the first ten words
                    // again.
                    filterlist(newText?:"")


                return true
            }
        })

        if (BuildConfig.COLOR_LEVEL) {
            var program = SessionManager(this).getDefaultBenefitProgram()
            // safeColor holds hex digits without '#', which is added before parsing; a missing
            // program falls back to white.
            var color = program?.safeColor ?: "FFFFFF"
            header.background = ColorDrawable(Color.parseColor("#${color}"))
            val actionBar = supportActionBar
            actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("${"#$color"}")))
            // A dark background gets the light chevron and white search widgets; otherwise the
            // dark chevron is used.
            if (isColorDark(color)) {
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
                changeSearchViewColor(search_view)
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }


        buildRecent()

        tv_btn_localities.setOnClickListener {
            startActivityForResult(
                Intent(this, LocalitiesActivity::class.java),
                LOCALITIES_SEARCH
            )
        }


    }

    private fun buildRecent(){
        rv_recent_words.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Copies into a mutable list so searchText can prepend; it is empty when there is no
        // session or no stored words.
        listWords = sessionManager?.getListWords()?.toMutableList()?: mutableListOf<String>()
        // Tapping a word calls setQuery with submit true, which fires onQueryTextSubmit and so
        // searchText.
        wordsAdapter = TextAdapter(listWords.take(20)) { text -> search_view.setQuery(text,true) }
        rv_recent_words.adapter = wordsAdapter
    }

    private fun filterlist(text: String) {
        if (text.length > 0) {
            // Case-insensitive substring match, so "piz" matches "Pizza".
            val filteredlist = listWords.filter { it.contains(text,true) }
            wordsAdapter?.items = filteredlist.take(10)
            wordsAdapter?.notifyDataSetChanged()
        } else {
            wordsAdapter?.items = listWords.take(10)
            wordsAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results leave locality unchanged.
        if (requestCode == LOCALITIES_SEARCH && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("locality")?.let {
                // The extra holds a Locality_DTO as JSON; if it is absent, neither the field nor
                // the button text changes.
                locality = Gson().fromJson(it, Locality_DTO::class.java)
                tv_btn_localities.text = locality?.name
            }
        }
    }

    // Colours the inner views found by appcompat's SearchView ids white; a failed lookup or cast
    // is swallowed, and any views not yet coloured stay as they were.
    fun changeSearchViewColor(searchView: SearchView) {
        try {
            val searchEditText =
                searchView.findViewById<View>(R.id.search_src_text) as EditText
            searchEditText.setTextColor(resources.getColor(R.color.white_color))
            searchEditText.setHintTextColor(resources.getColor(R.color.white_color))
            val searchIcon = searchView.findViewById<View>(R.id.search_button) as ImageView
            searchIcon.setColorFilter(Color.WHITE)
            val searchClearButton = searchView.findViewById<View>(R.id.search_close_btn) as ImageView
            searchClearButton.setColorFilter(Color.WHITE)
            val searchMangIcon = searchView.findViewById<View>(R.id.search_mag_icon) as ImageView
            searchMangIcon.setColorFilter(Color.WHITE)
        } catch (e: Exception) {}
    }

    // Digs into the SearchView's inner layout to handle the keyboard's search action (actionId 3)
    fun eventSearch(){
        // Walks children at positions 0, 2, 1 and 0; if the layout differs, a cast throws and no
        // listener is set, leaving only onQueryTextSubmit.
        try {
            val el = search_view.getChildAt(0) as LinearLayout
            val el2 = el.getChildAt(2) as LinearLayout
            val el3 = el2.getChildAt(1) as LinearLayout
            val editText = el3.getChildAt(0) as AutoCompleteTextView
            editText.setOnEditorActionListener { v, actionId, event ->
                val res = if(actionId == 3){
                    // Empty text is still consumed by returning true but starts no search.
                    var bool = if(v.text.toString().length>0)
                        true else false
                    if(bool)
                        searchText(v.text.toString())
                    true
                }else {
                    false
                }
                res
            }
        }catch (e: Exception){

        }
    }

    // Set by setLoadingIndicator and read back by isLoading.
    var isLoadView: Boolean = false
    override fun setPresenter(presenter: SectionsContract.Presenter) {

    }

    override fun setLoadingIndicator(visible: Boolean) {
        isLoadView = visible
    }

    override fun isLoading(): Boolean {
        return isLoadView
    }

    override fun isActive(): Boolean {
        // Reports active while the synthetic header view still resolves to non-null.
        return header != null
    }

    override fun showLoad() {

    }

    override fun hideLoad() {

    }

    override fun setError(msg: String) {

    }

    override fun showMessageError(message: String) {
        super.showMessage(coordinatorLayout, message)
    }

    override fun setSections(sections: java.util.ArrayList<Section>?) {
    }

    var tagsList: List<Section> = arrayListOf()
    var tagsstring: Array<String> = arrayOf()
    // Read by index alongside tagsList in searchText, so it must be at least as long as tagsList.
    var tagsSelected: Array<Boolean?> = arrayOf()

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun searchText(text: String){
        // Empty text does nothing: no word is stored and no screen opens.
        if(text.length>0){
            var tags = ""
            // Joins the uids of sections whose tagsSelected entry is true; selected uids "a" and
            // "c" give "a,c".
            tagsList.forEachIndexed { index, section ->
                if(tagsSelected[index]==true){
                    if (tags.isBlank()) {
                        tags = section.uid
                    }else{
                        tags+=",${section.uid}"
                    }
                }
            }
            // Prepends to the in-memory list so filterlist sees the word at once; repeated words
            // are not removed here.
            listWords.add(0, text)
            sessionManager?.setWord(text)
            var intent = Intent(this, ListProgramPromotionsActivity::class.java)
            var loc = ""
            // A uid of "-1" counts as no locality, so an empty string is sent.
            if(locality!=null && locality?.uid != "-1"){
                loc = Gson().toJson(locality)
            }
            // All three extras are always present; tags and locality may be empty strings.
            intent.putExtra("tags", tags)
            intent.putExtra("locality", loc)
            intent.putExtra("s", text)
            startActivity(intent)
        }
    }

}
