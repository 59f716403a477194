/*
 * Serves as the options-menu provider for many calculator screens at once, picking behaviour by
 * the integer kind and casting target to the matching screen type. onCreateMenu clears the menu,
 * inflates that kind's menu resource and styles or tints the toolbar. onPrepareMenu sets item
 * visibility from screen state such as selection or advanced mode. onMenuItemSelected opens help,
 * settings and remove-ads screens, reset confirmations and picker dialogs, or calls methods on the
 * screen. kind and target must agree, because branches cast target without checking and a mismatch
 * throws ClassCastException. Picker dialogs preselect choices read back from string preferences,
 * parsed and clamped into range.
 */
package app.calculator.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.braleria.dlcalculator.ActivityCalculatorList
import com.braleria.dlcalculator.ActivityLoan
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import com.google.android.material.appbar.MaterialToolbar
import encoding.DatelistPropertySets3
import prefs.PrefsHelper
import androidx.core.math.MathUtils
import java.util.Calendar
import java.util.Locale

/** Options menu callbacks shared by the calculator screens; [kind] tells which screen [target] is. */
class MenuDispatcher(val target: Any, val kind: Int) :
    MenuProvider {

    // The normal calculator registers without a kind.
    constructor(normalFragment: NormalFragment) : this(normalFragment, 12)

    // The screens' context under one name: a screen's own hostContext field where it has one,
    // else the fragment's context.
    private val Fragment.hostContext: Context
        get() = requireContext()

    /**
     * Handles item clicks for kind 19. It casts target to UnitPriceFragment and reports the event
     * as handled even when the id matches none of its three items.
     */
    private fun handleSettingsMenuItem(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        val settingsFragment = this.target as UnitPriceFragment
        when (itemId) {
            // The nullable cast lets a null context through, but a non-null context that is not a
            // FragmentActivity throws ClassCastException here.
            R.id.menu_upr_help -> CalculatorUtils.showHelp(settingsFragment.hostContext as FragmentActivity?)
            R.id.menu_upr_removeads -> CalculatorUtils.showRemoveAds(settingsFragment.hostContext, true)
            R.id.menu_upr_settings -> CalculatorUtils.showSettings(settingsFragment.hostContext as FragmentActivity?)
        }
        return true
    }

    /**
     * Handles item clicks for kind 20. The two advanced-mode items call setAdvancedMode with
     * opposite flags; onPrepareMenu reads advancedMode to pick which of them, and whether the edit
     * item, is shown. Returns true for any id.
     */
    private fun handleSessionMenuItem(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        val unitConverterFragment = this.target as UnitConverterFragment
        when (itemId) {
            R.id.menu_unt_edit -> unitConverterFragment.edit()
            R.id.menu_unt_help -> CalculatorUtils.showHelp(unitConverterFragment.hostContext as FragmentActivity?)
            R.id.menu_unt_adv_on -> unitConverterFragment.setAdvancedMode(true)
            R.id.menu_unt_adv_off -> unitConverterFragment.setAdvancedMode(false)
            R.id.menu_unt_removeads -> CalculatorUtils.showRemoveAds(unitConverterFragment.hostContext, true)
            R.id.menu_unt_settings -> CalculatorUtils.showSettings(unitConverterFragment.hostContext as FragmentActivity?)
        }
        return true
    }

    // Tints the navigation, overflow, collapse and item icons of the shared toolbar white.
    private fun tintToolbarIcons(activity: Activity) {
        // Opaque white as an ARGB value; toInt keeps the bit pattern, so the Int is -1.
        val color = 0xFFFFFFFF.toInt()
        // The calls below dereference this toolbar, so the host activity's layout must contain
        // this id.
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.ToolbarLayout)
        // The helper takes the toolbar and the same colour twice and hands back the navigation
        // icon drawable, which may be null and is then tinted only if present.
        val drawable = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.toolbarNavigationIcon(toolbar, color, color)
        drawable?.setTint(color)
        toolbar.overflowIcon?.setTint(color)
        toolbar.collapseIcon?.setTint(color)
        // Walks the toolbar's menu by index; items without an icon are skipped by the safe call.
        val toolbarMenu = toolbar.menu
        if (toolbarMenu != null) {
            val size = toolbarMenu.size()
            for (index in 0 until size) {
                toolbarMenu.getItem(index).icon?.setTint(color)
            }
        }
    }

    /**
     * Every branch clears the menu before inflating, so a repeated call does not stack duplicate
     * items. Kinds 0 and 1 are activities with their own toolbar ids and a themeIndex; the other
     * kinds reach their activity through requireActivity, which throws if the screen is not
     * attached.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        when (this.kind) {
            0 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_calclist, menu)
                val dLCalculatorActivity = this.target as ActivityCalculatorList
                // Kind 0 colours its own toolbar from themeIndex: a white shade for the toolbar
                // styling, the theme colour for the background, then the window theme.
                CalculatorUtils.styleToolbar(
                    dLCalculatorActivity,
                    R.id.toolbar_calculator_list,
                    CalculatorUtils2.getWhiteColor(dLCalculatorActivity.themeIndex)
                )
                // Applied after styleToolbar, so this background colour is the one left on the
                // toolbar.
                val color = CalculatorUtils2.getThemeColor(dLCalculatorActivity.themeIndex)
                dLCalculatorActivity.findViewById<MaterialToolbar>(R.id.toolbar_calculator_list).setBackgroundColor(color)
                CalculatorUtils.applyWindowTheme(dLCalculatorActivity)
            }

            1 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_loanact, menu)
                // Kind 1 repeats the kind 0 styling, with the loan activity's own toolbar id and
                // themeIndex.
                val dLCalculatorActivity2 = this.target as ActivityLoan
                CalculatorUtils.styleToolbar(
                    dLCalculatorActivity2,
                    R.id.toolbar_loan,
                    CalculatorUtils2.getWhiteColor(dLCalculatorActivity2.themeIndex)
                )
                val color = CalculatorUtils2.getThemeColor(dLCalculatorActivity2.themeIndex)
                dLCalculatorActivity2.findViewById<MaterialToolbar>(R.id.toolbar_loan).setBackgroundColor(color)
                CalculatorUtils.applyWindowTheme(dLCalculatorActivity2)
            }

            2 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_dat, menu)
                // From kind 2 on, every branch pairs its own menu resource with the same white
                // tint of the shared toolbar.
                tintToolbarIcons((this.target as DateListFragment).requireActivity())
            }

            3 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_cur, menu)
                tintToolbarIcons((this.target as CurrencyConverterFragment).requireActivity())
            }

            4 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_dct, menu)
                tintToolbarIcons((this.target as DiscountFragment).requireActivity())
            }

            5 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_gpa, menu)
                tintToolbarIcons((this.target as CurrencyScreen).requireActivity())
            }

            6 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_het, menu)
                tintToolbarIcons((this.target as HealthFragment).requireActivity())
            }

            7 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_hex, menu)
                tintToolbarIcons((this.target as AboutScreen).requireActivity())
            }

            8 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_ira, menu)
                tintToolbarIcons((this.target as CounterHolder).requireActivity())
            }

            9 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_lon, menu)
                tintToolbarIcons((this.target as LoanCalculatorFragment).requireActivity())
            }

            10 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_lnc, menu)
                tintToolbarIcons((this.target as LunarCalendarFragment).requireActivity())
            }

            11 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_ffc, menu)
                tintToolbarIcons((this.target as MileageFragment).requireActivity())
            }

            12 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_nor, menu)
                tintToolbarIcons((this.target as NormalFragment).requireActivity())
            }

            13 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_fcs, menu)
                tintToolbarIcons((this.target as ResultPanel).requireActivity())
            }

            14 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_ldc, menu)
                tintToolbarIcons((this.target as CalendarFragment).requireActivity())
            }

            15 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_per, menu)
                tintToolbarIcons((this.target as ModeController).requireActivity())
            }

            16 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_tax, menu)
                tintToolbarIcons((this.target as TaxFragment).requireActivity())
            }

            17 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_tmz, menu)
                tintToolbarIcons((this.target as TimeZonePickerFragment).requireActivity())
            }

            18 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_tip, menu)
                tintToolbarIcons((this.target as BackupScreen).requireActivity())
            }

            19 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_upr, menu)
                tintToolbarIcons((this.target as UnitPriceFragment).requireActivity())
            }

            20 -> {
                menu.clear()
                menuInflater.inflate(R.menu.menu_unt, menu)
                tintToolbarIcons((this.target as UnitConverterFragment).requireActivity())
            }

            else -> {
                // Any kind outside 0 to 20 lands here, so target must then be a HelpScreen.
                menu.clear()
                menuInflater.inflate(R.menu.menu_pref, menu)
                tintToolbarIcons((this.target as HelpScreen).requireActivity())
            }
        }
    }

    /**
     * findItem returns null for ids missing from the inflated menu, and the safe calls turn those
     * cases into no-ops. Every kind except 1 hides its remove-ads item here.
     */
    override fun onPrepareMenu(menu: Menu) {
        when (this.kind) {
            // The activity list hides its remove-ads entry, even though onMenuItemSelected still
            // has a branch for it.
            0 -> menu.findItem(R.id.menu_calclist_removeads)
                ?.setVisible(false)

            // Select-all is visible only while the loan activity is in selection mode, matching
            // the home-button handling in onMenuItemSelected.
            1 -> menu.findItem(R.id.menu_loanact_selectall)
                ?.setVisible((this.target as ActivityLoan).selectionMode)

            2 -> menu.findItem(R.id.menu_dat_removeads)
                ?.setVisible(false)

            3 -> {
                menu.findItem(R.id.menu_cur_removeads)
                    ?.setVisible(false)
                // The pair that switches advanced mode on and off is shown so that exactly one of
                // them is visible. R.id.menu_cur_adv_off (turn off) appears only in advanced mode, and
                // R.id.menu_cur_adv_on (turn on) appears only outside it.
                val item1 = menu.findItem(R.id.menu_cur_adv_off)
                // The cast happens after the find, so a non-CurrencyConverterFragment target still
                // throws even when the item is absent.
                val currencyConverterFragment = this.target as CurrencyConverterFragment
                item1?.setVisible(currencyConverterFragment.advancedMode)
                menu.findItem(R.id.menu_cur_adv_on)?.setVisible(!currencyConverterFragment.advancedMode)
            }

            4 -> menu.findItem(R.id.menu_dct_removeads)
                ?.setVisible(false)

            5 -> menu.findItem(R.id.menu_gpa_removeads)
                ?.setVisible(false)

            6 -> menu.findItem(R.id.menu_het_removeads)
                ?.setVisible(false)

            7 -> menu.findItem(R.id.menu_hex_removeads)
                ?.setVisible(false)

            8 -> menu.findItem(R.id.menu_ira_removeads)
                ?.setVisible(false)

            9 -> menu.findItem(R.id.menu_lon_removeads)
                ?.setVisible(false)

            10 -> menu.findItem(R.id.menu_lnc_removeads)
                ?.setVisible(false)

            11 -> menu.findItem(R.id.menu_ffc_removeads)
                ?.setVisible(false)

            12 -> menu.findItem(R.id.menu_nor_removeads)
                ?.setVisible(false)

            13 -> menu.findItem(R.id.menu_fcs_removeads)
                ?.setVisible(false)

            14 -> menu.findItem(R.id.menu_ldc_removeads)
                ?.setVisible(false)

            15 -> menu.findItem(R.id.menu_per_removeads)
                ?.setVisible(false)

            16 -> menu.findItem(R.id.menu_tax_removeads)
                ?.setVisible(false)

            17 -> menu.findItem(R.id.menu_tmz_removeads)
                ?.setVisible(false)

            18 -> menu.findItem(R.id.menu_tip_removeads)
                ?.setVisible(false)

            19 -> menu.findItem(R.id.menu_upr_removeads)
                ?.setVisible(false)

            // The edit item (R.id.menu_unt_edit) and the turn-on item (R.id.menu_unt_adv_on) show only outside
            // advanced mode. The turn-off item (R.id.menu_unt_adv_off) shows only inside it. So one mode
            // toggle is always visible.
            20 -> {
                val item = menu.findItem(R.id.menu_unt_edit)
                val unitConverterFragment = this.target as UnitConverterFragment
                item?.setVisible(!unitConverterFragment.advancedMode)
                menu.findItem(R.id.menu_unt_removeads)
                    ?.setVisible(false)
                menu.findItem(R.id.menu_unt_adv_off)?.setVisible(unitConverterFragment.advancedMode)
                menu.findItem(R.id.menu_unt_adv_on)?.setVisible(!unitConverterFragment.advancedMode)
            }

            else -> menu.findItem(R.id.menu_pref_removeads)
                ?.setVisible(false)
        }
    }

    /**
     * Dispatches a click by kind. Each path, including the early returns and the two helpers, ends
     * by returning true, so the click counts as consumed even when its id matches no branch.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (this.kind) {
            0 -> {
                val itemId = menuItem.itemId
                val dLCalculatorActivity = this.target as ActivityCalculatorList
                // Home closes the activity list; its remove-ads item opens the remove-ads screen
                // for the activity itself.
                if (itemId == android.R.id.home) {
                    dLCalculatorActivity.finish()
                } else if (itemId == R.id.menu_calclist_removeads) {
                    CalculatorUtils.showRemoveAds(dLCalculatorActivity, true)
                }
            }

            1 -> {
                val itemId = menuItem.itemId
                val activityLoan = this.target as ActivityLoan
                // Non-home ids act only for select-all. Home leaves selection mode if it is active
                // and closes the activity only otherwise, so leaving from selection mode takes two
                // presses.
                if (itemId != android.R.id.home) {
                    if (itemId == R.id.menu_loanact_selectall) {
                        // Marks every entry selected. Each entry is cast to LoanItem, so any other
                        // type in items throws ClassCastException. updateList runs once after the
                        // loop.
                        val size = activityLoan.items.size
                        var i2 = 0
                        while (i2 < size) {
                            (activityLoan.items[i2] as LoanItem).selected = true
                            i2++
                        }
                        activityLoan.updateList()
                    }
                } else if (activityLoan.selectionMode) {
                    activityLoan.exitSelectionMode()
                } else {
                    activityLoan.finish()
                }
            }

            2 -> {
                val itemId = menuItem.itemId
                val dateListFragment = this.target as DateListFragment
                when (itemId) {
                    R.id.menu_dat_help -> CalculatorUtils.showHelp(
                        dateListFragment.hostContext as FragmentActivity?
                    )

                    R.id.menu_dat_removeads -> CalculatorUtils.showRemoveAds(
                        dateListFragment.hostContext,
                        true
                    )

                    R.id.menu_dat_settings -> CalculatorUtils.showSettings(
                        dateListFragment.hostContext as FragmentActivity?
                    )

                    // Sorting is offered only when the list exists and holds at least two entries;
                    // otherwise the click does nothing.
                    R.id.menu_dat_sort -> {
                        val items = dateListFragment.items
                        if (items != null && items.size > 1) {
                            val context = dateListFragment.hostContext
                            // Column one holds the sort keys (default, date) and column two the
                            // directions (ascending, descending).
                            val labels = arrayOf(
                                context!!.getString(R.string.sort_key_default),
                                context.getString(R.string.sort_key_date)
                            )
                            val title = context.getString(R.string.sort_key_title)
                            val orders = arrayOf(
                                context.getString(R.string.sort_order_asc),
                                context.getString(R.string.sort_order_desc)
                            )
                            // The two-column picker builds its own view, which becomes the
                            // dialog's content.
                            val picker = TwoColumnPicker(context, labels, title, orders)
                            // Index 1 in both columns preselects the date key and descending
                            // order, for example.
                            picker.firstIndex = 1
                            picker.secondIndex = 1
                            val dialog = PickerDialogHelper.createDualPickerDialog(dateListFragment.hostContext!!)
                            dialog.setTitle(R.string.sort_title)
                            dialog.setContent(picker.view, null)
                            // The confirm listener gets code 8 together with the fragment and the
                            // picker holding the chosen indexes.
                            dialog.setPositiveButton(
                                17039370,
                                ConfirmClickListener(8, dateListFragment, picker)
                            )
                            dialog.setNeutralButton(17039360, null)
                            dialog.showFromContext(dateListFragment.hostContext)
                        }
                    }
                }
            }

            3 -> {
                val itemId = menuItem.itemId
                val currencyConverterFragment = this.target as CurrencyConverterFragment
                when (itemId) {
                    // The tip item passes this screen's own short key string to addShortcut along
                    // with the usage tip message; the other screens with a tip item pass different
                    // keys.
                    R.id.menu_cur_tip -> CalculatorUtils2.addShortcut(
                        currencyConverterFragment,
                        R.string.usage_tip_msg,
                        "ABB",
                        true,
                        null
                    )

                    R.id.menu_cur_help -> CalculatorUtils.showHelp(
                        currencyConverterFragment.hostContext as FragmentActivity?
                    )

                    // Both toggles only set the mode; onPrepareMenu shows either the turn-on or
                    // the turn-off item depending on advancedMode.
                    R.id.menu_cur_adv_on -> currencyConverterFragment.setAdvancedMode(true)
                    R.id.menu_cur_adv_off -> currencyConverterFragment.setAdvancedMode(false)
                    // The refresh item calls checkNetworkAndFetch on the converter.
                    R.id.menu_cur_refresh -> currencyConverterFragment.checkNetworkAndFetch()
                    R.id.menu_cur_removeads -> CalculatorUtils.showRemoveAds(currencyConverterFragment.hostContext, true)

                    R.id.menu_cur_settings -> CalculatorUtils.showSettings(
                        currencyConverterFragment.hostContext as FragmentActivity?
                    )
                }
            }

            4 -> {
                val itemId = menuItem.itemId
                val discountFragment = this.target as DiscountFragment
                when (itemId) {
                    R.id.menu_dct_decimal -> {
                        // Labels for the discount decimal-place choices, built from the range 0 to
                        // 3.
                        val strArr = PickerDialogHelper.formatNumberRange(0, 3)
                        val prefs = discountFragment.prefs
                        // A null prefs, a null stored value or an exception while reading leaves v
                        // empty; parseInt then fails and the index falls back to 0.
                        var v = ""
                        if (prefs != null) {
                            try {
                                val string = prefs.getString("DiscountDecimalPlaces", "")
                                if (string != null) {
                                    v = string
                                }
                            } catch (unused: Exception) {
                            }
                        }
                        val i = try {
                            Integer.parseInt(v)
                        } catch (unused2: Exception) {
                            0
                        }
                        // Clamping keeps the preselected index inside the label list. For example,
                        // if the list has four labels, a stored 9 gives index 3 and a stored -2
                        // gives index 0.
                        val iP2 = MathUtils.clamp(i, 0, strArr.size - 1)
                        val pickerDialog = PickerDialogHelper.createPickerDialog(discountFragment.hostContext)
                        pickerDialog.setTitle(R.string.decimal_places)
                        // The handler receives code 1, the fragment and the same labels, so a tap
                        // can be mapped back to its label.
                        pickerDialog.setSingleChoiceItems(
                            strArr,
                            iP2,
                            DialogActionHandler(
                                1,
                                discountFragment,
                                strArr
                            )
                        )
                        // Cancel is the only extra button; selecting an item is handled through
                        // the single-choice handler.
                        pickerDialog.setNeutralButton(android.R.string.cancel, null)
                        pickerDialog.showFromContext(discountFragment.hostContext)
                    }

                    R.id.menu_dct_help -> CalculatorUtils.showHelp(discountFragment.hostContext as FragmentActivity?)
                    R.id.menu_dct_removeads -> CalculatorUtils.showRemoveAds(discountFragment.hostContext, true)
                    R.id.menu_dct_settings -> CalculatorUtils.showSettings(discountFragment.hostContext as FragmentActivity?)
                }
            }

            5 -> {
                val itemId = menuItem.itemId
                val currencyScreen = this.target as CurrencyScreen
                when (itemId) {
                    R.id.menu_gpa_clear -> {
                        val items = currencyScreen.items
                        // A null or empty list returns at once without asking for confirmation, so
                        // there is nothing to reset.
                        if ((items?.size ?: 0) == 0) {
                            return true
                        }
                        // The hostContext value is asserted non-null with !! before the reset
                        // dialog is created.
                        val dialog = PickerDialogHelper.createColorDialog(currencyScreen.hostContext!!)
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        // The confirm listener gets code 11, the screen and the dialog itself.
                        dialog.setPositiveButton(17039370, ConfirmClickListener(11, currencyScreen, dialog))
                        dialog.setNeutralButton(17039360, null)
                        // Shown through the activity's fragment manager, so hostContext must be a
                        // DLCalculatorActivity or the cast throws.
                        dialog.show((currencyScreen.hostContext as DLCalculatorActivity).supportFragmentManager)
                    }

                    R.id.menu_gpa_help -> CalculatorUtils.showHelp(currencyScreen.hostContext as FragmentActivity?)
                    R.id.menu_gpa_removeads -> CalculatorUtils.showRemoveAds(currencyScreen.hostContext, true)
                    R.id.menu_gpa_settings -> CalculatorUtils.showSettings(currencyScreen.hostContext as FragmentActivity?)

                    R.id.menu_gpa_sort -> {
                        // Sorting needs at least two entries; null or shorter lists return without
                        // a dialog.
                        if ((currencyScreen.items?.size ?: 0) <= 1) {
                            return true
                        }
                        val context = currencyScreen.hostContext
                        // This screen offers three sort keys, against two on the other sortable
                        // screens.
                        val labels = arrayOf(
                            context!!.getString(R.string.sort_key_default),
                            context.getString(R.string.sort_key_gpa_b),
                            context.getString(R.string.sort_key_gpa_c)
                        )
                        val title = context.getString(R.string.sort_key_title)
                        val orders = arrayOf(
                            context.getString(R.string.sort_order_asc),
                            context.getString(R.string.sort_order_desc)
                        )
                        val picker = TwoColumnPicker(context, labels, title, orders)
                        // Preselects the default key in ascending order.
                        picker.firstIndex = 0
                        picker.secondIndex = 0
                        val dialog = PickerDialogHelper.createDualPickerDialog(currencyScreen.hostContext!!)
                        dialog.setTitle(R.string.sort_title)
                        dialog.setContent(picker.view, null)
                        // Code 9 identifies this action to PickerClickListener, which also
                        // receives the screen, the picker and the dialog.
                        dialog.setPositiveButton(
                            17039370,
                            PickerClickListener(currencyScreen, picker, dialog, 9)
                        )
                        dialog.setNeutralButton(17039360, null)
                        dialog.show((currencyScreen.hostContext as DLCalculatorActivity).supportFragmentManager)
                    }
                }
            }

            6 -> {
                val itemId = menuItem.itemId
                val healthFragment = this.target as HealthFragment
                when (itemId) {
                    // Reset asks for confirmation first; only the positive button, with a
                    // HealthFragmentListener of code 2, acts on the screen.
                    R.id.menu_het_reset -> {
                        val dialog = PickerDialogHelper.createColorDialog(
                            healthFragment.hostContext!!
                        )
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(17039370, HealthFragmentListener(healthFragment, 2))
                        dialog.setNeutralButton(17039360, null)
                        // Unlike the list screens, this dialog is shown through showFromContext
                        // rather than a fragment manager.
                        dialog.showFromContext(healthFragment.hostContext)
                    }

                    R.id.menu_het_help -> CalculatorUtils.showHelp(healthFragment.hostContext as FragmentActivity?)
                    R.id.menu_het_removeads -> CalculatorUtils.showRemoveAds(healthFragment.hostContext, true)
                    R.id.menu_het_settings -> CalculatorUtils.showSettings(healthFragment.hostContext as FragmentActivity?)
                }
            }

            7 -> {
                val itemId = menuItem.itemId
                val aboutScreen = this.target as AboutScreen
                when (itemId) {
                    // Kind 7 has only the help, remove-ads and settings items.
                    R.id.menu_hex_help -> CalculatorUtils.showHelp(aboutScreen.hostContext as FragmentActivity?)
                    R.id.menu_hex_removeads -> CalculatorUtils.showRemoveAds(aboutScreen.hostContext, true)
                    R.id.menu_hex_settings -> CalculatorUtils.showSettings(aboutScreen.hostContext as FragmentActivity?)
                }
            }

            8 -> {
                val itemId = menuItem.itemId
                val counterHolder = this.target as CounterHolder
                when (itemId) {
                    // Same tip flow as the currency converter, with this screen's own key string.
                    R.id.menu_ira_tip -> CalculatorUtils2.addShortcut(
                        counterHolder,
                        R.string.usage_tip_msg,
                        "ABE",
                        true,
                        null
                    )

                    // The reset confirmation hands the screen to PreferenceUpdater with code 5 on
                    // the positive button.
                    R.id.menu_ira_reset -> {
                        val dialog = PickerDialogHelper.createColorDialog(counterHolder.hostContext!!)
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(17039370, PreferenceUpdater(counterHolder, 5))
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(counterHolder.hostContext)
                    }

                    R.id.menu_ira_help -> CalculatorUtils.showHelp(counterHolder.hostContext as FragmentActivity?)
                    R.id.menu_ira_removeads -> CalculatorUtils.showRemoveAds(counterHolder.hostContext, true)
                    R.id.menu_ira_settings -> CalculatorUtils.showSettings(counterHolder.hostContext as FragmentActivity?)
                }
            }

            9 -> {
                val itemId = menuItem.itemId
                val loanCalculatorFragment = this.target as LoanCalculatorFragment
                when (itemId) {
                    // Same tip flow, keyed with this screen's own string.
                    R.id.menu_lon_tip -> CalculatorUtils2.addShortcut(
                        loanCalculatorFragment,
                        R.string.usage_tip_msg,
                        "ABD",
                        true,
                        null
                    )

                    // The reset confirmation uses PreferenceUpdater2 with code 1.
                    R.id.menu_lon_reset -> {
                        val dialog = PickerDialogHelper.createColorDialog(
                            loanCalculatorFragment.hostContext!!
                        )
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(17039370, PreferenceUpdater2(loanCalculatorFragment, 1))
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(loanCalculatorFragment.hostContext)
                    }

                    R.id.menu_lon_help -> CalculatorUtils.showHelp(
                        loanCalculatorFragment.hostContext as FragmentActivity?
                    )

                    R.id.menu_lon_removeads -> CalculatorUtils.showRemoveAds(loanCalculatorFragment.hostContext, true)

                    R.id.menu_lon_settings -> CalculatorUtils.showSettings(
                        loanCalculatorFragment.hostContext as FragmentActivity?
                    )
                }
            }

            10 -> {
                val itemId = menuItem.itemId
                val lunarCalendarFragment = this.target as LunarCalendarFragment
                when (itemId) {
                    R.id.menu_lnc_help -> CalculatorUtils.showHelp(lunarCalendarFragment.hostContext as FragmentActivity?)
                    R.id.menu_lnc_removeads -> CalculatorUtils.showRemoveAds(lunarCalendarFragment.hostContext, true)
                    R.id.menu_lnc_settings -> CalculatorUtils.showSettings(lunarCalendarFragment.hostContext as FragmentActivity?)

                    // initToday runs first; baseYear and baseMonth are read only after it returns,
                    // then the header is refreshed last.
                    R.id.menu_lnc_today -> {
                        lunarCalendarFragment.initToday()
                        lunarCalendarFragment.scrollToDate(lunarCalendarFragment.baseYear, lunarCalendarFragment.baseMonth)
                        lunarCalendarFragment.updateHeader()
                    }
                }
            }

            11 -> {
                val itemId = menuItem.itemId
                val mileageFragment = this.target as MileageFragment
                when (itemId) {
                    // The reset confirmation passes the screen to Event3 with code 1.
                    R.id.menu_ffc_reset -> {
                        val dialog = PickerDialogHelper.createColorDialog(mileageFragment.hostContext!!)
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(17039370, Event3(mileageFragment, 1))
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(mileageFragment.hostContext)
                    }

                    R.id.menu_ffc_help -> CalculatorUtils.showHelp(mileageFragment.hostContext as FragmentActivity?)
                    R.id.menu_ffc_removeads -> CalculatorUtils.showRemoveAds(mileageFragment.hostContext, true)
                    R.id.menu_ffc_settings -> CalculatorUtils.showSettings(mileageFragment.hostContext as FragmentActivity?)
                }
            }

            12 -> {
                val itemId = menuItem.itemId
                val normalFragment = this.target as NormalFragment
                when (itemId) {
                    // Unlike the other decimal pickers, this one reads the shared preferences
                    // through PrefsHelper from the application context rather than from a screen's
                    // prefs field.
                    R.id.menu_nor_decimal -> {
                        val strA = PickerDialogHelper.formatNumberRange(1, 10)
                        val context = normalFragment.hostContext
                        // Starts at 10, the same as the stored default, so any failure below still
                        // yields a usable value.
                        var iP = 10
                        try {
                            // A null context, application context, preferences object or value, or
                            // a read exception, leaves "10" here; the !! on context throws into
                            // the inner catch.
                            var stored = "10"
                            try {
                                val applicationContext = context!!.applicationContext
                                if (applicationContext != null) {
                                    val preferences = PrefsHelper.getPreferences(applicationContext)
                                    if (preferences != null) {
                                        val string = preferences.getString("NormalDecimalPlaces", "10")
                                        if (string != null) {
                                            stored = string
                                        }
                                    }
                                }
                            } catch (unused3: Exception) {
                            }
                            // An unparsable string throws into the outer catch and leaves iP at
                            // 10.
                            iP = Integer.parseInt(stored)
                        } catch (unused4: Exception) {
                        }
                        // The value is clamped to 1..10 and shifted to a zero-based index: stored
                        // "4" gives 3, "0" gives 0 and "15" gives 9. The second clamp leaves the
                        // first clamp's result unchanged.
                        val iP3 = MathUtils.clamp(MathUtils.clamp(iP, 1, 10), 1, 10) - 1
                        val pickerDialog2 = PickerDialogHelper.createPickerDialog(normalFragment.hostContext)
                        pickerDialog2.setTitle(R.string.decimal_places)
                        // DialogActionHandler2 gets the fragment and code 1.
                        pickerDialog2.setSingleChoiceItems(strA, iP3, DialogActionHandler2(normalFragment, 1))
                        pickerDialog2.setNeutralButton(android.R.string.cancel, null)
                        pickerDialog2.showFromContext(normalFragment.hostContext)
                    }

                    R.id.menu_nor_help -> CalculatorUtils.showHelp(normalFragment.hostContext as FragmentActivity?)
                    // The history item calls startTask on the normal calculator.
                    R.id.menu_nor_history -> normalFragment.startTask()
                    R.id.menu_nor_removeads -> CalculatorUtils.showRemoveAds(normalFragment.hostContext, true)
                    R.id.menu_nor_settings -> CalculatorUtils.showSettings(normalFragment.hostContext as FragmentActivity?)
                }
            }

            13 -> {
                val itemId = menuItem.itemId
                val fuelCostFragment = this.target as ResultPanel
                when (itemId) {
                    R.id.menu_fcs_reset -> {
                        // The reset confirmation passes the panel to FuelCostListener with code 6.
                        val dialog = PickerDialogHelper.createColorDialog(fuelCostFragment.hostContext)
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(17039370, FuelCostListener(fuelCostFragment, 6))
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(fuelCostFragment.hostContext)
                    }

                    R.id.menu_fcs_help -> CalculatorUtils.showHelp(fuelCostFragment.hostContext as FragmentActivity?)
                    R.id.menu_fcs_removeads -> CalculatorUtils.showRemoveAds(fuelCostFragment.hostContext, true)
                    R.id.menu_fcs_settings -> CalculatorUtils.showSettings(fuelCostFragment.hostContext as FragmentActivity?)
                }
            }

            14 -> {
                val itemId = menuItem.itemId
                val calendarFragment = this.target as CalendarFragment
                when (itemId) {
                    // Same tip flow, keyed with the calendar screen's own string.
                    R.id.menu_ldc_tip -> CalculatorUtils2.addShortcut(
                        calendarFragment,
                        R.string.usage_tip_msg,
                        "ABC",
                        true,
                        null
                    )

                    // The reset confirmation passes the calendar to a DialogActionDispatcher with
                    // code 13 and is shown through the activity's fragment manager.
                    R.id.menu_ldc_reset -> {
                        val dialog = PickerDialogHelper.createColorDialog(calendarFragment.hostContext)
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(
                            17039370,
                            com.ironsource.sdk.controller.DialogActionDispatcher(calendarFragment, 13)
                        )
                        dialog.setNeutralButton(17039360, null)
                        dialog.show((calendarFragment.hostContext as DLCalculatorActivity).supportFragmentManager)
                    }

                    R.id.menu_ldc_help -> CalculatorUtils.showHelp(calendarFragment.hostContext as FragmentActivity?)
                    R.id.menu_ldc_removeads -> CalculatorUtils.showRemoveAds(calendarFragment.hostContext, true)

                    R.id.menu_ldc_input -> {
                        // Inflated with the fragment view's parent only for layout parameters;
                        // attachToRoot is false, so the view is not added there and the dialog
                        // hosts it instead.
                        val view = LayoutInflater.from(calendarFragment.requireContext()).inflate(R.layout.dialog_input_text, calendarFragment.requireView().parent as ViewGroup?, false) as LinearLayout
                        // The same pixel padding is applied on the left and right of the field,
                        // with zero top and bottom.
                        val padding = calendarFragment.hostContext!!.resources.getDimensionPixelSize(R.dimen.edit_padding_horizontal)
                        val dialog = PickerDialogHelper.createInputDialog(calendarFragment.hostContext)
                        dialog.setDismissOptions(true, false)
                        // The field's background, hint colour and text colour all follow the
                        // calendar's themeColor; the hint takes the false variant and the typed
                        // text the true variant.
                        val editText = view.findViewById<EditText>(R.id.dialog_input_text)
                        CalculatorUtils2.setStateBackground(
                            calendarFragment.hostContext,
                            editText,
                            calendarFragment.themeColor,
                            padding,
                            0,
                            padding,
                            0,
                            false
                        )
                        editText.setHintTextColor(
                            CalculatorUtils2.getTextColorForTheme(
                                calendarFragment.themeColor,
                                false
                            )
                        )
                        editText.setTextColor(
                            CalculatorUtils2.getTextColorForTheme(
                                calendarFragment.themeColor,
                                true
                            )
                        )
                        // setFilters replaces any existing filters with a single length cap, so
                        // input stops at 20 characters.
                        editText.setFilters(arrayOf(InputFilter.LengthFilter(20) as InputFilter))
                        editText.setSingleLine(true)
                        dialog.setTitle(R.string.ldc_input_title)
                        dialog.setView(view)
                        // Both buttons get a KeyboardHider bound to the same EditText and
                        // differing only in code, 0 for confirm and 2 for the neutral button.
                        dialog.setPositiveButton(17039370, KeyboardHider(calendarFragment, editText, 0))
                        dialog.setNeutralButton(17039360, KeyboardHider(calendarFragment, editText, 2))
                        dialog.show((calendarFragment.hostContext as DLCalculatorActivity).supportFragmentManager)
                    }

                    R.id.menu_ldc_settings -> CalculatorUtils.showSettings(calendarFragment.hostContext as FragmentActivity?)

                    R.id.menu_ldc_today -> {
                        // The three fields read from the current time become the year, month and
                        // day used below; the middle one is increased by one before use.
                        val instance = Calendar.getInstance()
                        val i3 = instance.get(1)
                        val i4 = instance.get(2) + 1
                        val day = instance.get(5)
                        // The key is built with a fixed Locale.US and then looked up in the three
                        // collections below.
                        val dateString = CalculatorUtils.formatDate(Locale.US, i3, i4, day)
                        // monthPages is checked first, so a date found there gets mark 1 even if
                        // it is also in weekLabels or selectedDays. Found only in those two gives
                        // 2, and found in none gives 0.
                        val mark = when {
                            calendarFragment.monthPages.contains(dateString) -> {
                                1
                            }
                            calendarFragment.weekLabels.contains(dateString) || calendarFragment.selectedDays.contains(dateString) -> {
                                2
                            }
                            else -> {
                                0
                            }
                        }
                        // The data is refreshed before the task is built, and the task then gets
                        // the date, the mark and code 1.
                        calendarFragment.refreshData(true)
                        val task = CalendarTask(calendarFragment, i3, i4, day, mark, 1)
                        // The task runs on a new thread, but join makes this handler wait until it
                        // finishes; an interrupt during the wait is swallowed and the handler
                        // returns.
                        val thread = Thread(task)
                        thread.start()
                        try {
                            thread.join()
                        } catch (e: InterruptedException) {
                        }
                    }
                }
            }

            15 -> {
                val itemId = menuItem.itemId
                val modeController = this.target as ModeController
                when (itemId) {
                    // Two columns: value places from the range 0 to 6 and percent places from the
                    // range 0 to 3, each with its own preference key.
                    R.id.menu_per_decimal -> {
                        val valuePlaces = PickerDialogHelper.formatNumberRange(0, 6)
                        val percentPlaces = PickerDialogHelper.formatNumberRange(0, 3)
                        val prefs = modeController.prefs
                        var v: String
                        if (prefs != null) {
                            try {
                                // A null prefs or a read exception leaves v empty; a null stored
                                // value becomes empty through the elvis.
                                v = prefs.getString("PercentDecimalPlacesV", "") ?: ""
                            } catch (unused: Exception) {
                                v = ""
                            }
                        } else {
                            v = ""
                        }
                        // 2 is kept when parsing fails, so an unset value preselects index 2 in
                        // the value column.
                        var i1 = 2
                        try {
                            i1 = Integer.parseInt(v)
                        } catch (unused2: Exception) {
                        }
                        // Clamped to the value labels, e.g. a stored 9 with seven labels gives
                        // index 6.
                        val first = MathUtils.clamp(i1, 0, valuePlaces.size - 1)
                        val prefs2 = modeController.prefs
                        var p = ""
                        if (prefs2 != null) {
                            try {
                                val string = prefs2.getString("PercentDecimalPlacesP", "")
                                if (string != null) {
                                    p = string
                                }
                            } catch (unused3: Exception) {
                            }
                        }
                        // The percent column also falls back to 2 when its stored string does not
                        // parse.
                        val parsed = try {
                            Integer.parseInt(p)
                        } catch (unused4: Exception) {
                            2
                        }
                        val second = MathUtils.clamp(parsed, 0, percentPlaces.size - 1)
                        val context = modeController.hostContext
                        val title = context!!.getString(R.string.percent_places_title)
                        val picker = TwoColumnPicker(context, valuePlaces, title, percentPlaces)
                        picker.firstIndex = first
                        picker.secondIndex = second
                        val dialog = PickerDialogHelper.createDualPickerDialog(modeController.hostContext!!)
                        dialog.setTitle(R.string.decimal_places)
                        dialog.setContent(picker.view, null)
                        // One listener receives both label arrays and code 6, so it can map the
                        // two chosen indexes back to labels.
                        dialog.setPositiveButton(
                            17039370,
                            DecimalPlacesListener(modeController, picker, valuePlaces, percentPlaces, 6)
                        )
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(modeController.hostContext)
                    }

                    R.id.menu_per_help -> CalculatorUtils.showHelp(modeController.hostContext as FragmentActivity?)
                    R.id.menu_per_removeads -> CalculatorUtils.showRemoveAds(modeController.hostContext, true)
                    R.id.menu_per_settings -> CalculatorUtils.showSettings(modeController.hostContext as FragmentActivity?)
                }
            }

            16 -> {
                val itemId = menuItem.itemId
                val taxFragment = this.target as TaxFragment
                when (itemId) {
                    R.id.menu_tax_decimal -> {
                        val strArr2 = PickerDialogHelper.formatNumberRange(0, 3)
                        // Both slots are first filled with empty strings, then replaced by the two
                        // rounding labels, so the array holds no nulls when handed to the picker.
                        val rounding = arrayOfNulls<String>(2)
                        for (i6 in 0 until 2) rounding[i6] = ""
                        rounding[0] = taxFragment.hostContext!!.getString(R.string.tax_rounding_0)
                        rounding[1] = taxFragment.hostContext!!.getString(R.string.tax_rounding_1)
                        val prefs = taxFragment.prefs
                        var v: String
                        if (prefs != null) {
                            try {
                                v = prefs.getString("TaxDecimalPlaces", "") ?: ""
                            } catch (unused5: Exception) {
                                v = ""
                            }
                        } else {
                            v = ""
                        }
                        // A read failure or an unparsable value leaves the decimal index at 0.
                        var i2 = 0
                        try {
                            i2 = Integer.parseInt(v)
                        } catch (unused6: Exception) {
                        }
                        val iP4 = MathUtils.clamp(i2, 0, strArr2.size - 1)
                        val prefs2 = taxFragment.prefs
                        var r = ""
                        if (prefs2 != null) {
                            try {
                                val string = prefs2.getString("TaxDecimalRounding", "")
                                if (string != null) {
                                    r = string
                                }
                            } catch (unused7: Exception) {
                            }
                        }
                        val i3 = try {
                            Integer.parseInt(r)
                        } catch (unused8: Exception) {
                            0
                        }
                        // Clamped to 0..1, matching the two rounding labels; e.g. a stored 5
                        // selects the second one.
                        val iP5 = MathUtils.clamp(i3, 0, 1)
                        val dialogContext3 = taxFragment.hostContext
                        val title = dialogContext3!!.getString(R.string.tax_places_title)
                        val picker = TwoColumnPicker(dialogContext3, strArr2, title, rounding)
                        picker.firstIndex = iP4
                        picker.secondIndex = iP5
                        val dialog = PickerDialogHelper.createDualPickerDialog(taxFragment.hostContext!!)
                        dialog.setTitle(R.string.decimal_places)
                        dialog.setContent(picker.view, null)
                        // Same listener type as the percent picker, with code 7 and the tax label
                        // arrays.
                        dialog.setPositiveButton(
                            17039370,
                            DecimalPlacesListener(taxFragment, picker, strArr2, rounding, 7)
                        )
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(taxFragment.hostContext)
                    }

                    R.id.menu_tax_help -> CalculatorUtils.showHelp(taxFragment.hostContext as FragmentActivity?)
                    R.id.menu_tax_removeads -> CalculatorUtils.showRemoveAds(taxFragment.hostContext, true)
                    R.id.menu_tax_settings -> CalculatorUtils.showSettings(taxFragment.hostContext as FragmentActivity?)
                }
            }

            17 -> {
                val itemId = menuItem.itemId
                val timezonePickerFragment = this.target as TimeZonePickerFragment
                when (itemId) {
                    R.id.menu_tmz_help -> CalculatorUtils.showHelp(timezonePickerFragment.hostContext as FragmentActivity?)
                    R.id.menu_tmz_removeads -> CalculatorUtils.showRemoveAds(timezonePickerFragment.hostContext, true)
                    R.id.menu_tmz_settings -> CalculatorUtils.showSettings(timezonePickerFragment.hostContext as FragmentActivity?)

                    R.id.menu_tmz_sort -> {
                        // With one zone or none, sorting is skipped and the click returns.
                        if (timezonePickerFragment.getZoneItems().size <= 1) {
                            return true
                        }
                        val dialogContext4 = timezonePickerFragment.hostContext
                        val labels = arrayOf(
                            dialogContext4!!.getString(R.string.sort_key_default),
                            dialogContext4.getString(R.string.sort_key_zone)
                        )
                        val title = dialogContext4.getString(R.string.sort_key_title)
                        val orders = arrayOf(
                            dialogContext4.getString(R.string.sort_order_asc),
                            dialogContext4.getString(R.string.sort_order_desc)
                        )
                        val picker = TwoColumnPicker(dialogContext4, labels, title, orders)
                        // Preselects the zone key in ascending order.
                        picker.firstIndex = 1
                        picker.secondIndex = 0
                        val dialog = PickerDialogHelper.createDualPickerDialog(timezonePickerFragment.hostContext)
                        dialog.setTitle(R.string.sort_title)
                        dialog.setContent(picker.view, null)
                        dialog.setPositiveButton(
                            17039370,
                            ConfirmClickListener(22, timezonePickerFragment, picker)
                        )
                        dialog.setNeutralButton(17039360, null)
                        dialog.show((timezonePickerFragment.hostContext as DLCalculatorActivity).supportFragmentManager)
                    }
                }
            }

            18 -> {
                val itemId = menuItem.itemId
                val backupScreen = this.target as BackupScreen
                when (itemId) {
                    // The reset confirmation passes the screen to BackupScreenListener with code
                    // 0.
                    R.id.menu_tip_reset -> {
                        val dialog = PickerDialogHelper.createColorDialog(backupScreen.hostContext!!)
                        dialog.setTitle(R.string.reset_title)
                        dialog.setMessage(R.string.reset_confirm_msg)
                        dialog.setPositiveButton(17039370, BackupScreenListener(backupScreen, 0))
                        dialog.setNeutralButton(17039360, null)
                        dialog.showFromContext(backupScreen.hostContext)
                    }

                    R.id.menu_tip_help -> CalculatorUtils.showHelp(backupScreen.hostContext as FragmentActivity?)
                    R.id.menu_tip_removeads -> CalculatorUtils.showRemoveAds(backupScreen.hostContext, true)
                    R.id.menu_tip_settings -> CalculatorUtils.showSettings(backupScreen.hostContext as FragmentActivity?)
                }
            }

            // Kinds 19 and 20 are handled in the private helpers, which also return true.
            19 -> return this.handleSettingsMenuItem(
                menuItem
            )

            20 -> return this.handleSessionMenuItem(
                menuItem
            )

            else -> {
                val itemId = menuItem.itemId
                val helpScreen = this.target as HelpScreen
                when (itemId) {
                    // Opens a store search through a VIEW intent. With a null context nothing
                    // happens; any exception from startActivity, such as no app handling the URI,
                    // is swallowed.
                    R.id.menu_pref_moreapps -> {
                        val context = helpScreen.hostContext
                        if (context != null) {
                            try {
                                context.startActivity(
                                    Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse("market://search?q=pub:\"Sample Publisher\"")
                                    )
                                )
                            } catch (unused9: Exception) {
                            }
                        }
                    }

                    // Passes the app name and the share text to CalculatorUtils.share, asserting
                    // the context non-null for both lookups.
                    R.id.menu_pref_share -> CalculatorUtils.share(
                        helpScreen.hostContext,
                        helpScreen.hostContext!!.getString(R.string.app_name),
                        helpScreen.hostContext!!.getString(R.string.share_app_text)
                    )

                    R.id.menu_pref_removeads -> CalculatorUtils.showRemoveAds(helpScreen.hostContext, true)
                    // Opens the store details page for a package name decoded at click time.
                    R.id.menu_pref_rate -> {
                        val context5 = helpScreen.hostContext
                        var packageName = ""
                        val textUtils = TextUtils2()
                        try {
                            // The name comes from unpacking PickerDialogHelper.encodedIds and
                            // decoding it; any exception here is swallowed and leaves packageName
                            // at its initial value.
                            packageName = DatelistPropertySets3(9)
                                .decode(textUtils.unpack(11, PickerDialogHelper.encodedIds))
                                .trim()
                                .toString()
                        } catch (unused10: Exception) {
                        }
                        // The intent is sent only with a non-null context, and a failure to start
                        // it is swallowed.
                        if (context5 != null) {
                            try {
                                context5.startActivity(
                                    Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse(
                                            "market://details?id=" + packageName
                                        )
                                    )
                                )
                            } catch (unused11: Exception) {
                            }
                        }
                    }
                }
            }
        }
        // Reached by every kind except 19 and 20, so those branches also report the click as
        // consumed.
        return true
    }
}

// The screens register the same menu provider under these names too.
typealias FragmentMenuProvider = MenuDispatcher
/**
 * Both aliases name this same class, so code using either one gets the same constructors and kind
 * numbering.
 */
typealias MenuProviderAdapter = MenuDispatcher
