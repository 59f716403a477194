package app.calculator.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

/**
 * A click on one of the dialog's buttons (0 positive, 1 left icon, 2 negative, 3 neutral, 4 right icon): its
 * callback gets the dialog and closes it itself; a button without a callback closes the dialog.
 */
class ButtonClickHandler(private val dialog: AlertDialogFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val callback = when (index) {
            0 -> dialog.positiveCallback
            1 -> dialog.leftIconCallback
            2 -> dialog.negativeCallback
            3 -> dialog.neutralCallback
            else -> dialog.rightIconCallback
        }
        if (callback != null) {
            callback.invoke(dialog)
        } else if (index == 0 || index == 2 || index == 3) {
            dialog.dismissSafely()
        }
    }
}

/** A tap on a row of the dialog's list: the item callback gets the dialog and the row's position. */
class ListItemClickHandler(private val dialog: AlertDialogFragment, @Suppress("UNUSED_PARAMETER") kind: Int) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        dialog.itemClickCallback?.invoke(dialog, position)
    }
}

/**
 * The rows of a choice list: mode 1 single choice (a tap selects the row and reports it), mode 0 multiple
 * choice (a tap toggles the row's check and reports it with its new state).
 */
class ChoiceAdapter(
    private val dialog: AlertDialogFragment,
    context: Context?,
    items: ArrayList<CharSequence>,
    private val mode: Int
) : ArrayAdapter<CharSequence>(
    context!!,
    if (mode == 1) android.R.layout.simple_list_item_single_choice else android.R.layout.simple_list_item_multiple_choice,
    items
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent) as CheckedTextView
        row.setTextColor(dialog.itemTextColor)
        row.checkMarkTintList = ColorStateList.valueOf(dialog.itemCheckColor)
        row.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(dialog.itemHighlightColor))
            addState(intArrayOf(), ColorDrawable(dialog.itemBackgroundColor))
        }
        row.isChecked = if (mode == 1) position == dialog.selectedIndex else dialog.checkedItems?.getOrNull(position) == true
        row.setOnClickListener {
            if (mode == 1) {
                dialog.selectedIndex = position
                notifyDataSetChanged()
                dialog.itemClickCallback?.invoke(dialog, position)
            } else {
                val checked = dialog.checkedItems ?: return@setOnClickListener
                if (position < checked.size) {
                    checked[position] = !checked[position]
                    notifyDataSetChanged()
                    dialog.multiChoiceCallback?.invoke(dialog, position, checked[position])
                }
            }
        }
        return row
    }
}
