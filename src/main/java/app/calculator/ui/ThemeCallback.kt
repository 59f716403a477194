/*
 * This DialogAction has two roles, chosen by which constructor is used. Kind 0 receives a Boolean
 * subscription state and runs SubscriptionRunnable on the main thread. Kind 1 acts only when
 * applyTheme is false. Subscribed users get updateTheme(true). Others get an ad background color
 * picked from the stored theme, and the menu fragment is refreshed if present.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import callback.DialogAction
import com.braleria.dlcalculator.DLCalculatorActivity
import prefs.PrefsHelper

/**
 * kind can only be set through the two public constructors below.
 */
class ThemeCallback private constructor(
    private val context: Context,
    private val applyTheme: Boolean,
    private val kind: Int
) : DialogAction {

    /**
     * Kotlin picks this overload for an argument typed as DLCalculatorActivity because it is more
     * specific. The same activity typed as Context gets kind 0.
     */
    constructor(calculatorActivity: DLCalculatorActivity, applyTheme: Boolean) : this(calculatorActivity as Context, applyTheme, 1)
    constructor(context: Context, applyTheme: Boolean) : this(context, applyTheme, 0)

    override fun invoke(obj: Any?): Any? = when (kind) {
        0 -> {
            val isSubscribed = obj as Boolean
            val task = SubscriptionRunnable(isSubscribed, context, applyTheme)
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run()
            } else {
                Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
            }
            Unit
        }
        else -> {
            val activity = (context as DLCalculatorActivity)

            if (!applyTheme) {
                if (SubscriptionManager.instance.isSubscribed) {
                    activity.updateTheme(true)
                } else {
                    // A missing, null or non-numeric stored value leaves themeId at 0, which falls
                    // through to the default color. Any failure while reading is swallowed.
                    var themeValue = ""
                    try {
                        val applicationContext = activity.getApplicationContext()
                        if (applicationContext != null) {
                            val prefs: SharedPreferences? = PrefsHelper.getPreferences(applicationContext)
                            if (prefs != null) {
                                val stored = prefs.getString("dlc_theme", "")
                                if (stored != null) {
                                    themeValue = stored
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                    val themeId = try {
                        themeValue.toInt()
                    } catch (e: Exception) {
                        0
                    }
                    
                    // Only themes 4, 11, 12 and 13 get their own background, and every other id
                    // uses the default.
                    val backgroundColor = when (themeId) {
                        4 -> 0xFFFFF4FC.toInt()
                        11 -> 0xFF000000.toInt()
                        12 -> 0xFFFFFDE7.toInt()
                        13 -> 0xFFF9FBE7.toInt()
                        else -> 0xFFECECEC.toInt()
                    }
                    
                    SubscriptionManager.instance.updateAdViews(activity, backgroundColor)
                    
                    // The refresh is skipped when no fragment has the "MenuFragment" tag or the
                    // tagged fragment is not a MenuFragment.
                    if ((activity.getSupportFragmentManager().findFragmentByTag("MenuFragment") as? MenuFragment) != null) {
                        val menu = activity.getSupportFragmentManager().findFragmentByTag("MenuFragment") as? MenuFragment
                        menu?.refreshMenuItems(false)
                    }
                }
            }
            Unit
        }
    }
}

/** loadOfferings names the offerings callback (kind 0) so. */
typealias OfferingsLoader = ThemeCallback
