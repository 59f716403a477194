package com.braleria.dlcalculator

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ThemeAndScreenState
import app.calc.store.CalcDatabase
import app.calculator.ui.BulkUpdateTask
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.DateEntry
import app.calculator.ui.MenuDispatcher
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.SettingsSaveTask
import prefs.PrefsHelper
import java.util.concurrent.Executors
import tasks.RefreshTask

/**
 * The calculator list: which top cards and calculators the drawer shows, and the favourites. The
 * first two rows switch the welcome and FAQ cards; a calculator row steps through shown ->
 * favourite -> hidden. Every change is saved at once and the drawer reloads on the next resume.
 */
class ActivityCalculatorList : AppCompatActivity() {
    var themeIndex = 0
    val flags = BooleanArray(2)
    val favorites = ArrayList<String>()
    val hidden = ArrayList<String>()
    val rows = ArrayList<String>()
    lateinit var adapter: ArrayAdapter<String>

    companion object {
        /** Codes of the app's calculators, in list order. */
        @JvmField
        var calculatorKeys: Array<String> = arrayOf()

        /** Saves run one at a time in tap order, so the last tap's lists are the ones stored. */
        private val saver = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeIndex = CalculatorUtils2.getThemeIndex(applicationContext)
        setTheme(ThemeAndScreenState.activityStyle(themeIndex))
        setContentView(R.layout.activity_calculator_list)
        setSupportActionBar(findViewById(R.id.toolbar_calculator_list))
        supportActionBar?.setTitle(R.string.pref_calc_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        addMenuProvider(MenuDispatcher(this, 0), this)

        val prefs = PrefsHelper.getPreferences(applicationContext)
        // Visiting the list ends the drawer's suggestion to edit it.
        prefs.edit().putString("FAVEDLPS_ISOQV_AES", "true").apply()
        flags[0] = try { prefs.getBoolean("ShowTop_Setting", true) } catch (e: Exception) { true }
        flags[1] = try { prefs.getBoolean("ShowTop_Tip", true) } catch (e: Exception) { true }
        calculatorKeys = resources.getStringArray(R.array.list_calculator).map { it.split(':')[0].trim() }.toTypedArray()

        val db = CalcDatabase(this)
        db.openDatabase(0)
        favorites.addAll(CalculatorUtils2.loadFavoriteFormulas(this, db, false))
        hidden.addAll(CalculatorUtils2.loadUnusedFormulas(this, db, false))
        db.closeHelper()

        val textColor = ThemeAndScreenState.textColor(themeIndex, true)
        adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).also { (it as TextView).setTextColor(textColor) }
        }
        findViewById<ListView>(R.id.calculator_list_view)?.apply {
            setBackgroundColor(ThemeAndScreenState.backgroundColor(themeIndex))
            adapter = this@ActivityCalculatorList.adapter
            setOnItemClickListener { _, _, position, _ -> onRowClick(position) }
        }
        refreshRows()
    }

    fun refreshRows() {
        val onOff = { on: Boolean -> getString(if (on) R.string.calclist_shown else R.string.calclist_hidden) }
        rows.clear()
        rows.add(getString(R.string.dlcalculator_welcome) + " - " + onOff(flags[0]))
        rows.add(getString(R.string.dlcalculator_faq) + " - " + onOff(flags[1]))
        for (code in calculatorKeys) {
            val state = when (code) {
                in favorites -> getString(R.string.dlcalculator_favoritelist)
                in hidden -> onOff(false)
                else -> onOff(true)
            }
            rows.add(PickerDialogHelper.getPrefString(this, code) + " - " + state)
        }
        adapter.notifyDataSetChanged()
    }

    fun onRowClick(position: Int) {
        if (position < 2) {
            flags[position] = !flags[position]
            SettingsSaveTask(this, flags, 1).run()
        } else {
            val code = calculatorKeys.getOrNull(position - 2) ?: return
            when (code) {
                in favorites -> { favorites.remove(code); hidden.add(code) }
                in hidden -> hidden.remove(code)
                else -> favorites.add(code)
            }
            saveLists()
        }
        refreshRows()
    }

    /** Stores the favourites ("NK_Favorite", through BulkUpdateTask) and the hidden calculators ("NK_Unused"). */
    fun saveLists() {
        val entries = ArrayList<DateEntry>()
        val codes = HashMap<String, String>()
        favorites.forEachIndexed { i, code ->
            entries.add(DateEntry(i.toLong(), code))
            codes[i.toString()] = code
        }
        val hiddenText = hidden.joinToString(" ")
        val appContext = applicationContext
        saver.execute {
            val db = CalcDatabase(appContext)
            db.openDatabase(1)
            BulkUpdateTask(entries, codes, db).invoke()
            db.insertPreference("NK_Unused", hiddenText)
            db.closeHelper()
            RefreshTask(4).run()
        }
    }
}
