package app.calculator.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.work.r_2
import actions.ActionRunnable
import com.braleria.dlcalculator.ActivityCalculatorList
import com.braleria.dlcalculator.R
import java.text.NumberFormat
import java.util.Locale
import prefs.PrefsHelper

/**
 * The settings page (tag "PreferenceFragment"). Its rows are PreferenceItems: the root page, and the
 * "ABOUT" sub-page; the argument "CVAPreference_Screen_Start" names the page to start on. Back steps
 * out of a sub-page (goBack).
 */
class HelpScreen : Fragment() {
    @JvmField var hostContext: Context? = null
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var items: ArrayList<Any> = ArrayList()
    @JvmField var currentScreen = ""
    var listView: ListView? = null
    var adapter: RowAdapter? = null

    @JvmField var themeIndex = 0
    @JvmField var iconTint = 0
    @JvmField var backgroundColor = 0
    @JvmField var primaryTextColor = 0
    @JvmField var secondaryTextColor = 0
    @JvmField var pressedColor = 0
    @JvmField var normalColor = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    // Read once per fragment: a view re-created on return from a page opened here (app info,
    // licences) stays on the sub-page it was left on.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentScreen = savedInstanceState?.getString("CVAPreference_Screen") ?: arguments?.getString("CVAPreference_Screen_Start") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply { divider = null }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        prefs = PrefsHelper.getPreferences(context.applicationContext)
        themeIndex = CalculatorUtils2.getThemeIndex(context)
        iconTint = CalculatorUtils2.getIconColor(themeIndex)
        backgroundColor = CalculatorUtils2.getBackgroundColor(themeIndex)
        primaryTextColor = CalculatorUtils2.getTextColorForTheme(themeIndex, true)
        secondaryTextColor = CalculatorUtils2.getTextColorForTheme(themeIndex, false)
        pressedColor = CalculatorUtils2.getPressedColor(themeIndex)
        normalColor = CalculatorUtils2.getBaseColor(themeIndex)

        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.pref_title)
        requireActivity().addMenuProvider(MenuDispatcher(this, 21), viewLifecycleOwner)

        listView = (view as ListView).apply { setBackgroundColor(normalColor) }
        adapter = RowAdapter(this, context, items)
        listView?.adapter = adapter
        refreshSettings()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("CVAPreference_Screen", currentScreen)
        super.onSaveInstanceState(outState)
    }

    private fun switchOn(key: String): Boolean = try { prefs?.getBoolean(key, false) ?: false } catch (e: Exception) { false }

    /** Rebuilds the rows of the current page from the stored settings. */
    fun refreshSettings() {
        val context = context ?: return
        val all = ArrayList<PreferenceItem>()
        val themes = context.resources.getStringArray(R.array.theme_names)
        val theme = CalculatorUtils2.getThemeIndex(context)
        val startup = prefs.getStringPreference("NK_Startup", "LAST").trim()
        all.add(PreferenceItem("GENERAL", "", context.getString(R.string.pref_group_general), "", true, false))
        all.add(PreferenceItem("THEME", "", context.getString(R.string.pref_theme), themes.getOrElse(theme) { themes[0] }, false, false))
        all.add(PreferenceItem("STARTUP", "", context.getString(R.string.pref_startup),
            if (startup == "LAST") context.getString(R.string.HIS_LAST) else PickerDialogHelper.getPrefString(context, startup), false, false))
        all.add(PreferenceItem("OPENLIST", "", context.getString(R.string.pref_open_list), "", false, true).apply { isSwitchOn = switchOn("OpenListWhenStart") })
        all.add(PreferenceItem("SAVELAST", "", context.getString(R.string.pref_save_last), "", false, true).apply { isSwitchOn = switchOn("SaveLast") })
        all.add(PreferenceItem("KEEPSCREEN", "", context.getString(R.string.pref_keep_screen_on), "", false, true).apply { isSwitchOn = switchOn("KeepScreenOn") })
        all.add(PreferenceItem("NUMFORMAT", "", context.getString(R.string.pref_number_format), numberFormatLabel(context, prefs.getStringPreference("dlcNumberFormat", "")), false, false))
        all.add(PreferenceItem("CALCLIST", "", context.getString(R.string.pref_calc_list), "", false, false))
        all.add(PreferenceItem("ABOUT", "", context.getString(R.string.pref_about), "", false, false))
        all.add(PreferenceItem("APPINFO", "ABOUT", context.getString(R.string.about_app_name), "", false, false))
        all.add(PreferenceItem("OSL", "ABOUT", context.getString(R.string.title_open_source_license), "", false, false))
        all.add(PreferenceItem("CONSENT", "ABOUT", context.getString(R.string.pref_consent), "", false, false))
        items.clear()
        items.addAll(all.filter { it.parent == currentScreen })
        adapter?.notifyDataSetChanged()
    }

    fun refresh() = refreshSettings()

    /** A number format is a language tag ("" = the system's); its label shows a sample number. */
    private fun numberFormatLabel(context: Context, tag: String): String =
        if (tag.isEmpty()) context.getString(R.string.pref_number_format_system)
        else NumberFormat.getNumberInstance(Locale.forLanguageTag(tag)).format(1234567.89)

    fun onItemClick(position: Int) {
        val item = items.getOrNull(position) as? PreferenceItem ?: return
        val activity = activity as? AppCompatActivity ?: return
        when (item.tag) {
            "THEME" -> {
                val dialog = PickerDialogHelper.createColorDialog(activity)
                dialog.setTitleRes(R.string.pref_theme)
                dialog.setSingleChoiceItems(activity.resources.getStringArray(R.array.theme_names), themeIndex, CalendarViewUpdater(this, 5))
                dialog.setNegativeButtonRes(android.R.string.cancel, null)
                dialog.showFromContext(activity)
            }
            "STARTUP" -> Thread(SettingsTask(this, 4)).start()
            "OPENLIST" -> Thread(SettingsTask(this, 3)).start()
            "SAVELAST" -> Thread(SettingsTask(this, 5)).start()
            "KEEPSCREEN" -> Thread(KeepScreenOnTask(this, !item.isSwitchOn, 1)).start()
            "NUMFORMAT" -> {
                val tags = activity.resources.getStringArray(R.array.number_format_tags)
                val current = tags.indexOf(prefs.getStringPreference("dlcNumberFormat", ""))
                val dialog = PickerDialogHelper.createColorDialog(activity)
                dialog.setTitleRes(R.string.pref_number_format)
                dialog.setSingleChoiceItems(tags.map { numberFormatLabel(activity, it) }.toTypedArray<CharSequence>(), current) { d: Any?, index: Any? ->
                    Thread(ActionRunnable(this, tags, index as Int, 7)).start()
                    (d as AlertDialogFragment).dismissSafely()
                    null
                }
                dialog.setNegativeButtonRes(android.R.string.cancel, null)
                dialog.showFromContext(activity)
            }
            "CALCLIST" -> activity.startActivity(Intent(activity, ActivityCalculatorList::class.java))
            "ABOUT" -> {
                currentScreen = item.tag
                refreshSettings()
            }
            "APPINFO" -> handleMenuCode(activity, 930)
            "OSL" -> handleMenuCode(activity, 900)
            "CONSENT" -> r_2.C(activity, true)
        }
    }

    fun onItemLongClick(position: Int): Boolean = false

    /** Back: to the parent page of a sub-page, or off the settings page at the root. */
    fun goBack() {
        if (currentScreen.isNotEmpty()) {
            currentScreen = ""
            refreshSettings()
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }
}

/** Kind 0 (worker thread) stores the chosen theme, then kind 1 (main thread) recreates the screen with it. */
class RunnableTask(val screen: HelpScreen, val choice: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                CalculatorUtils2.savePreferences(screen.hostContext, SettingEntry("dlc_theme", choice.toString()))
                android.os.Handler(android.os.Looper.getMainLooper()).post(RunnableTask(screen, choice, 1))
            }
            else -> screen.activity?.recreate()
        }
    }
}
