package app.calculator.ui

import android.view.View

/**
 * Click on a drawer row. A calculator row (item first) opens that calculator; a top card (menu
 * first) opens what the card stands for: 1 welcome -> settings, 2 event -> update check, 3 FAQ -> help.
 * The action runs when the drawer has closed (DrawerController).
 */
class MenuItemClickListener private constructor(val menu: MenuFragment, val item: MenuEntry, val calculatorRow: Boolean) :
    View.OnClickListener {

    constructor(menu: MenuFragment, item: MenuEntry) : this(menu, item, false)
    constructor(item: MenuEntry, menu: MenuFragment) : this(menu, item, true)

    override fun onClick(v: View?) {
        if (calculatorRow) {
            menu.onMenuAction(4, item.code)
        } else {
            menu.onMenuAction(
                when (item.variant) {
                    1 -> 2
                    2 -> 1
                    else -> 3
                }, ""
            )
        }
    }
}
