/*
 * Builds the about screen once the view exists. It reads the saved theme index from preferences
 * and, if a MenuFragment is found by tag, locks its navigation drawer and turns the toolbar
 * navigation icon into a back action. It then fills each text view, and the icon and five text
 * views each get an AboutClickListener with its own index. The theme index is read first because
 * it drives the background and every text color. attachedContext is set in onAttach and used
 * throughout onViewCreated, so the normal attach-before-view order is required.
 */
package app.calculator.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import codec.Decoder
import com.braleria.dlcalculator.R
import prefs.PrefsHelper
import java.util.Calendar
import java.util.Date
import java.text.DateFormat
import java.util.Locale

/**
 * Fragment displaying app information: version, date, license,
 * feedback and website links.
 */
class AboutFragment : Fragment() {
    /**
     * Set in onAttach. Reading it earlier throws because it is lateinit, and onViewCreated casts
     * it to AppCompatActivity.
     */
    lateinit var attachedContext: Context

    /**
     * These views are bound in onViewCreated, not in onCreateView, so they must not be touched
     * before the view is created.
     */
    lateinit var appVersionView: TextView
    lateinit var dateView: TextView
    lateinit var licenseView: TextView
    lateinit var feedbackView: TextView
    lateinit var websiteView: TextView
    /**
     * Theme index from preferences; it stays 0 when no usable value is stored.
     */
    var themeIndex = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.about_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PrefsHelper.getPreferences(attachedContext.applicationContext)
        // The theme is stored as a string. A missing key, a null application context or any
        // exception yields an empty string, which maps to 0, while a stored "3" gives index 3.
        val savedTheme = try {
            attachedContext.applicationContext
                ?.let { PrefsHelper.getPreferences(it) }
                ?.getString("dlc_theme", "") ?: ""
        } catch (e: Exception) { "" }
        themeIndex = savedTheme.toIntOrNull() ?: 0

        // Lock the drawer and route the toolbar navigation to the back action
        val backAction = { activity?.supportFragmentManager?.popBackStack() }
        // The drawer is only changed when a MenuFragment is registered under that tag and owns a
        // drawer. Locking it closed and disabling the indicator stops the drawer opening from this
        // screen, and syncState applies the new indicator state.
        val menuFragment = activity?.supportFragmentManager?.findFragmentByTag("MenuFragment") as? MenuFragment
        if (menuFragment != null) {
            val navigationListener = View.OnClickListener { backAction() }
            val drawer = menuFragment.drawerLayout
            if (drawer != null) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                menuFragment.drawerToggle?.setIndicatorEnabled(false)
                menuFragment.drawerToggle?.toolbarNavigationClickListener = navigationListener
                menuFragment.drawerToggle?.syncState()
            }
        }

        (attachedContext as AppCompatActivity).supportActionBar?.apply {
            setTitle(R.string.about_app_name)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Binding the provider to viewLifecycleOwner removes it when this fragment's view is
        // destroyed.
        activity?.addMenuProvider(ToolbarMenuProvider(this, 2), viewLifecycleOwner)

        val root = view.findViewById<CoordinatorLayout>(R.id.rootLayout)
        val baseColor = CalculatorUtils2.getBaseColor(themeIndex)
        root.setBackgroundColor(baseColor)

        // --- App Icon ----------------------------------------------------
        val iconView = view.findViewById<ImageView>(R.id.imgAboutApp)
        iconView.setOnClickListener(AboutClickListener(this, 0))

        // --- Version -----------------------------------------------------
        appVersionView = view.findViewById(R.id.tvAboutAppVersion)
        appVersionView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        // The template is filled by plain text replacement of "%s", not by String.format.
        val versionTemplate = attachedContext.getString(R.string.about_app_version)
        val packageManager = attachedContext.packageManager
        // API 33 and later use the PackageInfoFlags overload; older releases take an int flag of
        // 0.
        val versionName = if (Build.VERSION.SDK_INT >= 33) {
            packageManager?.let {
                it.getPackageInfo(attachedContext.packageName, PackageManager.PackageInfoFlags.of(0))
            }?.versionName
        } else {
            packageManager?.getPackageInfo(attachedContext.packageName, 0)?.versionName
        }
        // Falls back to "1.0.0" when there is no package manager or no version name.
        appVersionView.text = versionTemplate.replace("%s", versionName ?: "1.0.0")
        appVersionView.setOnClickListener(AboutClickListener(this, 1))

        // --- Date --------------------------------------------------------
        dateView = view.findViewById(R.id.tvAboutAppDate)
        dateView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        // The decoded text is split on '-' into year, month and day. Each part that does not parse
        // takes a default (year 1970, month 1, day 1), so bad data still yields a valid calendar
        // value.
        val dateParts = UiUtils.splitString(
            Decoder(9).decode(CodeReader().read(3, PickerDialogHelper.encodedIds)), '-', 3, true
        )
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, so a month part of 5 becomes index 4. Only year, month and
        // day are set, and the current time of day is kept.
        calendar.set(
            UiUtils.parseIntOrDefault(dateParts[0], 1970),
            UiUtils.parseIntOrDefault(dateParts[1], 1) - 1,
            UiUtils.parseIntOrDefault(dateParts[2], 1)
        )
        // Uses the device locale's medium date style.
        dateView.text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(calendar.timeInMillis))
        dateView.setOnClickListener(AboutClickListener(this, 2))

        // License, feedback and website texts are string resources underlined through
        // UiUtils.underlineHtml. Each one gets its own click index.
        licenseView = view.findViewById(R.id.tvAboutAppLicense)
        licenseView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        licenseView.text = UiUtils.underlineHtml(attachedContext.getString(R.string.about_app_license))
        licenseView.setOnClickListener(AboutClickListener(this, 3))

        // --- Feedback Link -----------------------------------------------
        feedbackView = view.findViewById(R.id.tvAboutAppFeedback)
        feedbackView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        feedbackView.text = UiUtils.underlineHtml(attachedContext.getString(R.string.about_app_feedback))
        feedbackView.setOnClickListener(AboutClickListener(this, 4))

        // --- Website Link ------------------------------------------------
        val tm = attachedContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // Uppercasing with Locale.US lets "us" match too. A missing telephony service or a missing
        // network country code gives false, which selects about_app_website2.
        val isUS = tm?.networkCountryIso?.uppercase(Locale.US) == "US"

        websiteView = view.findViewById(R.id.tvAboutAppWebsite)
        websiteView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        websiteView.text = UiUtils.underlineHtml(getString(
            if (isUS) R.string.about_app_website
            else R.string.about_app_website2
        ))
        websiteView.setOnClickListener(AboutClickListener(this, 5))

    }


}
