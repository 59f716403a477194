package app.calculator.ui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.R

/**
 * The searchable currency picker (currency converter, loan screen). Its rows are countries with
 * their currency. Without a search it lists the countries checked in its list editor (the app
 * database preference CheckedCurCode, space-separated country codes; none checked = all); a search
 * finds every country. A picked row hands its currency code to [onSelected]; [onClosed] runs when
 * the picker closes without a pick. CountryDialogTask loads and builds it, DispatchRunnable2 kinds 0 to 2 search it.
 */
class AlertBuilder(@JvmField val fragment: Fragment, @JvmField val currentCode: String) {
    @JvmField var onSelected: ((Any?) -> Any?)? = null
    @JvmField var onClosed: (() -> Any?)? = null
    /** An extra title icon and its action (e.g. clearing an advanced slot); 0 = none. */
    @JvmField var iconRes: Int = 0
    @JvmField var iconSource: ((Any?) -> Any?)? = null
    @JvmField var editText: EditText? = null
    @JvmField var checkedCode: String = ""
    @JvmField var theme: Int = 0
    /** The device's country code; its rows are marked. */
    @JvmField var language: String = ""
    @JvmField var title: String = ""
    @JvmField var searchText: String = ""
    @JvmField val candidates = ArrayList<Candidate>()
    @JvmField val results = ArrayList<Candidate>()
    @JvmField var adapter: SearchResultsAdapter? = null
    @JvmField var resultsList: ListView? = null
    @JvmField var dialog: AlertDialogFragment? = null

    // The names other callers use for the same members.
    var extraIcon: Int
        get() = iconRes
        set(value) { iconRes = value }
    var extraAction: ((Any?) -> Any?)?
        get() = iconSource
        set(value) { iconSource = value }
    var searchBox: EditText?
        get() = editText
        set(value) { editText = value }
    var query: String
        get() = searchText
        set(value) { searchText = value }
    val filtered: ArrayList<Candidate>
        get() = results

    fun show(title: String) {
        this.title = title
        populate(fragment.requireContext())
    }

    /** Loads the checked countries and shows the picker (CountryDialogTask mode 0, then 1). */
    fun populate(context: Context) {
        Thread(CountryDialogTask(context, this, 0)).start()
    }

    fun prepare(context: Context) {
        theme = CalculatorUtils2.getThemeIndex(context)
        language = (com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0)?.country ?: "").uppercase()
    }

    fun isSelected(code: String): Boolean {
        val checked = checkedCode.trim()
        return checked.isEmpty() || checked.split(' ').contains(code)
    }

    fun matchesSelection(code: String): Boolean = isSelected(code)

    /** Every country whose currency the converter offers, sorted by the resource order. */
    fun loadCandidates(context: Context) {
        val currencyNames = HashMap<String, String>()
        for (entry in context.resources.getStringArray(R.array.array_currency_name_and_code)) {
            val fields = CalculatorUtils.splitToArray(entry, ':', 3, true)
            currencyNames[fields[0]] = fields[1]
        }
        val list = ArrayList<Candidate>()
        for (entry in context.resources.getStringArray(R.array.country_names_and_codes_two_letter)) {
            val fields = CalculatorUtils.splitToArray(entry, ':', 3, true)
            val currency = LocaleHelper.instance.currencyOf(fields[0]) ?: continue
            if (!LocaleHelper.instance.currencyCodes().contains(currency)) continue
            val currencyName = currencyNames[currency] ?: currency
            val searchKey = fields[1] + " " + fields[0] + " " + currencyName + " " + currency
            list.add(Candidate(fields[1], currency, fields[0], searchKey, true, false).also { it.currencyName = currencyName })
        }
        candidates.clear()
        candidates.addAll(list)
    }

    /** A row was picked: the picker closes and its currency goes to [onSelected] ([onClosed] is for a close without a pick). */
    fun pick(candidate: Candidate) {
        fragment.context.hideKeyboard(editText)
        dialog?.dismissSafely()
        onSelected?.invoke(candidate.code)
    }
}

/**
 * One row of the currency picker or its list editor: a country [name], the [code] the row stands for
 * (the currency in the picker, the country in the editor), the country code [text], the words a
 * search matches, and the check state.
 */
class Candidate(
    @JvmField val name: String,
    @JvmField val code: String,
    @JvmField val text: String,
    @JvmField val searchKey: String,
    @JvmField val enabled: Boolean,
    @JvmField val selected: Boolean
) {
    @JvmField var localeMatch: Boolean = false
    @JvmField var currencyName: String = ""
}

/** The picker's rows: "country: currency (code)"; the device's country and the current currency in bold. */
class SearchResultsAdapter(private val state: AlertBuilder, context: Context, items: ArrayList<Candidate>) :
    ArrayAdapter<Candidate>(context, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (convertView as TextView?) ?: TextView(context).also {
            val pad = context.resources.getDimensionPixelSize(R.dimen.search_list_padding)
            it.setPadding(pad * 2, pad * 2, pad * 2, pad * 2)
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        val item = getItem(position)!!
        row.text = item.name + ": " + item.currencyName + " (" + item.code + ")"
        row.setTextColor(CalculatorUtils2.getTextColorForTheme(state.theme, true))
        row.setTypeface(Typeface.DEFAULT, if (item.localeMatch || item.code == state.currentCode) Typeface.BOLD else Typeface.NORMAL)
        row.setOnClickListener { state.pick(item) }
        return row
    }
}

/** Kind 0: once the picker's first rows are in, the list scrolls to the current currency ([offset] from the top). */
class Callback2(private val state: AlertBuilder, private val offset: Int, @Suppress("UNUSED_PARAMETER") kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val index = state.results.indexOfFirst { it.code == state.currentCode }
        if (index > 0) state.resultsList?.setSelectionFromTop(index, offset)
        return Unit
    }
}

/**
 * The picker's buttons, chosen by kind: 2 "Edit list" opens the list editor (CountryDialogTask
 * mode 2); 3 cancel closes the picker; 4 the picker was cancelled (back key, outside tap).
 */
class PickerActionListener private constructor(
    private val state: AlertBuilder,
    private val context: Context,
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") order: Unit
) : (Any?) -> Any? {
    constructor(state: AlertBuilder, context: Context, kind: Int) : this(state, context, kind, Unit)
    constructor(context: Context, state: AlertBuilder, kind: Int) : this(state, context, kind, Unit)

    override fun invoke(p: Any?): Any? {
        context.hideKeyboard(state.editText)
        when (kind) {
            2 -> Thread(CountryDialogTask(context, state, 2)).start()
            3 -> {
                (p as AlertDialogFragment).dismissSafely()
                state.onClosed?.invoke()
            }
            else -> state.onClosed?.invoke()
        }
        return Unit
    }
}

/** Saves the list editor's checked countries as CheckedCurCode and shows the picker anew. */
internal fun saveCheckedCountries(context: Context, state: AlertBuilder, checked: BooleanArray, codes: Array<String>) {
    val joined = StringBuilder()
    for (i in codes.indices) if (checked[i]) joined.append(codes[i]).append(' ')
    val db = CalcDatabase(context)
    db.openDatabase(1)
    db.insertPreference("CheckedCurCode", joined.toString().trim())
    db.closeHelper()
    DispatchRunnable2(0, state, context, state.dialog, false).run()
}
