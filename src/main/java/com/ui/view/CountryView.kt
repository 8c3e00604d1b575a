/*
 * Builds a country picker: it inflates a layout, merges a saved list of quick-pick country codes
 * with the codes held by VideoChatInteractor, saves the merged list again, and fills a
 * RecyclerView grid from CountryCodeStore. The init block must load the saved codes before adding
 * the current codes, and save only after CountryCodeStore.updateCodes. setupGrid changes
 * CountryCodeStore.fastCountriesList in place, asks the store to refresh, then gives
 * displayCountries to a CountryAdapter whose items are re-sorted with ItemComparator.
 * CountryCodeStore is shared state that this view reads and changes.
 */
package com.ui.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.BaseCountryAdapter
import com.chat.ruletka.R
import com.google.gson.Gson
import com.lanritia.VideoChatInteractor
import com.syvitra.SharedPreferencesManager
import com.model.uimodels.countryModel.CountryModel
import com.utils.VersionChecker
import countries.CountryCodeListType
import countries.CountryCodeStore
import countries.ItemComparator
import java.util.Arrays
import countrylist.CountryAdapter
import countrylist.CountryItem
import countrylist.CountryItems
import strings.StringUtils
import callbacks.CountryClickListener

class CountryView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    private lateinit var mainView: View
    private lateinit var listView: RecyclerView

    lateinit var headerView: HeaderView
    lateinit var countryContainerLayout: ConstraintLayout
    private lateinit var countryList: ArrayList<CountryModel>

    private lateinit var countryAdapter: BaseCountryAdapter

    init {
        removeAllViews()
        // The layout is inflated with no parent and the SplashTheme wrapper, then attached by hand
        // below.
        mainView = View.inflate(ContextThemeWrapper(context, R.style.SplashTheme), R.layout.country_fragment_layout, null)
        mainView.apply {
            headerView = findViewById(R.id.headerView)
            countryContainerLayout = findViewById(R.id.countryContainerLayout)
            // mainView is typed as a plain View, so addView resolves to this CountryView, and this
            // is the inflated layout.
            addView(this)
            listView = findViewById(R.id.countryRecyclerView)
        }

        // The saved list must be loaded first, or the codes added below would be replaced when it
        // is assigned.
        loadFastCountryCodes(context)

        // Each code is inserted at index 0, so the last one ends up first: selected "DE", server
        // "FR", login "US" gives [US, FR, DE, …saved codes]. This loop does not check for
        // duplicates.
        for (code in arrayOf(
            VideoChatInteractor.shared().selectedCountry.countryCode, VideoChatInteractor.shared().chatServerUserCountry.countryCode, VideoChatInteractor.shared().loginCountry.countryCode
        )) {
            // A code that is null, "ZZ" or empty is skipped.
            if (code != null && !StringUtils.isSame(code, "ZZ") && !StringUtils.isSame(code, "")) // and not empty

                CountryCodeStore.fastCountryCodes.add(0, code)
        }

        CountryCodeStore.updateCodes()
        CountryCodeStore.saveCountries(context)

        // The list is saved only after the merge, so the next construction starts from the merged
        // list.
        updateFastCountryCodes(context)

        // This first copy is replaced by setupGrid with the store's displayCountries.
        countryList = ArrayList(CountryCodeStore.countries)

        var isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Tablets always get two columns; phones get two only in landscape. Orientation is read
        // only here, and onConfigurationChanged does not rebuild the grid.
        if (context.resources.getBoolean(R.bool.isTablet)) {
            setupGrid(spanCount = 2)
        } else {
            if (isLandscape) {
                setupGrid(spanCount = 2) // two columns in the landscape mode
            } else {
                setupGrid(spanCount = 1)
            }
        }
        headerView.headerTextView.text = context.getString(R.string.Country)


        if (VersionChecker.isApplySafeAreaPadding()) {
            ViewCompat.setOnApplyWindowInsetsListener(listView) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Bottom padding is the system-bar inset plus header_height, for example a 48px
                // bar plus a 56px header gives 104px.
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemBars.bottom + resources.getDimensionPixelOffset(R.dimen.header_height))
                insets
            }
        } else {
            listView.setPadding(listView.paddingLeft, listView.paddingTop, listView.paddingRight, resources.getDimensionPixelOffset(R.dimen.header_height))
        }
    }

    private fun updateFastCountryCodes(context: Context) {
        var json = Gson().toJson(CountryCodeStore.fastCountryCodes)
        SharedPreferencesManager(context).storeFastCountryCodes(json) // save the edited country code list
    }

    /**
     * Reads the saved JSON list of codes into CountryCodeStore.fastCountryCodes; an empty stored
     * string leaves the store untouched.
     */
    private fun loadFastCountryCodes(context: Context) {
        try {
            val gson = Gson()
            val json = SharedPreferencesManager(context).fetchFastCountryCodes("")
            if (json.isNotEmpty()) {
                val countryCodes = gson.fromJson<ArrayList<String>>(json, CountryCodeListType().type)
                CountryCodeStore.fastCountryCodes = countryCodes
                if (CountryCodeStore.fastCountryCodes.isNotEmpty()) {
                    CountryCodeStore.saveCountries(context)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun setupGrid(spanCount: Int) {
        val isAndroidN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        var fastCountriesList = CountryCodeStore.fastCountriesList
        // Before API 24 the break removes only the first blank entry; from API 24 on, removeIf
        // removes every blank entry.
        if (!isAndroidN) {
            val iterator = fastCountriesList.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.countryCode == "") {
                    iterator.remove()
                    break
                }
            }
        } else { // remove the empty entries
            fastCountriesList.removeIf { it.countryCode == "" }
        }

        // Example: four entries with spanCount 2 become five. The found check prevents a second
        // blank when one survived the pre-N removal.
        if (spanCount > 1 && fastCountriesList.size % 2 == 0) {
            // add an empty entry when the list has an even number of items
            var found = false
            for (fastCountriesItem in fastCountriesList) {
                val countryCode = fastCountriesItem.countryCode
                if (countryCode == "") {
                    found = true
                    break
                }
            }
            if (!found) {
                fastCountriesList.add(CountryModel().apply {
                    countryCode = ""
                })
                CountryCodeStore.refreshCountries()
            }
        } else {
            // Single-column grids, or lists that already have an odd count, are refreshed with no
            // blank entry added.
            CountryCodeStore.refreshCountries()
        }
        val countryList = CountryCodeStore.displayCountries

        this.countryList = ArrayList(countryList)

        // If there are no countries, no adapter is set and the list keeps whatever it showed
        // before.
        if (this.countryList.size > 0) {
            val countryItems = CountryItems(
                this.countryList,
                CountryClickListener(this@CountryView)
            )
            listView.setHasFixedSize(true)
            val layoutManager = GridLayoutManager(context, spanCount)
            listView.setLayoutManager(layoutManager)
            val items = listOf<CountryItem>().toMutableList()
            // This is set before the adapter is built from countryItems.
            countryItems.isMultiColumn = spanCount > 1
            val adapter = CountryAdapter(context, listView, countryItems)
            // The adapter's own items, built from countryItems, are put back sorted.
            items.addAll(adapter.items)
            val sortedItems = items.toTypedArray()
            // The adapter's items are copied, cleared, sorted with ItemComparator, and added back
            // in order, then notifyDataSetChanged runs before the adapter is attached.
            adapter.items.clear()
            Arrays.sort(sortedItems, ItemComparator())
            for (item in sortedItems) {
                adapter.items.add(item)
            }
            adapter.notifyDataSetChanged()
            listView.setAdapter(adapter)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the header string is re-read for the new configuration; the span count stays as it
        // was first chosen.
        headerView.headerTextView.text = context.getString(R.string.Country)
    }
}
