/*
 * Drives the drawer's menu list. When the view is created, it sets up the drawer shadow, a
 * transparent NavigationView and a RowAdapter over menuItems, starts a MenuListLoader thread and
 * paints the hamburger icon white. refreshMenuItems filters the list using preferences, then calls
 * showStartupDrawerIfNeeded, which notifies the adapter and may open the drawer while
 * StartupState.started is unset. recordDrawerOpen counts drawer opens in preferences, at most once
 * per five minutes; without the full version, it offers the help or confirm dialog at set counts.
 * onMenuAction stores the chosen action in pendingAction and closes the drawer.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import prefs.PrefsHelper

class MenuFragment : Fragment() {

    /**
     * Set in onAttach, so any method that reads it must run after attachment, or the lateinit
     * access throws.
     */
    private lateinit var context: Context

    var prefs: SharedPreferences? = null

    var drawerLayout: DrawerLayout? = null
    var navigationView: NavigationView? = null
    var menuListView: ListView? = null
    var menuAdapter: RowAdapter? = null
    var menuItems: ArrayList<MenuEntry>? = null
    var extraItems: ArrayList<MenuEntry>? = null

    var themeIndex: Int = 0
    /**
     * The action picked by onMenuAction, where 0 means none; initDrawer resets it for each new
     * view.
     */
    @JvmField var pendingAction: Int = 0
    var menuLoaded: Boolean = false
    /**
     * openDrawer copies its firstStart argument here, so it tells whether the latest open came
     * from the startup check.
     */
    var pendingSelect: Boolean = false
    /**
     * Keeps startBackgroundLoad from starting a second loader; while it is true, unforced
     * refreshes are only marked as pending.
     */
    var loadStarted: Boolean = false
    /**
     * Marks that an unforced refresh came in while loadStarted was true; initDrawer clears it.
     */
    var pendingRefresh: Boolean = false

    var searchText: String = ""
    var drawerToggle: DrawerController? = null

    companion object {
        /**
         * The open counts at which recordDrawerOpen offers the help dialog, if help has not been
         * shown yet.
         */
        @JvmField val firstOpenCounts = intArrayOf(2, 8, 15)
        /**
         * The open counts at which the confirm dialog is shown, unless the stored flag reads
         * "true".
         */
        @JvmField val secondOpenCounts = intArrayOf(3, 25)
        /**
         * The last result of getSafeTopInset, shared by all instances; it is used on API 28 and
         * later when the window has no insets yet.
         */
        @JvmField var cachedInsetTop: Int? = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initDrawer runs first, so drawerLayout is already looked up when the DrawerController
        // below is created and added as its listener.
        initDrawer(view)
        startBackgroundLoad()

        // Icono hamburguesa blanco
        drawerToggle = DrawerController(
            this,
            drawerLayout,
            (context as AppCompatActivity).findViewById<Toolbar>(R.id.ToolbarLayout)
        )
        drawerToggle?.let { toggle ->
            drawerLayout?.addDrawerListener(toggle)
            val icon = toggle.drawerArrowDrawable
            val iconPaint = icon.paint
            // Skips the repaint when the arrow is already opaque white.
            if (iconPaint.color != 0xFFFFFFFF.toInt()) {
                iconPaint.color = 0xFFFFFFFF.toInt()
                icon.invalidateSelf()
            }
            // Makes the arrow match the drawer's current open or closed state after the listener
            // is attached.
            toggle.syncState()
        }
    }

    /**
     * Action 1 starts an update check with 1000L and a ResetStateAction callback, and leaves the
     * drawer as it is. Action 4 counts as no action when the query equals StartupState.token;
     * otherwise it keeps the trimmed query, so "  loan " becomes "loan". Any other id is simply
     * stored; both of these cases then close the drawer.
     */
    fun onMenuAction(actionId: Int, searchQuery: String) {
        when (actionId) {
            1 -> {
                CalculatorUtils2.checkForUpdate(context, 1000L, false, ResetStateAction(this, 1))
            }
            4 -> {
                if (StartupState.token == searchQuery) {
                    pendingAction = 0
                } else {
                    pendingAction = actionId
                    searchText = searchQuery.trim()
                }
                closeDrawerIfOpen()
            }
            else -> {
                pendingAction = actionId
                closeDrawerIfOpen()
            }
        }
    }

    // Drawer initialization — shadow gradient, transparent NavigationView and menu list
    fun initDrawer(view: View) {
        // If the layout direction cannot be read, left-to-right is used.
        val isRtl = try {
            context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        } catch (_: Exception) { false }
        // The gradient runs from the drawer edge toward the content, and is mirrored for
        // right-to-left layouts.
        val direction = if (!isRtl) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.RIGHT_LEFT
        val shadowDrawable = GradientDrawable(direction, intArrayOf(0x50000000, 0))
            .apply {
                setSize(context.resources.getDimensionPixelSize(R.dimen.drawer_menu_width), ViewGroup.LayoutParams.MATCH_PARENT)
            }

        // Resets the per-view state, so a recreated view starts with no queued action, no deferred
        // refresh and a loader that may start again.
        pendingAction = 0
        searchText = ""
        pendingSelect = false
        loadStarted = false
        pendingRefresh = false

        prefs = PrefsHelper.getPrefs(context.applicationContext)
        var themeValue = ""
        try {
            val appContext = context.applicationContext
            if (appContext != null) {
                themeValue = CalculatorUtils.getStringPreference(PrefsHelper.getPrefs(appContext), "dlc_theme", "")
            }
        } catch (_: Exception) {}
        // Theme text that is not a number falls back to 0; for example, "2" gives 2 and "dark"
        // gives 0.
        themeIndex = try { themeValue.toInt() } catch (_: Exception) { 0 }

        drawerLayout = (context as AppCompatActivity).findViewById(R.id.drawer_layout)
        // The shadow is drawn only where the platform gives drawers no elevation shadow.
        drawerLayout?.apply {
            setDrawerShadow(shadowDrawable, Gravity.START)
            invalidate()
        }

        navigationView = (context as AppCompatActivity).findViewById(R.id.navigation_view)
        // A zero alpha hides the NavigationView background, so the list's theme color shows
        // through.
        navigationView?.background?.alpha = 0

        if (menuItems == null) menuItems = ArrayList()

        // The adapter gets this same list instance, so the in-place edits in refreshMenuItems
        // reach it once notifyDataSetChanged runs.
        menuAdapter = RowAdapter(this, context, menuItems)

        menuListView = view.findViewById(R.id.menu_listView)
        menuListView?.apply {
            setBackgroundColor(CalculatorUtils2.getBackgroundColor(themeIndex))
            adapter = menuAdapter
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * True only when drawerLayout and navigationView both exist and the layout reports that view
     * as open.
     */
    fun isDrawerOpen(): Boolean = drawerLayout != null && navigationView?.let { drawerLayout!!.isDrawerOpen(it) } == true

    fun closeDrawerIfOpen() {
        // The !! holds because isDrawerOpen is true only when navigationView is non-null.
        drawerLayout?.let { if (isDrawerOpen()) it.closeDrawer(navigationView!!, true) }
    }

    /**
     * Does nothing when there is no layout or the drawer is already open; pendingSelect changes
     * only when an open is actually requested.
     */
    fun openDrawer(animate: Boolean, firstStart: Boolean) {
        drawerLayout?.let { layout ->
            if (!isDrawerOpen()) {
                pendingSelect = firstStart
                navigationView?.let { layout.openDrawer(it, animate) }
            }
        }
    }

    fun startBackgroundLoad() {
        if (loadStarted) return
        loadStarted = true
        // The loader runs on a new plain Thread, which is not tied to the fragment lifecycle.
        Thread(MenuListLoader(this, 0)).start()
    }

    fun showConfirmDialog(showDismiss: Boolean) {
        // AlertAction mode 0 handles OK and mode 1 handles Cancel; when showDismiss is false,
        // Cancel gets a null listener.
        val onConfirmClick = AlertAction(this, 0)
        val onDismissClick = AlertAction(this, 1)
        PickerDialogHelper.newDialogBuilder(context)
            .apply {
                setTitleRes(R.string.app_name)
                setMessageRes(R.string.msg_open_help)

                setDismissOptions(true, false)
                setPositiveButtonRes(android.R.string.ok, onConfirmClick)
                setNeutralButtonRes(android.R.string.cancel, if (showDismiss) onDismissClick else null)

                showFromContext(context)
            }
    }


    /**
     * While a load is running and no refresh is forced, this only marks pendingRefresh. Without
     * the full version, nothing is filtered; the adapter is notified and the startup drawer checked.
     */
    fun refreshMenuItems(forceRefresh: Boolean) {
        if (loadStarted && !forceRefresh) {
            pendingRefresh = true
            return
        }

        // The list was replaced by the loader, so the adapter hears of it even when nothing is filtered.
        if (!BuildFv.fullVersion) { showStartupDrawerIfNeeded(); return }

            // Both flags default to true, so a missing key or a read error keeps the matching
            // entries.
            val showVersionUpdate = try { prefs?.getBoolean("ShowTop_Setting", true) ?: true } catch (_: Exception) { true }
            val isRateDialog = try { prefs?.getBoolean("ShowTop_Tip", true) ?: true } catch (_: Exception) { true }

            if (menuItems == null) menuItems = ArrayList()

            val items = menuItems!!

            // Walking the indices backwards means removeAt never shifts an item not yet visited;
            // removing index 3 of 5 leaves indices 0 to 2 untouched.
            for (i in items.indices.reversed()) {
                val item = items[i]
                // Kind 1 variant 2 is always dropped, and variants 1 and 3 only when their flag is
                // off; rows tagged MDMENUEVENT or UNUSEDMENU are dropped whatever their kind.
                when {
                    item.kind == 1 && item.variant == 1 && !showVersionUpdate -> {
                        items.removeAt(i)
                    }
                    item.kind == 1 && item.variant == 2 -> {
                        items.removeAt(i)
                    }
                    item.kind == 1 && item.variant == 3 && !isRateDialog -> {
                        items.removeAt(i)
                    }
                    item.tag == "MDMENUEVENT" || item.tag == "UNUSEDMENU" -> {
                        items.removeAt(i)
                    }
                }
            }

            // Without any entry of kind 1, the top menu entries become a colored inset row and a padding row
            val hasItem = items.any { it.kind == 1 }
            if (!hasItem) {
                var hasTopMenu = false
                for (i in items.indices.reversed()) {
                    if (items[i].tag == "TOPMENURELATED") {
                        items.removeAt(i)
                        hasTopMenu = true
                    }
                }
                // Inserting at 0 and then at 1 puts the inset row above the padding row; nothing
                // is added unless a TOPMENURELATED row was removed.
                if (hasTopMenu) {
                    val insetHeight = getSafeTopInset()
                    items.add(0, MenuEntry(0, CalculatorUtils2.getBackgroundColor(themeIndex), insetHeight, "", "", ""))
                    val padPx = context.resources.getDimensionPixelSize(R.dimen.menu_top_padding)
                    items.add(1, MenuEntry(0, 0, padPx, "", "", ""))
                }
            }

            var hasFavorites = false
            for (item in items) {
                if (item.tag == "USEDMENU") { hasFavorites = true; break }
            }

            // NORMALGROUP rows stay only when at least one USEDMENU row exists.
            if (!hasFavorites) {
                for (i in items.indices.reversed()) {
                    if (items[i].tag == "NORMALGROUP") items.removeAt(i)
                }
            }

            // Called at the end of every filtering pass, so the adapter always hears of the edited
            // list.
            showStartupDrawerIfNeeded()
    }

        /**
         * On API 28 and later, this uses the cutout's safe top inset. Without a cutout it uses the
         * cutout insets on API 30 and later, or the stable top inset before that. Without attached
         * insets it uses the cached value, then fallbackInsetTop. Below API 28 it always uses the
         * fallback. The result is cached either way.
         */
        fun getSafeTopInset(): Int {
            val result = if (Build.VERSION.SDK_INT >= 28) {
                (context as? Activity)?.window?.decorView?.rootWindowInsets?.let { insets ->
                    insets.displayCutout?.safeInsetTop
                        ?: if (Build.VERSION.SDK_INT >= 30)
                            insets.getInsets(WindowInsets.Type.displayCutout()).top
                        else
                            @Suppress("DEPRECATION") insets.stableInsetTop
                } ?: (cachedInsetTop ?: fallbackInsetTop())
            } else fallbackInsetTop()

            cachedInsetTop = result
            return result
        }

        private fun fallbackInsetTop(): Int =
            context?.let { SharedHelpers.dimensionToPx(it, 1, 24f).toInt() } ?: 72

        /**
         * Returns the previous open time, read before any write, or 0 when none is stored. With
         * checkInterval false nothing is written. Otherwise it writes only when at least 300000 ms
         * have passed: a last open of 1000 with now at 301000 qualifies, but 301001 as the last
         * open does not.
         */
        fun recordDrawerOpen(checkInterval: Boolean, quickMode: Boolean): Long {
            val now = System.currentTimeMillis()
            val lastOpen = CalculatorUtils.parseLongOrZero(CalculatorUtils.getStringPreference(prefs, "TIME_DRAWER_LAST_OPEN", ""))

            if (checkInterval) {
                val p = prefs
                if (p != null && lastOpen + 300000L <= now) {
                    val edit = p.edit()
                        .putString("TIME_DRAWER_LAST_OPEN", now.toString(10))

                    // quickMode skips counting and yields 0, which is in neither count array, so
                    // no dialog follows.
                    val count = if (!quickMode) {
                        val v = CalculatorUtils.toIntOrDefault(
                            CalculatorUtils.getStringPreference(prefs, "COUNT_DRAWER_OPEN", ""), 0) + 1

                        // The stored counter stops at 999: a stored 999 gives v = 1000, which is
                        // returned but not saved.
                        if (v < 1000) edit.putString("COUNT_DRAWER_OPEN", v.toString())
                        v
                    } else 0

                    // The time and the count are written in one edit; apply does not wait for the
                    // write.
                    edit.apply()

                    context?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_drawer_open", null) }

                    if (!BuildFv.fullVersion) {
                        // At counts 2, 8 and 15 the help dialog is offered when help has not been
                        // shown, and the method returns at once.
                        if (firstOpenCounts.contains(count) && !CalculatorUtils2.isHelpShown(context)) {
                            PickerDialogHelper.showHelpDialog(context, false, ResetStateAction(this, 0), null)
                            return lastOpen
                        }

                        if (secondOpenCounts.contains(count)) {

                            var nag = "false"
                            try {
                                val appContext = context.applicationContext
                                if (appContext != null) {
                                    nag = CalculatorUtils.getStringPreference(PrefsHelper.getPrefs(appContext), "FAVEDLPS_ISOQV_AES", "false")
                                }
                            } catch (_: Exception) {}

                            // Any stored text other than "true", including the "false" default,
                            // shows the dialog with a Cancel button.
                            if (nag != "true") {
                                showConfirmDialog(true)
                            }
                        }
                    }
                }
            }
            return lastOpen
        }

        // Show drawer at startup if the user enabled the setting or, without the full version, once the waiting days have passed
        fun showStartupDrawerIfNeeded() {

            // The adapter is notified before the once-only check, so later calls still refresh the
            // list.
            menuAdapter?.notifyDataSetChanged()

            if (!StartupState.started) {
                StartupState.started = true

                // With checkInterval false, this only reads the stored time, so startup does not
                // count as a drawer open.
                val lastOpen = recordDrawerOpen(false, false) // no registrar

                var baseTime = lastOpen

                // With no recorded open, the waiting period starts from the first execute time
                // instead.
                if (lastOpen == 0L) {
                    baseTime = CalculatorUtils2.getFirstExecuteTime(context, System.currentTimeMillis())
                }

                val openListPref = try {
                    prefs?.getBoolean("OpenListWhenStart", false) ?: false
                } catch (_: Exception) { false }

                // 5 days after the first run, 60 days after the last open
                if (!openListPref) {
                    // For example, a user who has never opened the drawer sees it once 5 ×
                    // 86400000 ms have passed since the first run, and otherwise 60 days after the
                    // last recorded open. The full version returns here unless OpenListWhenStart
                    // is on.
                    val waitDays = if (lastOpen == 0L) 5L else 60L
                    if (BuildFv.fullVersion || baseTime + waitDays * 86400000L > System.currentTimeMillis()) return
                }
                // Opens without animation and with firstStart true, which sets pendingSelect.
                openDrawer(false, true)
            }
        }
    }
