package app.calculator.ui

import android.content.Context
import com.braleria.dlcalculator.R

/** The calculators' titles by code, from R.array.list_calculator ("CODE:Title" entries). */
object LocalizedStrings {
    @JvmStatic fun load(context: Context): Map<String, String> {
        val titles = HashMap<String, String>()
        for (entry in context.resources.getStringArray(R.array.list_calculator)) {
            val parts = entry.splitToArray(':', 2, true)
            titles[parts[0]] = parts[1]
        }
        return titles
    }
}
