/*
 * Runs one of three setup jobs as a no-argument function, chosen by kind, casting receiver and
 * source to the types that job needs. Kind 0 initializes a reader, kind 1 seeds time zones, and
 * any other kind seeds unit favorites by language.
 */
package app.calculator.ui

import android.content.Context
import app.calc.store.CalcDatabase
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import java.util.Locale
import java.util.TimeZone

class InitAction(
    val kind: Int,
    val receiver: Any?,
    val source: Any?
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // context is null for a detached fragment, and that null is passed straight to
                // initialize.
                val context = (source as CurrencyConverterFragment).context
                (receiver as Reader2).initialize(context)
            }
            1 -> {
                // The device's trimmed zone id comes first, so a device already in one of the two
                // fixed zones passes that id twice.
                arrayOf(
                    TimeZone.getDefault().id.trim(),
                    "America/New_York",
                    "Europe/London"
                ).let {
                    (receiver as CalcDatabase).let { db ->
                        for (tz in it) db.insertTimezone(tz)
                        // The prefKey preference is written only after all three zone inserts.
                        db.insertPreference((source as TimeZonePickerFragment).prefKey, "true")
                    }
                }
            }
            else -> {
                val ctx: Context? = (receiver as UnitConverterFragment).context
                val locale = if (ctx == null) Locale.getDefault() else SharedHelpers.getLocale(ctx, 0)
                val lang = (locale ?: Locale.getDefault()).language
                val database = source as CalcDatabase
                // Korean and Japanese each add one extra favorite pair before the shared pair.
                if (lang == "ko") database.insertUnitFavorite("UASQM", "UAPYN")
                else if (lang == "ja") database.insertUnitFavorite("UASQM", "UAJYU")
                database.insertUnitFavorite("ULCMT", "ULINC")
                database.insertPreference("FavoUnit_AddDef", "true")
            }
        }
    }
}
