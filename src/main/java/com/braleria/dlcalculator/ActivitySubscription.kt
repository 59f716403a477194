package com.braleria.dlcalculator

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ThemeAndScreenState
import androidx.work.r_2
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.SubscriptionManager
import app.calculator.ui.SubscriptionRunnable
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.purchaseWith
import prefs.PrefsHelper
import profile.ProfileFragment

/**
 * The subscription (remove ads) screen: one button per package of the current offering, which
 * loadOfferings stored in SubscriptionManager.offering. A purchase applies the new customer info.
 */
class ActivitySubscription : AppCompatActivity() {
    var themeIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeIndex = CalculatorUtils2.getThemeIndex(applicationContext)
        setTheme(ThemeAndScreenState.activityStyle(themeIndex))

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val toolbarId = View.generateViewId()
        val toolbar = Toolbar(this).apply { id = toolbarId }
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        root.setBackgroundColor(ThemeAndScreenState.backgroundColor(themeIndex))
        val padding = resources.getDimensionPixelSize(R.dimen.mar_maj)
        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        root.addView(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(root)
        ThemeAndScreenState.colorToolbar(this, toolbarId, themeIndex, true)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.ads_rmp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        r_2.B(this, "user_seen_activity_subscription")
        // The calculators' promotion waits a while after each visit.
        PrefsHelper.getPreferences(applicationContext).edit()
            .putString("SUBSACTIV_VISIT_LST", System.currentTimeMillis().toString()).apply()

        body.addView(TextView(this).apply {
            setTextColor(ThemeAndScreenState.textColor(themeIndex, true))
            setText(R.string.ads_rmy)
        })
        val packages = SubscriptionManager.offering?.availablePackages ?: emptyList()
        if (packages.isEmpty()) {
            body.addView(TextView(this).apply {
                setTextColor(ThemeAndScreenState.textColor(themeIndex, false))
                setText(R.string.subs_none)
            })
        }
        for (pkg in packages) {
            val button = Button(this).apply {
                setTextColor(0xFFFFFFFF.toInt())
                text = pkg.product.title + "  " + pkg.product.price.formatted
                ActivityGetPremium.applyButtonStyle(this@ActivitySubscription, this, themeIndex)
            }
            button.setOnClickListener {
                SubscriptionManager.getPurchases(this).purchaseWith(
                    PurchaseParams.Builder(this, pkg).build(),
                    { error, userCancelled ->
                        if (!userCancelled) {
                            val dialog = PickerDialogHelper.createColorDialog(this)
                            dialog.setTitleRes(R.string.ads_rmp)
                            dialog.setMessage(error.message)
                            dialog.setPositiveButtonRes(android.R.string.ok, null)
                            dialog.showFromContext(this)
                        }
                    },
                    { _, customerInfo ->
                        ProfileFragment.applyCustomerInfo(this, customerInfo, null)
                        SubscriptionRunnable(false, this, true).run()
                    })
            }
            body.addView(button)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
