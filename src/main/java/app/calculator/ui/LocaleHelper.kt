package app.calculator.ui

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Currency
import java.util.Locale

/** Rates fetched at [timestamp] (ms): units of each currency per US dollar. */
class RateSnapshot(@JvmField val timestamp: Long, @JvmField val rates: List<CurrencyData>)

/**
 * The currencies the converter knows, with their built-in rates (units per US dollar, as of the
 * built-in time 2025-01-21), the countries that use them, and the rate fetch.
 */
class LocaleHelper private constructor() {

    /** Built-in rates by currency code, as decimal strings. */
    val defaultRates: Lazy<Map<String, String>> = lazy {
        linkedMapOf(
            "USD" to "1", "EUR" to "0.9606", "JPY" to "155.57", "GBP" to "0.8110", "CHF" to "0.9085",
            "CAD" to "1.4365", "AUD" to "1.5935", "NZD" to "1.7650", "CNY" to "7.2800", "HKD" to "7.7850",
            "TWD" to "32.88", "KRW" to "1440.5", "SGD" to "1.3570", "THB" to "34.20", "VND" to "25350",
            "IDR" to "16365", "PHP" to "58.55", "MYR" to "4.4700", "INR" to "86.45", "BRL" to "6.0350",
            "MXN" to "20.55", "ARS" to "1045.0", "RUB" to "100.50", "ILS" to "3.5600", "TRY" to "35.62",
            "PEN" to "3.7400", "SAR" to "3.7530", "AED" to "3.6725", "SEK" to "11.03", "NOK" to "11.33",
            "DKK" to "7.1650", "PLN" to "4.0650", "CZK" to "24.18", "HUF" to "395.5", "ZAR" to "18.50",
            "EGP" to "50.30", "CLP" to "995.0", "COP" to "4320", "QAR" to "3.6400", "KWD" to "0.3085",
            "NGN" to "1550", "PKR" to "278.6", "BDT" to "121.5", "UAH" to "42.00", "RON" to "4.7800",
            "BGN" to "1.8790", "ISK" to "140.0", "MAD" to "10.02", "KES" to "129.2"
        )
    }

    /** The currency codes the converter offers. */
    fun currencyCodes(): Collection<String> = defaultRates.value.keys

    /** The two-letter codes of the countries whose currency the converter offers. */
    fun supportedCodes(): Collection<String> {
        val codes = HashSet<String>()
        for (country in Locale.getISOCountries()) {
            val currency = currencyOf(country)
            if (currency != null && defaultRates.value.containsKey(currency)) codes.add(country)
        }
        return codes
    }

    /** The currency code of a country (two-letter code), or null when it has none. */
    fun currencyOf(country: String): String? =
        try { Currency.getInstance(Locale("", country))?.currencyCode } catch (e: Exception) { null }

    /**
     * Asks the rate server ([serverUrl]) for the current rates. The answer is a JSON object
     * `{"timestamp": ms, "rates": {"CODE": "rate", ...}}`. Any failure throws or gives null; the
     * caller then keeps its rates.
     */
    fun fetchRates(key: String): RateSnapshot? {
        val url = URL(serverUrl.trimEnd('/') + "/rates?key=" + URLEncoder.encode(key, "UTF-8"))
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(body)
            val rates = json.getJSONObject("rates")
            val list = ArrayList<CurrencyData>()
            val names = rates.keys()
            while (names.hasNext()) {
                val code = names.next()
                val value = DecimalValue(rates.getString(code), DecimalValue.parseMode)
                if (value.isFinite()) list.add(CurrencyData(code, value))
            }
            return RateSnapshot(json.getLong("timestamp"), list)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        @JvmField val instance = LocaleHelper()

        /**
         * Where the rates are fetched: the system property "dlc.rate.server" (tests and runs point it
         * at the stand-in server of stubs/rate-server on this machine), else localhost:8765. Read at
         * each fetch, so a server started later (a test's, on a free port) is asked.
         */
        val serverUrl: String get() = System.getProperty("dlc.rate.server") ?: "http://localhost:8765"
    }
}

// The currency picker's name for it.
typealias RegionCodes = LocaleHelper
