package com.revenuecat.purchases

import android.content.Context
import app.calculator.ui.AlertBuilder
import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.saveCheckedCountries
import com.braleria.dlcalculator.R

/**
 * Kind 2: the currency picker's list editor (an app class R8 placed under this package name). It
 * shows the countries with their check boxes; OK stores the checked ones and shows the picker anew.
 */
class CurrencyPickerListEditor(
    private val context: Context,
    private val state: AlertBuilder,
    private val checked: BooleanArray,
    private val names: Array<CharSequence>,
    private val codes: Array<String>,
    @Suppress("UNUSED_PARAMETER") kind: Int
) : Runnable {
    override fun run() {
        val dialog = PickerDialogHelper.createPickerDialog(context)
        dialog.setTitleRes(R.string.cancel)
        dialog.setMultiChoiceItems(names, checked, null)
        dialog.setPositiveButtonRes(android.R.string.ok) { editor: Any? ->
            (editor as AlertDialogFragment).dismissSafely()
            saveCheckedCountries(context, state, checked, codes)
        }
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        dialog.showFromContext(context)
    }
}
