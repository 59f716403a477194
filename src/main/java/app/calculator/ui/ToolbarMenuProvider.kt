package app.calculator.ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment

/**
 * Toolbar menu of the pages that lock the drawer (kind 2 app info, 3 open-source licences): no items
 * of their own, and the up arrow leaves the page.
 */
class ToolbarMenuProvider(val fragment: Fragment, val kind: Int) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId != android.R.id.home) return false
        fragment.activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
