/*
 * Loads the checked currency code from the calculator database and then either builds a country
 * list for the chooser or builds and shows a country search dialog. Both database branches store
 * the code in the shared AlertBuilder before anything else reads it. Mode 0 then chains to a new
 * task in mode 1, run directly on the main thread or posted to it. The list branch reads code and
 * name entries from a string resource, keeps only codes in RegionCodes' supported set, sorts them
 * by locale collation, and passes parallel label, code and checked arrays to
 * CurrencyPickerListEditor on the main thread. The dialog branch wires the search box, results
 * list, adapter and buttons into the state, then shows the dialog.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import app.calc.store.CalcDatabase
import java.text.Collator

/**
 * Depending on [mode]: loads the checked currency code and then shows the country
 * search dialog (0), shows the country search dialog (1), or builds the country list
 * with its checked states and hands it to the chooser on the main thread (any other value).
 */
class CountryDialogTask : Runnable {
  /**
   * Shared with every listener, adapter and chained task created here; the dialog views, results
   * and checked code are all written into it.
   */
  val state: AlertBuilder
  val context: Context
  val mode: Int

  constructor(context: Context, alertBuilder: AlertBuilder, mode: Int) {
    this.mode = mode
    this.context = context
    state = alertBuilder
  }

  /**
   * Always produces mode 1, so run() goes straight to building the dialog.
   */
  constructor(state: AlertBuilder, context: Context) {
    mode = 1
    this.state = state
    this.context = context
  }

  override fun run() {
        when (mode) {
            !in 0..1 -> {
                var stringArray: Array<String>? = null
                val helper = CalcDatabase(context)
                helper.openDatabase(0)
                val currencyCode = helper.getPreference("CheckedCurCode", "")
                state.checkedCode = currencyCode
                helper.closeHelper()
                val currentRegionCode = RegionCodes.instance.supportedCodes()
                val resources = context.resources
                if (resources != null)
                    stringArray = resources.getStringArray(R.array.country_names_and_codes_two_letter)
                if (stringArray != null) {
                    val arrayList = ArrayList<Candidate>()
                    val i = stringArray.size
                    for (j in 0 until i) {
                        // Each entry is split on ':' into at most three parts; part 0 is used as
                        // the country code and part 1 as the display name.
                        val arrayOfStrings = CalculatorUtils.splitToArray(stringArray[j], ':', 3, true)
                        val str1 = arrayOfStrings[0]
                        val str2 = arrayOfStrings[1]
                        val collator = Collator.getInstance()
                        // Insert position keeps the list sorted by name
                        val listIterator = arrayList.size
                        // The scan finds the first existing name that collates after the new one,
                        // so the new entry lands before it. Equal names go after earlier ones. For
                        // example, in [Austria, Chile], Brazil stops at k = 1 and is inserted
                        // between them.
                        var bool = false
                        var k = 0
                        while (true) {
                            if (k >= listIterator)
                                break
                            if (collator.compare(str2, (arrayList[k] as Candidate).name) < 0) {
                                bool = true
                                break
                            }
                            k++
                        }
                        // The candidate is built before the region check, but it is dropped by the
                        // continue when its code is not supported.
                        val candidate = Candidate(str2, str1, "", "", true, state.isSelected(str1))
                        if (!currentRegionCode.contains(str1))
                            continue
                        if (bool) {
                            arrayList.add(k, candidate)
                            continue
                        }
                        // No later name was found, so the entry goes at the end.
                        arrayList.add(listIterator, candidate)
                    }
                    val nameWithCodeArray = Array<CharSequence>(arrayList.size) { "" }
                    val countryCodeArray = Array(arrayList.size) { "" }
                    val enabledArray = BooleanArray(arrayList.size)
                    var l = 0
                    val iterator = (arrayList as Iterable<*>).iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next() as Candidate
                        countryCodeArray[l] = candidate.code.trim()
                        // Both parts are trimmed first, so an entry with name "Brazil " and code "
                        // BR" gives "Brazil, BR".
                        nameWithCodeArray[l] = "[name], [code]".replace("[name]", candidate.name.trim()).replace("[code]", countryCodeArray[l])
                        enabledArray[l] = candidate.selected
                        ++l
                    }
                    val runnable0 = com.revenuecat.purchases.CurrencyPickerListEditor(context, state, enabledArray, nameWithCodeArray, countryCodeArray, 2)
                    // The editor touches UI, so it runs inline only when already on the main
                    // looper and is otherwise posted to it.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        runnable0.run()
                    } else {
                        Handler(Looper.getMainLooper()).post(RunnableWrapper(runnable0, 0))
                    }
                }
            }
            0 -> {
                val helper = CalcDatabase(context)
                helper.openDatabase(0)
                val currencyCode = helper.getPreference("CheckedCurCode", "")
                state.checkedCode = currencyCode
                helper.closeHelper()
                // The state is prepared only after checkedCode is set, so prepare sees the stored
                // value.
                state.prepare(context)
                // The chained task has mode 1, so it shows the dialog on the main thread rather
                // than recursing into mode 0.
                val runnable1 = CountryDialogTask(state, context)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable1.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(runnable1, 0))
                }
            }
            else -> {
                val state = state
                val builder1 = state.fragment
                val themeContext = builder1.requireContext()
                // The view is inflated with the fragment's themed context and its parent for
                // layout parameters, but it is not attached.
                val layout = android.view.LayoutInflater.from(themeContext).inflate(R.layout.dialog_text_search_with_system_icon, builder1.requireView().parent as ViewGroup?, false) as LinearLayout
                val layoutDialogBackgroundView = layout.findViewById<LinearLayout>(R.id.dialogRootLayout)
                CalculatorUtils2.applyStateBackground(context, layoutDialogBackgroundView, state.theme, 0, 0, 0, 0, false)
                val imageButton = layout.findViewById<ImageButton>(R.id.searchButton)
                // Masking with 0x7FFFFFFF clears the top bit of the alpha, so an opaque 0xFF text
                // color becomes alpha 0x7F for the icon tint.
                imageButton.setColorFilter(CalculatorUtils2.getTextColorForTheme(state.theme, true) and 0x7FFFFFFF, PorterDuff.Mode.MULTIPLY)
                imageButton.setImageResource(R.drawable.ic_text_search_system_icon)
                // Old results and search text are cleared so reopening the dialog starts empty.
                state.results.clear()
                state.searchText = ""
                state.searchBox = layout.findViewById<EditText>(R.id.dialogInputBox)
                state.searchBox?.setImeOptions(EditorInfo.IME_ACTION_DONE)
                // The text is reset before the watcher is attached, so clearing it does not fire a
                // search.
                state.searchBox?.setText("")
                state.searchBox?.setHintTextColor(CalculatorUtils2.getTextColorForTheme(state.theme, false))
                state.searchBox?.setTextColor(CalculatorUtils2.getTextColorForTheme(state.theme, true))
                // The search input is capped at 30 characters.
                state.searchBox?.setFilters(arrayOf(InputFilter.LengthFilter(30)))
                state.searchBox?.setSingleLine(true)
                val edit = state.searchBox
                edit?.addTextChangedListener(SearchTextWatcher(state, imageButton, context))
                imageButton.setOnClickListener(com.google.android.material.snackbar.SearchAndOptionClickListener(2, state, context))
                imageButton.setBackgroundColor(Color.TRANSPARENT)
                val r = context.resources.getDimensionPixelSize(R.dimen.round_corner_radius_small)
                // The adapter is given the same results list that the search code fills.
                state.adapter = SearchResultsAdapter(state, context, state.results)
                state.resultsList = layout.findViewById(R.id.searchResults)
                CalculatorUtils2.applyStateBackground(context, state.resultsList, state.theme, r, r, r, r, false)
                state.resultsList?.setDivider(ColorDrawable(CalculatorUtils2.getAltColor(state.theme)))
                state.resultsList?.dividerHeight = 1
                state.resultsList?.adapter = state.adapter
                val runnable = Callback2(state, r, 0)
                // This work runs on a new background thread, while the rest of this branch
                // continues building the dialog.
                Thread(DispatchRunnable2(2, state, context, runnable, false)).start()
                val helper = PickerDialogHelper.createDialogBuilder(context)
                helper.setDismissOptions(true, false)
                helper.width = -1
                helper.height = -1
                state.dialog = helper
                helper.setTitle(state.title)
                helper.setCustomView(layout)
                // The negative button, neutral button and cancel callback share one listener type,
                // told apart by action codes 2, 3 and 4.
                helper.setNegativeButtonRes(R.string.cancel, PickerActionListener(state, context, 2))
                helper.setNeutralButtonRes(android.R.string.cancel, PickerActionListener(context, state, 3))
                helper.cancelCallback = PickerActionListener(context, state, 4)
                val dialogIconRes = state.iconRes
                // An icon is set only when a resource id is present and a source to load it from
                // exists.
                if (dialogIconRes != 0) {
                    val resources = state.iconSource
                    if (resources != null) {
                        state.dialog?.setLeftIcon(dialogIconRes, resources)
                    }
                }
                // The dialog is shown only after the title, view, buttons and icon are in place.
                state.dialog?.show(context)
            }
        }
  }
}
