/*
 * Shows a themed help screen that lists tips from a string resource, with an action bar offering
 * back navigation, a disclaimer dialog and a store link. onCreate reads the theme index, applies
 * the theme before inflating the layout, records that help was seen, builds the tip list and hands
 * it to RowAdapter. onDestroy releases registry index 1, the same index checked when deciding
 * whether the list gets an extra leading row.
 */
package com.braleria.dlcalculator

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.work.r_2

import app.calculator.ui.CalculatorUtils
import app.calculator.ui.HelpData
import app.calculator.ui.NativeAdRegistry
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.RowAdapter

import prefs.PrefsHelper

class ActivityHelp : AppCompatActivity() {

    var themeIndex = 0

    private var preferences: SharedPreferences? = null

    private var helpList: ListView? = null

    private var tips: ArrayList<HelpData>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferences = PrefsHelper.getPreferences(applicationContext)

        // The theme is stored as a string, so a read failure or a non-numeric value both fall back
        // to theme 0; for example "2" gives 2 and "x" gives 0.
        themeIndex = try { preferences?.getString("dlc_theme", "0") } catch (e: Exception) { null }?.toIntOrNull() ?: 0
        // When fix_orientation is true the orientation is left as the manifest sets it; otherwise
        // rotation is allowed.
        if (!resources.getBoolean(R.bool.fix_orientation)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // The theme must be set before setContentView so the layout inflates with that theme's
        // attributes.
        setTheme(androidx.constraintlayout.widget.ThemeAndScreenState.activityStyle(themeIndex))
        setContentView(R.layout.activity_help)
        androidx.constraintlayout.widget.ThemeAndScreenState.colorToolbar(this, R.id.ToolbarLayout_Help, themeIndex, true)
        // The toolbar must be installed as the action bar here, or supportActionBar further down
        // is null and the title and up button are skipped.
        this.setSupportActionBar(this.findViewById(R.id.ToolbarLayout_Help))

        this.window?.decorView?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The autofill flag exists only from API 26, so older devices skip it.
                it.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            }
        }

        r_2.B(this, "user_seen_activity_help")

        // Remember that the help screen has been opened
        try {
            preferences?.let {
                // Any read error counts as not seen, and the flag is written only when it is not
                // already "true".
                val seen = try { it.getString("HELPPRLPS_UMTSX_HGP", "") ?: "" } catch (e: Exception) { "" }
                if (seen != "true") {
                    it.edit()?.putString("HELPPRLPS_UMTSX_HGP", "true")?.apply()
                }
            }
        } catch (ignored: Exception) {
        }

        val arrayTips = resources.getStringArray(R.array.help_tip)

        tips = arrayListOf<HelpData>().also {
            it.clear()
            arrayTips.forEach { item ->
                val fields = CalculatorUtils.splitToArray(item, '|', 3, false)
                if (fields[1].trim() == "ALL" && fields[0].trim() != "AAH") {
                    it.add(HelpData(0, fields[2].trim()))
                }
            }

            // A leading entry is shown while cached items are present
            if (NativeAdRegistry.loadedAdViews[1]?.isNotEmpty() == true) {
                // Inserting at index 0 makes this type-1 row the first in the list, ahead of every
                // type-0 tip.
                it.add(0, HelpData(1, ""))
            }

            this@ActivityHelp.findViewById<LinearLayout>(R.id.activity_help)?.setBackgroundColor(androidx.constraintlayout.widget.ThemeAndScreenState.backgroundColor(themeIndex))

            helpList = this@ActivityHelp.findViewById<ListView>(R.id.activity_help_list)?.also {ls ->
                ls.setBackgroundColor(androidx.constraintlayout.widget.ThemeAndScreenState.backgroundColor(themeIndex))
                // A transparent divider, color 0, with a dimension-based height separates the rows
                // by spacing only.
                ls.divider = ColorDrawable(0)
                ls.dividerHeight = resources.getDimensionPixelSize(R.dimen.mar_maj)
            }
        }

        if(tips != null) {
            helpList?.adapter = RowAdapter(this, this, tips!!)
        }

        supportActionBar?.let{
            it.setTitle(R.string.hlp_hlp)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    override fun onDestroy() {
        NativeAdRegistry.release(1)
        super.onDestroy()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        // Clearing first keeps repeated prepare calls from adding the help menu items more than
        // once.
        menu?.clear()

        menuInflater.inflate(R.menu.menu_help, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_help_disclaimer -> PickerDialogHelper.createColorDialog(this).apply {
                setTitleRes(R.string.hlp_disclaimer)
                setMessageRes(R.string.hlp_disclaimer_msg)
                setPositiveButtonRes(android.R.string.ok, null)
                showFromContext(this@ActivityHelp)
            }
            R.id.menu_help_recommend -> try {
                // If nothing handles the market scheme, startActivity throws and the tap does
                // nothing.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.ADS_NWP_DLC))))
            } catch (ignored: Exception) {
            }
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }
}
