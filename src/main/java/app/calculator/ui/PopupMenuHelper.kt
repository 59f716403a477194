package app.calculator.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import callback.DialogAction

/** One row of the clipboard popup: its action id (0 copy, 1 share, 2 paste, 3 clear) and title. */
class PopupItem(@JvmField val id: Int, @JvmField val title: String)

/** The clipboard popup (showClipboardPopup): the enabled actions, shown in a list popup at [anchor]. */
class PopupMenuHelper(private val context: Context) {
    @JvmField val items = ArrayList<PopupItem>()
    @JvmField var widthDp = 200.0f
    @JvmField var anchor: View? = null
    @JvmField var gravity = 0
    /** Gets the chosen action id. */
    @JvmField var listener: DialogAction? = null
    @JvmField val popup = ListPopupWindow(context)

    /** Adds action [id] titled [titleRes] when [enabled]. */
    fun addItem(id: Int, titleRes: Int, enabled: Boolean) {
        if (enabled) items.add(PopupItem(id, context.getString(titleRes)))
    }
}

class PopupMenuAdapter(context: Context, items: List<PopupItem>) :
    ArrayAdapter<PopupItem>(context, android.R.layout.simple_list_item_1, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)?.title
        return view
    }
}

/** A tap on a popup row: closes the popup and hands the row's action id to the menu's listener. */
class PopupItemClickListener(private val menu: PopupMenuHelper, @Suppress("UNUSED_PARAMETER") kind: Int) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        menu.popup.dismiss()
        menu.listener?.invoke(menu.items[position].id)
    }
}
