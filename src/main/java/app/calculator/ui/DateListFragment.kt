/*
 * Shows a list of dated records with a floating add button, and opens dialogs to add or edit a
 * record, pick an action for it, or count days from its date. onAttach stores the host context,
 * which every dialog method forces non-null. onViewCreated reads the theme index, colours the
 * screen, binds a RowAdapter to the shared items list and starts loading on a new thread. The
 * dialog methods look records up by position in items, return early when the position is past its
 * end and cast the entry to AnniversaryRecord. EditorState carries the year, month and day, or a
 * day count, between a dialog and its listeners.
 */
package app.calculator.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.appcompat.app.AppCompatActivity
import prefs.PrefsHelper
import java.util.Calendar
import java.util.Locale

class DateListFragment : Fragment() {
    /**
     * Set in onAttach and read with !! by the dialog methods, so they may only run while the
     * fragment is attached.
     */
    var hostContext: Context? = null
    var addButton: FloatingActionButton? = null
    var listView: ListView? = null
    /**
     * Created in onViewCreated and handed to the adapter, so entries added to this same list are
     * what the adapter shows.
     */
    var items: ArrayList<Any>? = null
    var editItems: ArrayList<AnniversaryRecord>? = null
    var adapter: RowAdapter? = null
    /**
     * Parsed from the dlc_theme preference in onViewCreated; it stays 0 until then, and also when
     * the preference is missing or not a number.
     */
    var themeIndex = 0
    val languageCode = "ko"
    val dayFormat = "%d"
    val weekdayPattern = "EEEE"

    fun loadItems() {
        // Runs DataLoaderRunnable on a new thread rather than the calling one, with this fragment
        // and mode 2.
        Thread(DataLoaderRunnable(this, 2)).start()
    }

    /**
     * Builds the add or edit dialog for the record at position; with isNew the text fields start
     * empty and the date starts at today.
     */
    fun showEditDialog(position: Int, isNew: Boolean) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_date_add, requireView().parent as ViewGroup?, false) as LinearLayout

        val padding = hostContext!!.resources.getDimensionPixelSize(R.dimen.editbox_padding)
        val calendar = Calendar.getInstance()
        val builder = PickerDialogHelper.createDialogBuilder(hostContext!!)
        val state = EditorState()
        val list = items
        // Even when isNew is true, position must index an existing entry, because the entry is
        // cast to AnniversaryRecord before the isNew branch.
        if (list == null || position >= list.size) return
        val record = list[position] as AnniversaryRecord

        if (isNew) {
            state.year = calendar.get(Calendar.YEAR)
            // Calendar months count from 0 while records keep months from 1, so a March date reads
            // MONTH 2 and is stored as 3.
            state.month = calendar.get(Calendar.MONTH) + 1
            state.day = calendar.get(Calendar.DAY_OF_MONTH)
        } else {
            state.year = record.year
            state.month = record.month
            state.day = record.day
        }

        val titleInput = (
            dialogView.findViewById<EditText>(R.id.add_date_title)!!
        ).apply {
            setText(if (isNew) "" else record.title)
            setSelection(length())
            // Titles are capped at 50 characters; notes, below, are capped at 70.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            setSingleLine(true)
        }
        val noteInput = (
            dialogView.findViewById<EditText>(R.id.add_date_note)!!
        ).apply {
            setText(if (isNew) "" else record.note)
            setSelection(length())
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(70))
            setSingleLine(true)
        }
        val dateDisplay = dialogView.findViewById<CSVAutoSizeTextView>(R.id.add_date_date)!!.apply {
            text = CalculatorUtils2.formatDate(hostContext, state.year, state.month, state.day, true, weekdayPattern)
            isFocusable = true
        }

        dialogView.findViewById<CSVAutoSizeTextView>(R.id.add_date_title_label)!!
            .setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        dialogView.findViewById<CSVAutoSizeTextView>(R.id.add_date_date_label)!!
            .setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        dialogView.findViewById<CSVAutoSizeTextView>(R.id.add_date_note_label)!!
            .setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        // The views get the theme background and text colours for themeIndex, which onViewCreated
        // must already have set; the last flag is true only for the date view.
        CalculatorUtils2.applyStateBackground(hostContext,
            titleInput, themeIndex, padding, 0, padding, 0, false)
        titleInput.setHintTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        titleInput.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        CalculatorUtils2.applyStateBackground(hostContext,
            dateDisplay, themeIndex, padding, 0, padding, 0, true)
        dateDisplay.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        CalculatorUtils2.applyStateBackground(hostContext,
            noteInput, themeIndex, padding, 0, padding, 0, false)
        noteInput.setHintTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        noteInput.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        titleInput.imeOptions = 6
        titleInput.setOnEditorActionListener(EditorActionListener(this, titleInput, 0))

        noteInput.imeOptions = 6
        noteInput.setOnEditorActionListener(EditorActionListener(this, noteInput, 1))

        // DateClickListener and DateOkListener receive this same EditorState object, so any change
        // the click listener makes to it is seen by the OK handler.
        dateDisplay.setOnClickListener(DateClickListener(this, state, dateDisplay, 1))

        builder.setTitleRes(if (isNew) R.string.dlg_add_date_msg else R.string.edit_txt)
        builder.setCustomView(dialogView)
        // The OK listener gets both inputs, the shared state, position and isNew, which is what
        // lets it tell a new record from an edit of the one at position.
        builder.setPositiveButtonRes(android.R.string.ok,
            DateOkListener(titleInput, noteInput, this, state, position, isNew))
        builder.setNeutralButtonRes(android.R.string.cancel,
            CancelListener2(this, titleInput, noteInput, 8))
        builder.showFromContext(hostContext)
    }

    /**
     * Turns the typed day count into the result date shown in dateText. A blank or non-numeric
     * input starts as 0 days. When state.dirty is set, the locale language equals languageCode and
     * the input is not blank, one day is taken off unless the input parses to 0. The count is
     * stored in state.year, and resultCalendar becomes baseCalendar moved by that many days:
     * forward when dirty, backward otherwise. Example: with dirty set, input 10 gives 9 days
     * forward in that locale and 10 elsewhere; with dirty cleared, 10 days back.
     */
    fun parseDayInput(state: EditorState, baseCalendar: Calendar, resultCalendar: Calendar, input: String, dateText: TextView) {
        var days = 0
        try {
            days = Integer.parseInt(input)
        } catch (e: Exception) {}

        if (state.dirty) {
            val ctx = hostContext
            val locale = if (ctx == null)
                Locale.getDefault()
            else
                com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(ctx, 0)

            if ((locale ?: Locale.getDefault()).language == languageCode
                && com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.trimmedLength(input) != 0) {
                var parsed = -1
                try {
                    parsed = Integer.parseInt(input)
                } catch (e: Exception) {}
                if (parsed != 0) days--
            }
        }
        state.year = days
        // 86400000 is the number of milliseconds in a day, and the sign taken from state.dirty
        // picks the direction; the result keeps the base's time of day.
        resultCalendar.timeInMillis =
            baseCalendar.timeInMillis + 86400000L * state.year * (if (state.dirty) 1 else -1)
        dateText.text = CalculatorUtils2.formatDate(
            hostContext,
            resultCalendar[Calendar.YEAR],
            resultCalendar[Calendar.MONTH] + 1,
            resultCalendar[Calendar.DAY_OF_MONTH],
            true,
            weekdayPattern
        )
    }

    /**
     * The date calculation of a record: the date the entered number of days after (or before) a
     * base date, at first the record's own date. The icon opens the record's menu.
     */
    fun showDateCalcDialog(position: Int) {
        val list = items
        if (list == null || position >= list.size) return
        val record = list[position] as AnniversaryRecord
        val ctx = hostContext!!
        val padding = ctx.resources.getDimensionPixelSize(R.dimen.editbox_padding)
        val state = EditorState()
        // Counting starts forward, because parseDayInput adds days while dirty is set and
        // subtracts them otherwise.
        state.dirty = true
        val base = Calendar.getInstance()
        // Record months count from 1 and Calendar months from 0, hence month - 1; hours, minutes
        // and seconds are zeroed.
        base.set(record.year, record.month - 1, record.day, 0, 0, 0)
        val result = Calendar.getInstance()

        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPaddingRelative(padding, padding, padding, padding)
        val baseView = CSVAutoSizeTextView(ctx, null)
        baseView.text = CalculatorUtils2.formatDate(ctx, record.year, record.month, record.day, true, weekdayPattern)
        val dayInput = EditText(ctx)
        dayInput.inputType = InputType.TYPE_CLASS_NUMBER
        // Number input limited to five characters, so the offset stays at most 99999 days.
        dayInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
        dayInput.setSingleLine(true)
        val directionView = CSVAutoSizeTextView(ctx, null)
        directionView.text = ctx.getString(R.string.dat_pick_dar)
        val resultView = TextView(ctx)
        // All four views share the theme text colour and are stacked in this order: base date, day
        // input, direction label, result.
        for (view in arrayOf<TextView>(baseView, dayInput, directionView, resultView)) {
            view.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            layout.addView(view)
        }
        CalculatorUtils2.applyStateBackground(ctx, baseView, themeIndex, padding, padding, padding, padding, true)
        CalculatorUtils2.applyStateBackground(ctx, directionView, themeIndex, padding, padding, padding, padding, true)
        // Both click listeners receive the same state, calendars, input and result view as the
        // text watcher, so any change they make to these objects is used by the next parseDayInput
        // call.
        baseView.setOnClickListener(DateFieldClickListener(base, this, state, result, dayInput, resultView, baseView))
        directionView.setOnClickListener(DateFieldClickListener(this, state, resultView, base, result, dayInput, directionView))
        dayInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit recomputes the result from the whole current text, not from the change
            // alone.
            override fun afterTextChanged(s: Editable?) = parseDayInput(state, base, result, s.toString(), resultView)
        })
        // An empty input counts as 0 days, so the result first shows the base date itself.
        parseDayInput(state, base, result, "", resultView)

        val builder = PickerDialogHelper.createDialogBuilder(ctx)
        builder.setTitle(record.title)
        // The edit icon's handler receives the day input and the position, with mode 1.
        builder.setLeftIcon(R.drawable.edit, ViewActionHandler(this, dayInput, position, 1))
        builder.setCustomView(layout)
        builder.setNeutralButtonRes(android.R.string.ok, null)
        builder.showFromContext(ctx)
    }

    /**
     * Offers edit, delete and reorder actions for the record at position, registered under the
     * keys EDIT, DELETE and REORDER; MenuActionHandler gets the position with mode 0.
     */
    fun showItemMenu(position: Int) {
        val list = items
        if (list == null || position >= list.size) return
        val record = list[position] as AnniversaryRecord

        val menu = PickerDialogHelper.createMenuBuilder(hostContext!!)
        menu.addItemWithResource("EDIT", MenuItemType.ITEM, R.drawable.edit, R.string.edit_txt)
        menu.addItemWithResource("DELETE", MenuItemType.ITEM, R.drawable.ic_delete, R.string.delete_txt)
        menu.addItemWithResource("REORDER", MenuItemType.ITEM, R.drawable.ic_reorder, R.string.reorder_txt)

        val dialog = PickerDialogHelper.createBasicDialog(hostContext!!)
        dialog.setTitle(record.title)
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        menu.show(dialog, MenuActionHandler(this, position, 0))
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        hostContext = ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = hostContext
        // hostContext is stored in onAttach, which runs before onCreate, so the open event is
        // skipped only if no context was stored.
        if (ctx != null) {
            FirebaseAnalytics.getInstance(ctx).logEvent("user_open_calc_dat", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_calculator_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PrefsHelper.getPrefs(hostContext!!.applicationContext)

        // Any failure while reading the preference leaves themeValue unparseable, so the parse
        // below falls back to theme 0.
        var themeValue = ""
        try {
            val applicationContext = hostContext!!.applicationContext
            if (applicationContext != null) {
                val sharedPreferences =
                    PrefsHelper.getPrefs(applicationContext)
                if (sharedPreferences != null) {
                    val tmp = sharedPreferences.getString("dlc_theme", "")
                    if (tmp != null) {
                        themeValue = tmp
                    }
                }
            }
        } catch (e: Exception) {
        }

        val tIndex = try {
            Integer.parseInt(themeValue)
        } catch (e: Exception) {
            0
        }
        // Set before any colour below is computed, since every colour call takes themeIndex.
        themeIndex = tIndex

        // The host must be an AppCompatActivity, or this cast throws.
        val titleBar = (hostContext as AppCompatActivity).supportActionBar
        if (titleBar != null) {
            titleBar.setTitle(PickerDialogHelper.getPrefString(hostContext, "DAT"))
            titleBar.setDisplayHomeAsUpEnabled(false)
            titleBar.setDisplayShowHomeEnabled(false)
        }

        (activity?.supportFragmentManager?.findFragmentByTag("MenuFragment") as? MenuFragment)?.apply {
            // Runs only when a MenuFragment is registered under that tag and has a drawer: its
            // lock mode is reset, and the toggle indicator is enabled and resynced.
            drawerLayout?.apply {
                setDrawerLockMode(0)
                drawerToggle!!.setIndicatorEnabled(true)
                drawerToggle!!.syncState()
            }
        }

        // Tied to viewLifecycleOwner, so the provider is removed when this view is destroyed and
        // added again on the next onViewCreated.
        activity?.addMenuProvider(
            MenuDispatcher(this@DateListFragment, 2),
            viewLifecycleOwner
        )

        view.findViewById<CoordinatorLayout>(R.id.fragment_calculator_list)!!
            .setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))

        addButton = view.findViewById(R.id.alarm_add_fab)
        addButton!!.backgroundTintList =
            ColorStateList.valueOf(CalculatorUtils2.getMainColor(themeIndex))
        addButton!!.imageTintList =
            ColorStateList.valueOf(CalculatorUtils2.getWhiteColor(themeIndex))
        addButton!!.setOnClickListener(FabClickListener(this, 0))

        listView = view.findViewById(R.id.historyList)
        PickerDialogHelper.setKeepScreenOn(hostContext, listView, 6)

        items = ArrayList()
        items!!.clear()
        adapter = RowAdapter(this, hostContext, items!!)
        listView!!.adapter = adapter

        // Loading starts only after the adapter is bound to the list view and shares the items
        // list.
        loadItems()
    }
}
