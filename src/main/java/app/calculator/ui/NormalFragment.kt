/*
 * Hosts the normal calculator screen. Once the view exists it builds a CalculatorPanel and hooks
 * it into the action bar, menu drawer, menu provider and history callbacks. It also applies a
 * theme color and decimal precision from default preferences. With SaveLast on, the panel's
 * expression and shown-result flag are written on pause and read back on resume. A one-time step
 * moves history entries from old preference keys to numbered ones. Members that use engine need
 * onViewCreated to have run first.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.util.Locale

class NormalFragment : Fragment() {
    /**
     * Set in onAttach; onCreate and onViewCreated rely on it being non-null.
     */
    private var context: Context? = null
    private var prefs: SharedPreferences? = null
    var engine: CalculatorPanel? = null
    private var container: FrameLayout? = null
    /**
     * Theme number parsed from the dlc_theme preference; 0 when missing or not numeric.
     */
    private var theme = 0

    /**
     * Opens the help dialog only when the input field has no selected range. The dialog is sized
     * to fill the screen and given a title and cancel button here. setupHelpDialog then runs on a
     * new thread with the captured panel, context and this fragment.
     */
    fun startTask() {
        val inputField = engine!!.inputField
        if (inputField.expressionSelectionStart == inputField.expressionSelectionEnd) {
            val engine = engine!!
            val contex = getContext()
            if (contex != null) {
                val dialogBuilder = PickerDialogHelper.createBasicDialog(contex)
                dialogBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                dialogBuilder.setDialogHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                dialogBuilder.setTitleRes(R.string.dialog_nor_help_title)
                dialogBuilder.setNeutralButtonRes(android.R.string.cancel, null)

                val runnable = Runnable { engine.setupHelpDialog(contex, dialogBuilder, this) }
                Thread(runnable).start()
            }
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        context = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so the screen-open event is logged for each attached
        // instance.
        context?.let { ctx ->
            FirebaseAnalytics.getInstance(ctx).logEvent("user_open_calc_nor", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nor, container, false)
    }

    override fun onPause() {
        if (engine != null) {
            // When a normal result is pending but not shown, an expression holding any of + - * /
            // ~ ^ makes exactly one call to logExecClearIfDue, since the first matching operator
            // ends the chain.
            if (engine!!.resultIsNormal && !engine!!.resultShown) {
                val expression = engine!!.expression
                if (expression.contains("+")) {
                    context?.let { CalculatorUtils2.logExecClearIfDue(it) }
                } else if (expression.contains("-")) {
                    context?.let { CalculatorUtils2.logExecClearIfDue(it) }
                } else if (expression.contains("*")) {
                    context?.let { CalculatorUtils2.logExecClearIfDue(it) }
                } else if (expression.contains("/")) {
                    context?.let { CalculatorUtils2.logExecClearIfDue(it) }
                } else if (expression.contains("~")) {
                    context?.let { CalculatorUtils2.logExecClearIfDue(it) }
                } else if (expression.contains("^")) {
                    context?.let { CalculatorUtils2.logExecClearIfDue(it) }
                }
            }

            // A SaveLast value stored with another type throws on read and counts as false.
            val saveLast = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (_: Exception) { false }
                if (saveLast) {
                    // Saves the expression and shown flag for onResume to rebuild the panel; with
                    // SaveLast off both keys are removed.
                    prefs?.edit()
                        ?.putString("SAVE_LAST_NORMAL_FORMULA", engine!!.expression)
                        ?.putBoolean("SAVE_LAST_NORMAL_ISCALED", engine!!.resultShown)
                        ?.apply()
                } else {
                    prefs?.edit()?.remove("SAVE_LAST_NORMAL_FORMULA")?.remove("SAVE_LAST_NORMAL_ISCALED")?.apply()
                }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (engine != null) {
            val saveLast = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (_: Exception) { false }
                if (saveLast) {
                    val speech = try { prefs?.getString("SAVE_LAST_NORMAL_FORMULA", "") ?: "" } catch (_: Exception) { "" }
                    val scaled = try { prefs?.getBoolean("SAVE_LAST_NORMAL_ISCALED", false) ?: false } catch (_: Exception) { false }
                    // Restores only when the stored expression differs from the panel's or a
                    // reload is pending. The pending flag is cleared first, so the reload happens
                    // once. With no stored formula the expression becomes empty.
                    if (engine!!.expression != speech || CalculatorUtils2.reloadPending) {
                        CalculatorUtils2.reloadPending = false
                        engine!!.expression = speech
                        // The cursor goes to the end, e.g. position 5 for "12+30".
                        engine!!.cursorPos = speech.length
                        engine!!.resultShown = scaled
                        engine!!.updateDisplay()
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = context?.applicationContext?.let { PrefsHelper.getDefaultPreferences(it) }
        // A value such as "11" gives 11, while an empty or non-numeric value gives 0.
        theme = try {
            context?.applicationContext?.let { PrefsHelper.getDefaultPreferences(it)?.getString("dlc_theme", "")
            } ?: ""
        } catch (_: Exception) { "" }.toIntOrNull() ?: 0

        // This cast throws when the host is not an AppCompatActivity.
        val actionBarController = (context as AppCompatActivity).supportActionBar
        actionBarController?.let {
            it.setTitle(PickerDialogHelper.getPrefString(context!!, "NOR"))

                it.setDisplayHomeAsUpEnabled(false)
                it.setHomeButtonEnabled(false)

        }

        // Unlock the drawer of the menu fragment
        activity?.let { act ->
                val fragmentManager = act.supportFragmentManager
                // The safe cast yields null when no fragment has that tag or it is another type,
                // and the drawer is then left unchanged.
                val menuFragment = fragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment
                if (menuFragment != null && menuFragment.drawerLayout != null) {
                    menuFragment.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                        menuFragment.drawerToggle?.setDrawerIndicatorEnabled(true)

                        menuFragment.drawerToggle?.syncState()

                }

        }

        // Menu items of this screen
        (activity as? ComponentActivity)?.addMenuProvider(MenuDispatcher(this@NormalFragment), viewLifecycleOwner)

        // Create the calculator panel
        engine = CalculatorPanel(this)

        // Read precision from settings (default 10 decimal places)
        val precisionText = try {
            context?.applicationContext?.let { ctx ->
                val prefs = PrefsHelper.getDefaultPreferences(ctx)
                CalculatorUtils.getStringPreference(prefs, "NormalDecimalPlaces", "10")
            } ?: "10"
        } catch (_: Exception) { "10" }
        // Examples: "25" becomes 10, "0" becomes 1, and "abc" falls back to 10.
        var precision = precisionText.toIntOrNull() ?: 10
        // 确保精度在1-10范围内
        precision = precision.coerceIn(1, 10)

            engine!!.setPrecision(precision)

            engine!!.tipsDisabled = false


        // 设置历史记录持有者和动作监听器
        engine!!.historyHolder = OkHandler2(this)
        engine!!.historyAction = Fr(this)

        val linearLayout = view.findViewById<LinearLayout>(R.id.titleLineLayout)
        // Title bar color by theme number; unlisted themes share the default color.
        val backgroundColor = when (theme) {
           11 -> Color.BLACK
           12 -> 0xFFFFFDE7.toInt()
           13 -> 0xFFF9FBE7.toInt()
           4 -> 0xFFFFF4FC.toInt()
           else -> 0xFFECECEC.toInt()
        }
        linearLayout.setBackgroundColor(backgroundColor)

        // Get container and add root view
        container = view.findViewById(R.id.container)

            container?.removeAllViewsInLayout()

            container?.addView(engine!!.rootView)

        // 旧版NM_HIS_MAP迁移
        val p = prefs
        if (p != null) {
            // Migration runs only while NM_HIS_MAP is non-empty, and that key is removed at the
            // end, so it runs once.
            val s = CalculatorUtils.getStringPreference(p, "NM_HIS_MAP", "")
            if (s.isNotEmpty()) {
                val parts = CalculatorUtils.splitToList(false, s, ' ')
                val builder = StringBuilder()
                var ptr = 0
                val editor = p.edit()
                val timeKeys = CalculatorUtils2.oldHistoryTimeKeys
                val textKeys = CalculatorUtils2.oldHistoryKeys
                for (part in parts) {
                    val idx = try { part.toInt() } catch (_: Exception) { -1 }
                    // Old slots are numbered 0 to 29, and non-numeric or out-of-range entries are
                    // skipped. Both key arrays must hold at least 30 keys, or indexing throws.
                    if (idx < 0 || idx >= 30) continue
                    val str = try { p.getString(textKeys[idx], "") ?: "" } catch (_: Exception) { "" }
                    // A stored time that is not a number throws and becomes 0, which drops the
                    // entry.
                    val tl = try { p.getString(timeKeys[idx], "")?.toLong() ?: 0L } catch (_: Exception) { 0L }
                    // Example: NM_HIS_MAP "3 x 7 40" reads slots 3 and 7. If both have text and a
                    // time, they become entries 0 and 1, and NORHISMAP is set to "0 1 ". The "x"
                    // and 40 entries are skipped.
                    if (str.isNotEmpty() && tl != 0L) {
                        builder.append(String.format(Locale.US, "%01d", ptr)).append(" ")
                        editor.putString(CalculatorUtils2.getHistoryKey(ptr), str).putString(CalculatorUtils2.getHistoryTimeKey(ptr), tl.toString())
                        ptr++
                    }
                }
                // This replaces any NORHISMAP value already stored rather than merging with it.
                editor.putString("NORHISMAP", builder.toString())
                // All 30 old text and time keys are removed, including slots that were skipped or
                // not listed.
                for (k in 0 until 30) editor.remove(textKeys[k])
                for (k in 0 until 30) editor.remove(timeKeys[k])

                editor.remove("NM_HIS_MAP")
                editor.apply()
            }
        }
    }

}
