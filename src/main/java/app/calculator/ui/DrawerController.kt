package app.calculator.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.braleria.dlcalculator.ActivityCalculatorList
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R

/**
 * The drawer's hamburger toggle. When the drawer closes it carries out the action the menu queued
 * (MenuFragment.pendingAction); when it opens it counts the open.
 */
class DrawerController(val menu: MenuFragment, drawerLayout: DrawerLayout?, toolbar: Toolbar?) :
    ActionBarDrawerToggle(menu.requireActivity(), drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

    /** Hamburger (true) or the toolbar's own navigation (false, pages that lock the drawer). */
    fun setIndicatorEnabled(enabled: Boolean) {
        isDrawerIndicatorEnabled = enabled
    }

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        menu.recordDrawerOpen(true, menu.pendingSelect)
        menu.pendingSelect = false
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        val activity = menu.activity as? DLCalculatorActivity ?: return
        val action = menu.pendingAction
        menu.pendingAction = 0
        when (action) {
            // The update check has finished: the store page offers the latest version.
            1 -> try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } catch (e: Exception) {
            }
            2 -> openPreferences(activity)
            3 -> openHelp(activity)
            4 -> openCalculator(activity, menu.searchText)
            5 -> activity.startActivity(Intent(activity, ActivityCalculatorList::class.java))
            900, 930 -> handleMenuCode(activity, action)
        }
    }
}
