/*
 * Bottom sheet that lets the user pick a country dialling code from a searchable list. getFragment
 * packs the countries, preselected country, search hint and empty-list message into the arguments,
 * and onViewCreated reads them back. If no countries are passed, it uses the built-in list,
 * keeping only named entries sorted by name. Typing in the search bar filters by name or code and
 * shows the empty message when nothing matches, and focusing the search bar expands the sheet.
 * Picking a country sends it as a fragment result under REQUEST_KEY and closes the dialog.
 */
package com.fenvevo.designlib.circuitui.components.sumupphoneinput

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpSearchBar
import com.fenvevo.designlib.circuitui.models.phoneinput.CountryCodesList
import com.fenvevo.designlib.circuitui.models.phoneinput.SumUpPhoneInputCountry
import com.fenvevo.designlib.circuitui.utils.ViewUtils

internal class SumUpPhoneInputMccPicker : BottomSheetDialogFragment() {

    /**
     * These must first be read after onCreateView, because lazy keeps the first result, including
     * null when no view exists yet.
     */
    private val searchView: SumUpSearchBar? by lazy { view?.requireViewById(R.id.search_bar) }
    private val listRecyclerView: RecyclerView? by lazy { view?.requireViewById(R.id.mcc_list_RV) }
    private val emptyListMessageView: TextView? by lazy { view?.requireViewById(R.id.empty_list_message) }

    /**
     * The chosen country goes into the result bundle under "selectedCountry", so listeners must
     * register for REQUEST_KEY to receive it.
     */
    private val adapter = MccListAdapter {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(SELECTED_COUNTRY_KEY to it)
        )
        dialog?.dismiss()
    }

    /**
     * A caller-supplied list is used as given, without the empty-name filter or sorting.
     */
    private val countries: List<SumUpPhoneInputCountry> by lazy {
        arguments?.getParcelableArrayList(COUNTRIES_KEY)
            ?: CountryCodesList.list.filter { it.name.isNotEmpty() }.sortedBy { it.name }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so that the dialog uses it.
        setStyle(STYLE_NORMAL, R.style.SumUpPhoneInputPickerStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.sumup_phone_input_mcc_picker_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listRecyclerView?.layoutManager = LinearLayoutManager(context)
        listRecyclerView?.adapter = adapter
        // The list must be submitted before selectItem, which ignores countries not found in the
        // current list.
        adapter.submitList(countries)
        emptyListMessageView?.text = arguments?.getString(EMPTY_LIST_MESSAGE_KEY)
        arguments?.getParcelable<SumUpPhoneInputCountry>(SELECTED_COUNTRY_KEY)?.let {
            adapter.selectItem(it)
        }
        handleSearchView()
    }

    private fun handleSearchView() {
        searchView?.apply {
            arguments?.getString(SEARCH_HINT_KEY)?.let {
                setHint(it)
            }
            // Each query filters the full country list rather than the previous result, and an
            // empty query matches every country because contains("") is true.
            doAfterTextChanged { editable ->
                val filtered = countries.filter {
                    it.name.contains(editable.toString(), ignoreCase = true) ||
                        it.mcc.contains(editable.toString(), ignoreCase = true)
                }
                adapter.submitList(filtered)
                emptyListMessageView?.let {
                    ViewUtils.visible(it, filtered.isEmpty())
                }
            }
            // Both gaining and losing focus trigger the expansion.
            setOnFocusChangeListener { _, _ -> expandBottomSheet() }
            setOnBackClickedListener { dialog?.dismiss() }
        }
    }

    private fun expandBottomSheet() {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        val dialog = (dialog as BottomSheetDialog)
        val bottomSheet = dialog.findViewById<FrameLayout>(
            com.google.android.material.R.id.design_bottom_sheet
        )!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {

        private const val COUNTRIES_KEY = "countries"
        private const val SELECTED_COUNTRY_KEY = "selectedCountry"
        private const val EMPTY_LIST_MESSAGE_KEY = "emptyListMessage"
        private const val SEARCH_HINT_KEY = "searchHint"

        /**
         * This is the same string as SELECTED_COUNTRY_KEY, which also names the country inside the
         * result bundle.
         */
        const val REQUEST_KEY = "selectedCountry"

        fun getFragment(
            countries: List<SumUpPhoneInputCountry>? = null,
            selectedCountry: SumUpPhoneInputCountry? = null,
            searchHint: String? = null,
            emptyListMessage: String? = null
        ) =
            SumUpPhoneInputMccPicker().apply {
                // Null values are stored as nulls, so the getters in onViewCreated return null and
                // the optional settings are skipped.
                val bundle = bundleOf(
                    SELECTED_COUNTRY_KEY to selectedCountry,
                    SEARCH_HINT_KEY to searchHint,
                    EMPTY_LIST_MESSAGE_KEY to emptyListMessage
                ).apply {
                    // The key is written only when a list is given, so the countries property
                    // falls back to the built-in list when it is absent.
                    countries?.let {
                        putParcelableArrayList(COUNTRIES_KEY, ArrayList(it))
                    }
                }
                arguments = bundle
            }
    }
}
