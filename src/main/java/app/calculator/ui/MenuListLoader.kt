/*
 * Builds the drawer menu rows in two steps chosen by mode. Mode 0 reads display preferences and
 * formula lists from the database and fills the fragment's extraItems. In order, it adds the top
 * block, the favorites group and the used-formula group, then a closing spacer. It then hands off
 * to mode 1 on the main thread. Mode 1 copies extraItems into menuItems, either refreshes or shows
 * the startup drawer, and clears loadStarted. The order matters because menuItems is only replaced
 * after extraItems is complete.
 */
package app.calculator.ui

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import app.calc.store.DatabaseHelper
import com.braleria.dlcalculator.R
import config.BuildFlags
import java.util.ArrayList

class MenuListLoader(
    val menu: MenuFragment,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Build the menu list items
                val safeTopInset = menu.getSafeTopInset()
                val context77 = menu.context
                val safeGapHeight77 = context77!!.resources.getDimensionPixelSize(R.dimen.s_77)
                // The group spacer is twice the base gap; for example, a 24 px gap gives 48 px.
                val safeTopPadding77 = safeGapHeight77 * 2

                // When menu preferences are disabled, or the prefs are null or unreadable, both
                // top items default to shown.
                val showTop_Menu = if (BuildFlags.menuPrefsEnabled) {
                    try { menu.prefs?.getBoolean("ShowTop_Setting", true) ?: true } catch (e: Exception) { true }
                } else true
                val showTop_Tip = if (BuildFlags.menuPrefsEnabled) {
                    try { menu.prefs?.getBoolean("ShowTop_Tip", true) ?: true } catch (e: Exception) { true }
                } else true
                // The colored top spacers are added if either top item is shown.
                val showTopMenu = showTop_Menu || showTop_Tip
                val dbHelper = DatabaseHelper(menu.context)
                dbHelper.openDatabase(0)
                val alarmCreatedFormulas = LocalizedStrings.load(menu.context!!)
                val formulaList = CalculatorUtils2.loadFavoriteFormulas(menu.context!!, dbHelper, false)
                val unUseList = CalculatorUtils2.loadUnusedFormulas(menu.context!!, dbHelper, false)
                val englishFormulaList = CalculatorUtils2.filterLocaleKeys(menu.context!!, formulaList, null)
                // The database is only needed for these four lookups, so it is closed before any
                // rows are built.
                dbHelper.closeHelper()

                // Group headers appear only when both lists have entries. For example, 2 favorites
                // and 0 used formulas gives englishOnly = true, so the favorites are listed
                // without a header.
                val englishOnly = (formulaList.size == 0 || englishFormulaList.size == 0)

                if (menu.extraItems == null) menu.extraItems = ArrayList()
                // The existing list is reused and emptied, so nothing from an earlier build
                // remains.
                menu.extraItems?.clear()

                if (showTopMenu) {
                    menu.extraItems?.add(
                        MenuEntry(
                            0, when (menu.themeIndex) {
                                1 -> (0xFF388E3C).toInt()
                                2 -> (0xFFC62828).toInt()
                                3 -> (0xFFAB47BC).toInt()
                                4 -> (0xFFEC407A).toInt()
                                5 -> (0xFF303F9F).toInt()
                                6 -> (0xFF1976D2).toInt()
                                7 -> (0xFF0097A7).toInt()
                                8 -> (0xFF00796B).toInt()
                                9 -> (0xFFF4511E).toInt()
                                10 -> (0xFF5D4037).toInt()
                                11 -> (0xFF475E70).toInt()
                                12 -> (0xFFFDD835).toInt()
                                13 -> (0xFFCDDC39).toInt()
                                14 -> (0xFF616161).toInt()
                                else -> (0xFF393939).toInt()
                            },
                            safeTopInset + safeGapHeight77, "", "", "TOPMENURELATED"
                        )
                    )
                }

                if (showTop_Menu) menu.extraItems?.add(MenuEntry(1, 1, R.drawable.background_dl_rocket, "", menu.context!!.getString(R.string.dlcalculator_welcome), ""))

                // The event entry appears only when menu preferences are disabled, which is the
                // opposite of the two preference-driven items.
                if (!BuildFlags.menuPrefsEnabled) menu.extraItems?.add(MenuEntry(1, 2, R.drawable.background_dl_event, "", menu.context!!.getString(R.string.dlcalculator_event), "MDMENUEVENT"))

                if (showTop_Tip) menu.extraItems?.add(MenuEntry(1, 3, R.drawable.background_dl_faq, "", menu.context!!.getString(R.string.dlcalculator_faq), ""))

                if (showTopMenu) {
                    menu.extraItems?.add(
                        MenuEntry(
                            0, when (menu.themeIndex) {
                                1 -> (0xFF388E3C).toInt()
                                2 -> (0xFFC62828).toInt()
                                3 -> (0xFFAB47BC).toInt()
                                4 -> (0xFFEC407A).toInt()
                                5 -> (0xFF303F9F).toInt()
                                6 -> (0xFF1976D2).toInt()
                                7 -> (0xFF0097A7).toInt()
                                8 -> (0xFF00796B).toInt()
                                9 -> (0xFFF4511E).toInt()
                                10 -> (0xFF5D4037).toInt()
                                11 -> (0xFF475E70).toInt()
                                12 -> (0xFFFDD835).toInt()
                                13 -> (0xFFCDDC39).toInt()
                                14 -> (0xFF616161).toInt()
                                else -> (0xFF393939).toInt()
                            },
                            safeGapHeight77, "", "", "TOPMENURELATED"
                        )
                    )
                    menu.extraItems?.add(MenuEntry(0, Color.TRANSPARENT, safeGapHeight77, "", "", "TOPMENURELATED"))
                } else {
                    // Without top items, a background-colored spacer of only the inset height and
                    // a transparent gap are added. They are untagged.
                    menu.extraItems?.add(MenuEntry(0, CalculatorUtils2.getBackgroundColor(menu.themeIndex), safeTopInset, "", "", ""))
                    menu.extraItems?.add(MenuEntry(0, Color.TRANSPARENT, safeGapHeight77, "", "", ""))
                }

                // Add List
                if (formulaList.size != 0) {
                    if (!englishOnly) {
                        menu.extraItems?.add(MenuEntry(0, 0, safeTopPadding77, "", "", ""))
                        menu.extraItems?.add(MenuEntry(2, 0, 0, "", menu.context!!.getString(R.string.dlcalculator_favoritelist), ""))
                    }
                    for (i in formulaList.indices) {
                        // The label comes from the localized-strings map, and a key missing from
                        // that map shows as an empty label.
                        menu.extraItems?.add(MenuEntry(3, 4, 0, formulaList[i] as String, alarmCreatedFormulas[formulaList[i]] ?: "", ""))
                    }
                }
                if (englishFormulaList.size != 0) {
                    if (!englishOnly) {
                        // The NORMALGROUP tag marks the header rows so they can be removed below
                        // if the group ends up with no items.
                        menu.extraItems?.add(MenuEntry(0, 0, safeTopPadding77, "", "", "NORMALGROUP"))
                        menu.extraItems?.add(MenuEntry(2, 0, 0, "", menu.context!!.getString(R.string.dlcalculator_usedmenu), "NORMALGROUP"))
                    }
                    for (i in englishFormulaList.indices) {
                        // Formulas in the unused list are hidden only when menu preferences are
                        // enabled; otherwise every filtered formula is listed.
                        if (!unUseList.contains(englishFormulaList[i]) || !BuildFlags.menuPrefsEnabled) {
                            menu.extraItems?.add(MenuEntry(3, 4, 0, englishFormulaList[i] as String, alarmCreatedFormulas[englishFormulaList[i]] ?: "", "USEDMENU"))
                        }
                    }
                }
                // Without any used-menu item, remove the entries of the used-menu group
                if (menu.extraItems?.any { it.tag == "USEDMENU" } == false) {
                    // Walking backwards keeps the not-yet-checked indexes valid after removeAt.
                    // For example, with headers at 5 and 6, index 6 is removed first and 5 is
                    // still correct.
                    for (i in menu.extraItems!!.indices.reversed()) {
                        if (menu.extraItems!![i].tag == "NORMALGROUP") menu.extraItems!!.removeAt(i)
                    }
                }
                menu.extraItems?.add(MenuEntry(0, CalculatorUtils2.getBackgroundColor(menu.themeIndex), safeGapHeight77, "", "", ""))

                val next = MenuListLoader(menu, 1)
                // Mode 1 touches the fragment's live list, so it runs inline on the main thread or
                // is posted there.
                if (Looper.myLooper() == Looper.getMainLooper()) next.run()
                else Handler(Looper.getMainLooper()).post(RunnableWrapper(next, 0))
            }
            else -> {
                if (menu.menuItems == null) {
                    menu.menuItems = ArrayList()
                }
                menu.menuItems?.clear()
                // menuItems becomes a copy of extraItems, so the mode 0 pass has finished building
                // before the live list changes.
                menu.extraItems?.let { menu.menuItems?.addAll(it) }

                // A refresh requested during the load is applied once and cleared; otherwise the
                // startup drawer check runs instead.
                if (menu.pendingRefresh) {
                    menu.refreshMenuItems(true)
                    menu.pendingRefresh = false
                } else {
                    menu.showStartupDrawerIfNeeded()
                }
                // Cleared at the end of every mode 1 pass, after the list and drawer updates.
                menu.loadStarted = false
            }
        }
    }
}
