/*
 * Shows the user's list of time zones and lets them add zones, open a per-row menu, and set a
 * reference date and time for the rows. Zone data comes from two sources: the built-in zoneTable,
 * which buildNameToCodeMap and getCodeForName turn into a zone-to-code lookup, and the timeZones
 * string resource, which buildCodeMaps splits into code-keyed city and extra maps. Loading runs on
 * background threads through ZoneUpdateTask, started with different kind numbers from
 * onViewCreated, onResume, loadZoneData and loadZonesIfNeeded. The fragment's fields hold the
 * state shared by those tasks, the adapters and the listeners. onViewCreated must run first: it
 * resets that state, binds mainAdapter to the zoneItems list, and waits for the initial load
 * before the rest of the UI is used.
 */
package app.calculator.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import prefs.PrefsHelper
import text.StringFormatter

class TimeZonePickerFragment : Fragment() {
    /**
     * Theme index parsed from the "dlc_theme" preference in onViewCreated; it is 0 when the
     * preference is absent or not a number. Every ThemeUtils colour and style call in this class
     * takes it.
     */
    @JvmField var themeId: Int = 0
    /**
     * Set in onAttach. Many methods below dereference it with !!, so they throw if they are called
     * before the fragment is attached.
     */
    @JvmField var context: Context? = null
    @JvmField var addButton: FloatingActionButton? = null
    @JvmField var zoneList: ListView? = null
    @JvmField var searchList: ListView? = null
    /**
     * Volatile, so a write from any thread is seen by the next read. loadZonesIfNeeded treats null
     * or empty as not yet loaded, and onViewCreated clears it for each new view.
     */
    @JvmField @Volatile var loadedZones: ArrayList<ZoneEntry>? = null
    /**
     * Adapter for the main zone list, built in mode 1 over the zoneItems list. refreshList calls
     * notifyDataSetChanged on it.
     */
    @JvmField var mainAdapter: ZoneListAdapter? = null
    /**
     * Adapter for the add dialog's search results, built in mode 0 over selectedItems each time
     * the add dialog opens.
     */
    @JvmField var pickerAdapter: ZoneListAdapter? = null
    /**
     * Working date and time of the reference-time dialog, with a 1-based month (January is 1).
     * showReferenceTimeDialog fills these fields, the picker panels are seeded from them, and
     * updateTimeViews renders them.
     */
    @JvmField var year: Int = 2000
    @JvmField var month: Int = 1
    @JvmField var day: Int = 1
    @JvmField var hour: Int = 0
    @JvmField var minute: Int = 0
    /**
     * Reference instant in epoch milliseconds, where 0 means no reference is set. When it is
     * nonzero, showReferenceTimeDialog starts from this instant, and showItemMenu clears it
     * instead of opening the menu.
     */
    @JvmField var pressStartTime: Long = 0
    /**
     * Epoch milliseconds of the last refreshList call; reset to 0 whenever the view is created.
     */
    @JvmField var lastRefreshTime: Long = 0
    /**
     * True between onResume and onPause.
     */
    @JvmField var resumed: Boolean = false
    /**
     * Both loadZonesIfNeeded and onViewCreated set this before starting the kind-7 ZoneUpdateTask,
     * and skip the start when it is already set. onViewCreated clears it just before its own
     * check.
     */
    @JvmField var loadStarted: Boolean = false
    @JvmField var searching: Boolean = false
    /**
     * Holds only the kind-2 task thread started in onResume. onPause interrupts it and onDestroy
     * joins it. The threads for the other task kinds are started without keeping a reference.
     */
    @JvmField var loaderThread: Thread? = null
    /**
     * Created on first use by getSelectedItems and used as the data list of pickerAdapter.
     */
    @JvmField var selectedItems: ArrayList<ZoneEntry>? = null
    /**
     * Reset to empty each time the add dialog opens.
     */
    @JvmField var searchText: String = ""
    /**
     * Input box of the add dialog, limited to a single line of at most 30 characters.
     */
    @JvmField var searchField: EditText? = null
    /**
     * Lines of R.array.timeZones, loaded lazily by getZoneNames. onViewCreated clears it so the
     * lines are reread from resources for each new view.
     */
    @JvmField var zoneNames: Array<String>? = null
    @JvmField var zoneNamesBackup: Array<String>? = null
    /**
     * Maps a zone id to its code, built from zoneTable; for example "America/Chicago" maps to
     * "021".
     */
    @JvmField var nameToCodeMap: HashMap<String, String>? = null
    /**
     * Both maps are keyed by the first ':' field of each timeZones resource line. The city map
     * holds the trimmed second field and the extra map the trimmed third.
     */
    @JvmField var codeToCityMap: HashMap<String, String>? = null
    @JvmField var codeToExtraMap: HashMap<String, String>? = null
    /**
     * The add dialog last shown by showAddZoneDialog.
     */
    @JvmField var pickerDialog: AlertDialogFragment? = null
    /**
     * Rows of the main list. mainAdapter shares this list instance, so changes made to it show up
     * after refreshList.
     */
    @JvmField var zoneItems: ArrayList<TimezoneRow>? = null
    @JvmField var favoriteItems: ArrayList<TimezoneRow>? = null

    // "code:zone" entries; zones starting with "RPC/" are city aliases resolved by normalizeZoneId
    @JvmField val zoneTable: Array<String> = arrayOf(
        "001:Africa/Abidjan",
        "002:Africa/Accra",
        "003:Africa/Addis_Ababa",
        "004:Africa/Algiers",
        "005:Africa/Asmara",
        "006:Africa/Bamako",
        "007:Africa/Bangui",
        "008:Africa/Banjul",
        "009:Africa/Bissau",
        "00A:Africa/Blantyre",
        "00B:Africa/Brazzaville",
        "00C:Africa/Bujumbura",
        "00D:Africa/Cairo",
        "00E:Africa/Casablanca",
        "00F:Africa/Ceuta",
        "00G:Africa/Conakry",
        "00H:Africa/Dakar",
        "00I:Africa/Dar_es_Salaam",
        "00J:Africa/Djibouti",
        "00K:Africa/Douala",
        "00L:Africa/Freetown",
        "00M:Africa/Gaborone",
        "00N:Africa/Harare",
        "00O:Africa/Johannesburg",
        "00P:Africa/Juba",
        "00Q:Africa/Kampala",
        "00R:Africa/Khartoum",
        "00S:Africa/Kigali",
        "00T:Africa/Kinshasa",
        "00U:Africa/Lagos",
        "00V:Africa/Libreville",
        "00W:Africa/Luanda",
        "00X:Africa/Lubumbashi",
        "00Y:Africa/Lusaka",
        "00Z:Africa/Malabo",
        "010:Africa/Maputo",
        "011:Africa/Maseru",
        "012:Africa/Mbabane",
        "013:Africa/Mogadishu",
        "014:Africa/Monrovia",
        "015:Africa/Nairobi",
        "016:Africa/Ndjamena",
        "017:Africa/Niamey",
        "018:Africa/Nouakchott",
        "019:Africa/Ouagadougou",
        "01A:Africa/Porto-Novo",
        "01B:Africa/Timbuktu",
        "01C:Africa/Tripoli",
        "01D:Africa/Tunis",
        "01E:Africa/Windhoek",
        "01F:America/Anchorage",
        "01G:America/Anguilla",
        "01H:America/Antigua",
        "01I:RPC/Brasilia",
        "01J:America/Argentina/Buenos_Aires",
        "01K:America/Argentina/Mendoza",
        "01L:America/Aruba",
        "01M:America/Asuncion",
        "01N:RPC/Atlanta",
        "01O:RPC/Rio_de_Janeiro",
        "01P:America/Barbados",
        "01Q:RPC/Newfoundland",
        "01R:America/Belize",
        "01S:RPC/Alaska",
        "01T:America/Bogota",
        "01U:America/Boise",
        "01V:RPC/Belfast",
        "01W:RPC/Ottawa",
        "01X:America/Cancun",
        "01Y:America/Caracas",
        "01Z:America/Cayenne",
        "020:America/Cayman",
        "021:America/Chicago",
        "022:America/Chihuahua",
        "023:America/Costa_Rica",
        "024:America/Cuiaba",
        "025:America/Curacao",
        "026:America/Dawson_Creek",
        "027:America/Denver",
        "028:America/Detroit",
        "029:America/Dominica",
        "02A:America/Edmonton",
        "02B:RPC/Calgary",
        "02C:America/El_Salvador",
        "02D:America/Fortaleza",
        "02E:RPC/Osaka",
        "02F:America/Godthab",
        "02G:America/Grand_Turk",
        "02H:America/Grenada",
        "02I:America/Guadeloupe",
        "02J:America/Guatemala",
        "02K:America/Guayaquil",
        "02L:America/Guyana",
        "02M:America/Halifax",
        "02N:America/Havana",
        "02O:America/Hermosillo",
        "02P:America/Indiana/Indianapolis",
        "02Q:RPC/El_Paso",
        "02R:RPC/Hawaii",
        "02S:RPC/Houston",
        "02T:RPC/Las_Vegas",
        "02U:RPC/Memphis",
        "02V:RPC/Miami",
        "02W:RPC/Milwaukee",
        "02X:America/Jamaica",
        "02Y:America/Kentucky/Louisville",
        "02Z:RPC/Dallas",
        "030:America/La_Paz",
        "031:America/Lima",
        "032:America/Los_Angeles",
        "033:RPC/Kingston",
        "034:America/Managua",
        "035:America/Manaus",
        "036:America/Marigot",
        "037:America/Martinique",
        "038:America/Mazatlan",
        "039:America/Metlakatla",
        "03A:America/Mexico_City",
        "03B:America/Miquelon",
        "03C:America/Monterrey",
        "03D:America/Montevideo",
        "03E:America/Montreal",
        "03F:America/Nassau",
        "03G:America/New_York",
        "03H:America/Noronha",
        "03I:RPC/Cleveland",
        "03J:RPC/Boston",
        "03K:RPC/Columbus",
        "03L:America/Panama",
        "03M:America/Paramaribo",
        "03N:America/Phoenix",
        "03O:America/Port-au-Prince",
        "03P:America/Port_of_Spain",
        "03Q:America/Puerto_Rico",
        "03R:America/Recife",
        "03S:America/Regina",
        "03T:America/Rio_Branco",
        "03U:America/Santiago",
        "03V:America/Santo_Domingo",
        "03W:America/Sao_Paulo",
        "03X:America/St_Barthelemy",
        "03Y:America/St_Johns",
        "03Z:America/St_Kitts",
        "040:America/St_Lucia",
        "041:America/St_Thomas",
        "042:America/Tegucigalpa",
        "043:America/Tijuana",
        "044:America/Toronto",
        "045:America/Vancouver",
        "046:America/Winnipeg",
        "047:Antarctica/South_Pole",
        "048:Arctic/Longyearbyen",
        "049:Asia/Aden",
        "04A:Asia/Almaty",
        "04B:Asia/Amman",
        "04C:Asia/Anadyr",
        "04D:Asia/Aqtau",
        "04E:Asia/Aqtobe",
        "04F:Asia/Ashgabat",
        "04G:Asia/Baghdad",
        "04H:Asia/Bahrain",
        "04I:Asia/Baku",
        "04J:Asia/Bangkok",
        "04K:Asia/Beirut",
        "04L:Asia/Bishkek",
        "04M:Asia/Brunei",
        "04N:Asia/Choibalsan",
        "04O:Asia/Chongqing",
        "04P:Asia/Colombo",
        "04Q:Asia/Damascus",
        "04R:Asia/Dhaka",
        "04S:Asia/Dili",
        "04T:Asia/Dubai",
        "04U:Asia/Dushanbe",
        "04V:RPC/Austin",
        "04W:Asia/Harbin",
        "04X:RPC/Baltimore",
        "04Y:Asia/Ho_Chi_Minh",
        "04Z:Asia/Hong_Kong",
        "050:Asia/Hovd",
        "051:Asia/Irkutsk",
        "052:Asia/Jakarta",
        "053:Asia/Jayapura",
        "054:Asia/Jerusalem",
        "055:Asia/Kabul",
        "056:Asia/Kamchatka",
        "057:Asia/Karachi",
        "058:RPC/Kashgar",
        "059:Asia/Kathmandu",
        "05A:Asia/Kolkata",
        "05B:Asia/Krasnoyarsk",
        "05C:Asia/Kuala_Lumpur",
        "05D:Asia/Kuching",
        "05E:Asia/Kuwait",
        "05F:Asia/Macau",
        "05G:Asia/Magadan",
        "05H:Asia/Makassar",
        "05I:Asia/Manila",
        "05J:Asia/Muscat",
        "05K:Asia/Nicosia",
        "05L:Asia/Novokuznetsk",
        "05M:Asia/Novosibirsk",
        "05N:Asia/Omsk",
        "05O:Asia/Phnom_Penh",
        "05P:Asia/Pyongyang",
        "05Q:Asia/Qatar",
        "05R:Asia/Rangoon",
        "05S:Asia/Riyadh",
        "05T:Asia/Sakhalin",
        "05U:Asia/Samarkand",
        "05V:Asia/Seoul",
        "05W:Asia/Shanghai",
        "05X:Asia/Singapore",
        "05Y:Asia/Taipei",
        "05Z:Asia/Tashkent",
        "060:Asia/Tbilisi",
        "061:Asia/Tehran",
        "062:Asia/Tel_Aviv",
        "063:Asia/Thimphu",
        "064:Asia/Tokyo",
        "065:Asia/Ulaanbaatar",
        "066:RPC/Urumqi",
        "067:Asia/Vientiane",
        "068:Asia/Vladivostok",
        "069:Asia/Yakutsk",
        "06A:Asia/Yekaterinburg",
        "06B:Asia/Yerevan",
        "06C:Atlantic/Azores",
        "06D:Atlantic/Bermuda",
        "06E:Atlantic/Canary",
        "06F:Atlantic/Cape_Verde",
        "06G:Atlantic/Reykjavik",
        "06H:Atlantic/South_Georgia",
        "06I:Atlantic/Stanley",
        "06J:Australia/Adelaide",
        "06K:Australia/Brisbane",
        "06L:Australia/Canberra",
        "06M:Australia/Darwin",
        "06N:Australia/Eucla",
        "06O:Australia/Hobart",
        "06P:Australia/Lord_Howe",
        "06Q:Australia/Melbourne",
        "06R:Australia/Perth",
        "06S:Australia/Queensland",
        "06T:Australia/Sydney",
        "06U:Australia/Victoria",
        "06V:Europe/Amsterdam",
        "06W:Europe/Andorra",
        "06X:Europe/Athens",
        "06Y:Europe/Belgrade",
        "06Z:Europe/Berlin",
        "070:Europe/Bratislava",
        "071:Europe/Brussels",
        "072:Europe/Bucharest",
        "073:Europe/Budapest",
        "074:Europe/Chisinau",
        "075:Europe/Copenhagen",
        "076:Europe/Dublin",
        "077:Europe/Gibraltar",
        "078:Europe/Helsinki",
        "079:Europe/Isle_of_Man",
        "07A:Europe/Istanbul",
        "07B:Europe/Kaliningrad",
        "07C:Europe/Kiev",
        "07D:Europe/Lisbon",
        "07E:Europe/Ljubljana",
        "07F:Europe/London",
        "07G:Europe/Luxembourg",
        "07H:Europe/Madrid",
        "07I:Europe/Malta",
        "07J:Europe/Minsk",
        "07K:Europe/Monaco",
        "07L:Europe/Moscow",
        "07M:Europe/Oslo",
        "07N:Europe/Paris",
        "07O:Europe/Podgorica",
        "07P:Europe/Prague",
        "07Q:Europe/Riga",
        "07R:Europe/Rome",
        "07S:Europe/Samara",
        "07T:Europe/San_Marino",
        "07U:Europe/Sarajevo",
        "07V:Asia/Srednekolymsk",
        "07W:Europe/Skopje",
        "07X:Europe/Sofia",
        "07Y:Europe/Stockholm",
        "07Z:Europe/Tallinn",
        "080:Europe/Tirane",
        "081:Europe/Uzhgorod",
        "082:Europe/Vaduz",
        "083:Europe/Vatican",
        "084:Europe/Vienna",
        "085:Europe/Vilnius",
        "086:Europe/Volgograd",
        "087:Europe/Warsaw",
        "088:Europe/Zagreb",
        "089:RPC/Kharkiv",
        "08A:Europe/Zurich",
        "08B:Indian/Antananarivo",
        "08C:Indian/Comoro",
        "08D:Indian/Mahe",
        "08E:Indian/Maldives",
        "08F:Indian/Mauritius",
        "08G:Indian/Mayotte",
        "08H:Indian/Reunion",
        "08I:Pacific/Apia",
        "08J:Pacific/Auckland",
        "08K:Pacific/Easter",
        "08L:Pacific/Fiji",
        "08M:Pacific/Galapagos",
        "08N:Pacific/Guadalcanal",
        "08O:Pacific/Guam",
        "08P:Pacific/Honolulu",
        "08Q:Pacific/Kiritimati",
        "08R:Pacific/Noumea",
        "08S:Pacific/Pago_Pago",
        "08T:Pacific/Palau",
        "08U:Pacific/Saipan",
        "08V:Pacific/Tahiti",
        "08W:Pacific/Tarawa",
        "08X:Pacific/Tongatapu",
        "08Y:RPC/Philadelphia",
        "08Z:RPC/Portland",
        "090:RPC/San_Antonio",
        "091:RPC/San_Diego",
        "092:RPC/San_Francisco",
        "093:RPC/San_Jose",
        "094:RPC/Seattle",
        "095:RPC/Washington_Dc",
        "096:RPC/Busan",
        "097:RPC/Incheon",
        "098:RPC/Beijing",
        "099:RPC/Guangzhou",
        "09A:RPC/Haikou",
        "09B:RPC/Shenzhen",
        "09C:RPC/Tianjin",
        "09D:RPC/Chengdu",
        "09E:RPC/Bangalore",
        "09F:RPC/Chennai",
        "09G:RPC/Hyderabad",
        "09H:RPC/Mumbai",
        "09I:RPC/New_Delhi",
        "09J:RPC/Pune",
        "09K:RPC/Ha_Noi",
        "09L:RPC/Ankara",
        "09M:RPC/Ambon",
        "09N:RPC/Denpasar",
        "09O:RPC/Abu_Dhabi",
        "09P:RPC/Bologna",
        "09Q:RPC/Florence",
        "09R:RPC/Genoa",
        "09S:RPC/Milan",
        "09T:RPC/Naples",
        "09U:RPC/Palermo",
        "09V:RPC/Turin",
        "09W:RPC/Wellington",
        "09X:RPC/Hamburg",
        "09Y:RPC/Munich",
        "09Z:RPC/Barcelona",
        "0A0:RPC/Bern",
        "0A1:RPC/Geneva",
        "0A2:RPC/Chelyabinsk",
        "0A3:RPC/Chita",
        "0A4:RPC/Izhevsk",
        "0A5:RPC/Khabarovsk",
        "0A6:RPC/Perm",
        "0A7:RPC/St_Petersburg",
        "0A8:RPC/Ufa",
        "0A9:RPC/Cape_Town",
        "0AA:RPC/Islamabad",
        "0AB:RPC/Jeddah",
        "0AC:RPC/Mecca",
        "0AD:RPC/Astana",
        "0AE:RPC/Cardiff",
        "0AF:RPC/Cork",
        "0AG:RPC/Edinburgh",
        "0AH:RPC/Quito",
        "0AI:RPC/Rabat",
        "0AJ:RPC/Sanaa",
        "0AK:RPC/Yamoussoukro",
        "0AL:RPC/Yaounde",
        "0AM:RPC/Jeju",
        "0AN:RPC/Sapporo",
        "0AO:RPC/Nagoya"
    )
    /**
     * Base label for the offset formats below; each placeholder token is later swapped out by
     * String.replace in formatUtcOffset.
     */
    @JvmField val gmtLabel: String = "GMT"
    @JvmField val gmtTimeLabel: String = StringFormatter.concat(gmtLabel, " Time")
    @JvmField val signPlaceholder: String = "[sign]"
    @JvmField val timePlaceholder: String = "[time]"
    @JvmField val minutePlaceholder: String = "[minute]"
    /**
     * SimpleDateFormat patterns: "EEE" gives the short weekday name and "EEEE" the full one.
     * updateTimeViews passes the full pattern to ThemeUtils.formatDate.
     */
    @JvmField val shortDayFormat: String = "EEE"
    @JvmField val longDayFormat: String = "EEEE"
    /**
     * Holds "GMT[sign][time]", the template for whole-hour offsets.
     */
    @JvmField val gmtPrefixFormat: String = StringFormatter.concat(
        gmtLabel,
        signPlaceholder,
        timePlaceholder
    )
    /**
     * Holds "GMT[sign][time]:[minute]", the template for offsets that have leftover minutes.
     */
    @JvmField val offsetFormat: String = StringBuilder()
        .append(gmtLabel)
        .append(signPlaceholder)
        .append(timePlaceholder)
        .append(":")
        .append(minutePlaceholder)
        .toString()
    @JvmField val prefKey: String = "TimeZone_AddDef"

    // Builds "GMT+h" for whole hours, "GMT+h:m" otherwise
    fun formatUtcOffset(offsetMinutes: Int): String {
        var result: String
        val amount: Int
        // Kotlin's % keeps the dividend's sign, so negative offsets still branch correctly. For
        // -330, -330 % 60 is -30, giving "GMT−5:30"; for 480, 480 % 60 is 0, giving "GMT+8". The
        // negative sign is the Unicode minus U+2212, not an ASCII hyphen.
        if (offsetMinutes % 60 != 0) {
            result = offsetFormat
                .replace(signPlaceholder, if (offsetMinutes >= 0) "+" else "−")
                .replace(timePlaceholder, (Math.abs(offsetMinutes) / 60).toString())
            amount = Math.abs(offsetMinutes) % 60
            result = result.replace(minutePlaceholder, amount.toString())
        } else {
            result = gmtPrefixFormat
                .replace(signPlaceholder, if (offsetMinutes >= 0) "+" else "−")
            // An offset of 0 counts as non-negative, so it yields "GMT+0".
            amount = Math.abs(offsetMinutes) / 60
            result = result.replace(timePlaceholder, amount.toString())
        }
        return result
    }

    /**
     * Returns the zoneTable code for a zone id; for example "Africa/Cairo" gives "00D". It first
     * makes sure nameToCodeMap is filled and looks the id up there. Only when that lookup yields
     * nothing does it scan zoneTable entry by entry, caching any match. With no match at all it
     * returns the lookup's empty default.
     */
    fun getCodeForName(displayName: String): String {
        if (nameToCodeMap == null) {
            nameToCodeMap = HashMap()
            nameToCodeMap!!.clear()
        }

        val names = nameToCodeMap!!

        // buildNameToCodeMap fills this same map object, because it creates a new map only when
        // the field is null.
        if (names.size == 0) {
            buildNameToCodeMap()
        }

        var code = names.get(displayName) ?: ""

        // The looked-up code is returned directly when SharedHelpers.trimmedLength reports a
        // nonzero length for it.
        if (SharedHelpers.trimmedLength(code) != 0) {
            return code
        }

        // In this fallback scan, the zone part is compared after trimming. The map is then keyed
        // by the untrimmed part, while the trimmed code is what gets returned.
        for (entry in zoneTable) {
            val parts = CalculatorUtils.splitToArray(entry, ':', 2, false)

            if (parts[1].trim() == displayName) {
                code = parts[0].trim()
                names.put(parts[1], code)
                return code
            }
        }

        return code
    }

    /**
     * Creates the list on first use; every later call returns the same instance.
     */
    fun getSelectedItems(): ArrayList<ZoneEntry> {
        if (selectedItems == null) {
            selectedItems = ArrayList()
            selectedItems!!.clear()
        }

        return selectedItems!!
    }

    /**
     * Fills nameToCodeMap from zoneTable only when the map is empty, so repeated calls do no work.
     * Within one fill, a later entry with the same zone would replace an earlier one, following
     * normal HashMap put behaviour.
     */
    fun buildNameToCodeMap() {
        if (nameToCodeMap == null) {
            nameToCodeMap = HashMap()
            nameToCodeMap!!.clear()
        }

        val map = nameToCodeMap!!

        if (map.size == 0) {
            map.clear()

            for (entry in zoneTable) {
                val parts = CalculatorUtils.splitToArray(entry, ':', 2, false)
                map.put(parts[1], parts[0])
            }
        }
    }

    /**
     * Builds the code-to-city and code-to-extra maps from the timeZones resource lines. It needs
     * an attached context, because getZoneNames()!! throws when the array cannot be read. Each
     * line must split into at least three ':' parts, or the index lookup throws.
     */
    fun buildCodeMaps() {
        if (codeToCityMap == null) {
            codeToCityMap = HashMap()
            codeToCityMap!!.clear()
        }

        if (codeToExtraMap == null) {
            codeToExtraMap = HashMap()
            codeToExtraMap!!.clear()
        }

        // Both maps are cleared and rebuilt together when either one is empty, so they always come
        // from the same pass over the resource.
        if (codeToCityMap!!.size == 0 || codeToExtraMap!!.size == 0) {
            val city = codeToCityMap!!
            val extra = codeToExtraMap!!
            city.clear()
            extra.clear()

            for (raw in getZoneNames()!!) {
                val parts = CalculatorUtils.splitToArray(raw, ':', 4, false)
                city.put(parts[0], parts[1].trim())
                extra.put(parts[0], parts[2].trim())
            }
        }
    }

    /**
     * When zones are already loaded, starts a kind-1 ZoneUpdateTask and returns true. Otherwise it
     * starts the kind-7 task only if no load has been started yet, and returns false.
     * showAddZoneDialog returns early on false, so the add dialog appears only on a call made
     * after loading has filled loadedZones.
     */
    fun loadZonesIfNeeded(): Boolean {
        val zones = loadedZones

        if (zones != null && zones.size != 0) {
            Thread(ZoneUpdateTask(this, 1)).start()

            return true
        } else {
            if (!loadStarted) {
                loadStarted = true
                Thread(ZoneUpdateTask(this, 7)).start()
            }

            return false
        }
    }

    /**
     * Redraws the main list from zoneItems and stamps lastRefreshTime with the current epoch
     * milliseconds.
     */
    fun refreshList() {
        mainAdapter?.notifyDataSetChanged()
        lastRefreshTime = Calendar.getInstance().timeInMillis
    }

    /**
     * Offers DELETE and REORDER for the row at position, which must be a valid index into
     * getZoneItems(). The dialog title is that row's displayName, and ItemMenuListener receives
     * the position to act on.
     */
    fun showItemMenu(position: Int) {
        val menuConfig = PickerDialogHelper.createPickerConfig(context!!)
        val itemType = MenuItemType.ITEM
        menuConfig.addItemWithResource("DELETE", itemType, R.drawable.ic_delete, R.string.delete_txt)
        menuConfig.addItemWithResource("REORDER", itemType, R.drawable.ic_reorder, R.string.reorder_txt)

        // A pending press is reset and the list redrawn instead of opening the menu
        if (pressStartTime != 0L) {
            pressStartTime = 0L
            refreshList()
            return
        }

        val dialog = PickerDialogHelper.createBasicDialog(context!!)
        dialog.setTitle(getZoneItems()[position].displayName)
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        menuConfig.show(dialog, ItemMenuListener(this, position, 0))
    }

    /**
     * Builds the search view and binds pickerAdapter to selectedItems. It then shows the
     * full-screen add dialog only if loadZonesIfNeeded reports the zones are ready; otherwise
     * everything built here is dropped.
     */
    fun showAddZoneDialog() {
        // Inflated against the fragment view's parent so layout params resolve, but not attached
        // to it. requireView() throws if the fragment currently has no view.
        val layout = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_text_search_with_system_icon, requireView().parent as ViewGroup?, false) as LinearLayout
        val searchBar = layout.findViewById<LinearLayout>(R.id.dialogRootLayout)!!
        val clearButton = layout.findViewById<ImageButton>(R.id.searchButton)!!
        // Masking with 0x7fffffff clears the top bit of the alpha byte. An opaque text colour with
        // alpha 0xFF therefore becomes alpha 0x7F, roughly half transparent, before it is
        // multiplied onto the icon.
        clearButton.setColorFilter(
            ThemeUtils.getTextColorForTheme(themeId, true) and 0x7fffffff,
            PorterDuff.Mode.MULTIPLY
        )
        clearButton.setImageResource(R.drawable.ic_close)
        val padding = context!!.resources.getDimensionPixelSize(R.dimen.search_list_padding)
        selectedItems = getSelectedItems()
        searchText = ""
        ThemeUtils.applyViewStyle(context, searchBar, themeId, 0, 0, 0, 0, false)

        searchField = layout.findViewById(R.id.dialogInputBox)
        // 6 is EditorInfo.IME_ACTION_DONE, so the keyboard offers a Done action.
        searchField?.imeOptions = 6
        searchField?.setText("")
        searchField?.setHintTextColor(ThemeUtils.getTextColorForTheme(themeId, false))
        searchField?.setTextColor(ThemeUtils.getTextColorForTheme(themeId, true))
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        searchField?.filters = filters
        searchField?.setSingleLine(true)
        // The watcher is given the clear button along with the fragment. The clear button is
        // handled by ZoneClickListener kind 1, and the add button by kind 0.
        searchField?.addTextChangedListener(SearchWatcher(this, clearButton))

        clearButton.setOnClickListener(ZoneClickListener(this, 1))
        clearButton.setBackgroundColor(0)

        pickerAdapter = ZoneListAdapter(this, context, getSelectedItems(), 0)
        searchList = layout.findViewById(R.id.searchResults)
        ThemeUtils.applyViewStyle(context, searchList, themeId, padding, padding, padding, padding, false)
        searchList?.divider = ColorDrawable(ThemeUtils.getDividerColor(themeId))
        searchList?.dividerHeight = 1
        searchList?.adapter = pickerAdapter

        // The search view is fully configured before this check, so a call made while zones are
        // still loading does the setup work but shows nothing.
        if (!loadZonesIfNeeded()) {
            return
        }

        val dialog = PickerDialogHelper.createFullDialog(context!!)
        dialog.width = -1
        dialog.height = -1
        pickerDialog = dialog
        dialog.setDismissOptions(true, false)
        pickerDialog?.let {
            it.setTitleRes(R.string.add)
            it.setCustomView(layout)
            it.setNeutralButtonRes(android.R.string.cancel, DialogButtonListener(this, 1))
            // The context must be a DLCalculatorActivity; with any other host this cast throws.
            it.showIn((context as DLCalculatorActivity).supportFragmentManager)
        }
    }

    /**
     * The reference time: a date and a time in the tapped row's zone (at first the time shown).
     * OK makes every row show that instant (DispatchRunnable2 kind 10); a time in the current
     * minute returns to live time.
     */
    fun showReferenceTimeDialog(position: Int) {
        // Returns without doing anything when the context field has not been set.
        val ctx = context ?: return
        val row = getZoneItems()[position]
        // Alias ids are resolved first. TimeZone.getTimeZone falls back to GMT for any id it does
        // not recognise.
        val zone = java.util.TimeZone.getTimeZone(normalizeZoneId(row.zoneId))
        val cal = Calendar.getInstance(zone)
        // A nonzero pressStartTime reopens the dialog at the chosen reference instant, seen in the
        // row's zone, instead of at the current time.
        if (pressStartTime != 0L) cal.timeInMillis = pressStartTime
        year = cal[Calendar.YEAR]
        // Calendar.MONTH is 0-based, so March is read as 2 and stored as 3.
        month = cal[Calendar.MONTH] + 1
        day = cal[Calendar.DAY_OF_MONTH]
        hour = cal[Calendar.HOUR_OF_DAY]
        minute = cal[Calendar.MINUTE]
        searching = false

        val padding = ctx.resources.getDimensionPixelSize(R.dimen.editbox_padding)
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPaddingRelative(padding, padding, padding, padding)
        val dateText = com.braleria.dlcalculator.CSVAutoSizeTextView(ctx, null)
        val timeText = com.braleria.dlcalculator.CSVAutoSizeTextView(ctx, null)
        // index + 1 makes the date view open picker kind 1 and the time view picker kind 2. Each
        // panel is seeded from the shared year through minute fields, and the CalcDatabase(21, …)
        // result listener is given both text views.
        for ((index, view) in arrayOf(dateText, timeText).withIndex()) {
            view.setTextColor(ThemeUtils.getTextColorForTheme(themeId, true))
            ThemeUtils.applyViewStyle(ctx, view, themeId, padding, padding, padding, padding, true)
            view.setOnClickListener {
                val panel = PickerDialogHelper.buildPickerView(ctx, index + 1)
                panel.setDate(year, month, day)
                panel.hour = hour
                panel.minute = minute
                panel.resultListener = app.calc.store.CalcDatabase(21, this, dateText, timeText)
                panel.show((ctx as DLCalculatorActivity).supportFragmentManager)
            }
            layout.addView(view)
        }
        // Renders the starting values before the dialog is shown.
        updateTimeViews(dateText, timeText)

        val dialog = PickerDialogHelper.createDialogBuilder(ctx)
        dialog.setDismissOptions(true, false)
        dialog.setTitle(row.displayName)
        dialog.setCustomView(layout)
        // The OK handler, CallbackDispatcher kind 20, is given the row's zone together with the
        // fragment.
        dialog.setPositiveButtonRes(android.R.string.ok, CallbackDispatcher(20, zone, this))
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        dialog.showIn((ctx as DLCalculatorActivity).supportFragmentManager)
    }

    /**
     * Writes the stored date with the full weekday pattern and the stored time in the locale's
     * short style; for example 15:05 shows as "3:05 PM" in US English. The locale comes from
     * SharedHelpers.getLocale when a context is set, and falls back to the default locale when
     * there is no context or that call returns null.
     */
    fun updateTimeViews(dateText: TextView, timeText: TextView) {
        dateText.text = ThemeUtils.formatDate(
            context,
            year,
            month,
            day,
            true,
            longDayFormat
        )

        val ctx = context
        // Only the hour and minute are set, on a calendar for today in the device zone. DateFormat
        // prints in that same zone, so the shown time matches the stored fields.
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = minute
        val locale = if (ctx == null) Locale.getDefault() else SharedHelpers.getLocale(ctx, 0)
        val timeFmt =
            DateFormat.getTimeInstance(DateFormat.SHORT, locale ?: Locale.getDefault())
        timeText.text = timeFmt.format(Date(cal.timeInMillis))
    }

    /**
     * Keeps its own reference to the host context for the methods above.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        context = ctx
    }

    /**
     * onAttach has run by this point in the lifecycle, so the context is normally set and the
     * "user_open_calc_tmz" analytics event is logged on each creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_tmz", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_timezone_picker, container, false)
    }

    /**
     * Blocks the calling main thread until the kind-2 loader ends. onPause has already interrupted
     * it, and an interrupt of this wait is swallowed.
     */
    override fun onDestroy() {
        if (loaderThread != null) {
            try {
                loaderThread!!.join()
            } catch (ignored: InterruptedException) {
            }
        }

        super.onDestroy()
    }

    /**
     * Clears resumed and interrupts a running kind-2 loader. The thread reference is kept, so
     * onDestroy can still join it.
     */
    override fun onPause() {
        resumed = false

        if (loaderThread != null && loaderThread!!.isAlive) {
            loaderThread!!.interrupt()
        }

        super.onPause()
    }

    /**
     * Each resume interrupts any earlier loader that is still alive, then starts a fresh kind-2
     * ZoneUpdateTask and stores it in loaderThread.
     */
    override fun onResume() {
        super.onResume()
        resumed = true

        if (loaderThread != null && loaderThread!!.isAlive) {
            loaderThread!!.interrupt()
        }

        loaderThread = Thread(ZoneUpdateTask(this, 2))
        loaderThread!!.start()
    }

    /**
     * Order matters here: theme and action-bar setup come first, then the state reset, then the
     * list and adapter. Only after that come the blocking loadZoneData and the kind-7 start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PrefsHelper.getPrefs(context!!.applicationContext)

        // A missing or unreadable preference becomes "", which fails parseInt and yields theme 0;
        // a value of "3" yields theme 3.
        themeId = try {
            Integer.parseInt(
                try {
                    PrefsHelper.getPrefs(context!!.applicationContext)?.getString("dlc_theme", "") ?: ""
                } catch (ignored: Exception) {
                    ""
                }
            )
        } catch (ignored: Exception) {
            0
        }

        // The host context must be an AppCompatActivity, or this cast throws.
        val actionBar = (context as AppCompatActivity).supportActionBar

        if (actionBar != null) {
            actionBar.setTitle(PickerDialogHelper.getPrefString(context, "TMZ"))
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setHomeButtonEnabled(false)
        }

        val hostActivity = activity
        if (hostActivity != null) {
            // When a fragment tagged "MenuFragment" exists and has a drawer, the drawer is
            // unlocked (0 is DrawerLayout.LOCK_MODE_UNLOCKED) and its toggle indicator is shown.
            // drawerToggle must be non-null in that case, or the !! throws.
            val fragment =
                hostActivity.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment

            if (fragment != null) {
                val drawer = fragment.drawerLayout
                if (drawer != null) {
                    drawer.setDrawerLockMode(0)
                    fragment.drawerToggle!!.setIndicatorEnabled(true)
                    fragment.drawerToggle!!.syncState()
                }
            }
        }

        // Bound to viewLifecycleOwner, so the menu provider is removed when this view is
        // destroyed.
        activity?.addMenuProvider(FragmentMenuProvider(this, 17), viewLifecycleOwner)

        // The fragment instance can outlive its view, so cached names, loaded zones, timing fields
        // and load flags are cleared for the new view. The name and code maps are kept, and the
        // build methods skip them while they are non-empty.
        zoneNames = null
        zoneNamesBackup = null
        loadedZones = null
        mainAdapter = null
        pressStartTime = 0
        lastRefreshTime = 0
        resumed = false
        loadStarted = false

        view.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)!!.setBackgroundColor(
            ThemeUtils.getHighlightColor(themeId)
        )

        // The add button is tinted with the theme's main and white colours and opens the add
        // dialog through ZoneClickListener kind 0.
        addButton = view.findViewById<FloatingActionButton>(R.id.floatingActionButton)
        addButton!!.backgroundTintList =
            ColorStateList.valueOf(ThemeUtils.getMainColor(themeId))
        addButton!!.imageTintList =
            ColorStateList.valueOf(ThemeUtils.getWhiteColor(themeId))
        addButton!!.setOnClickListener(ZoneClickListener(this, 0))

        zoneList = view.findViewById<ListView>(R.id.timeZoneListView)
        PickerDialogHelper.addBottomPadding(context, zoneList, 6)

        // mainAdapter and the zoneItems field share this one list instance.
        zoneItems = getZoneItems()
        mainAdapter = ZoneListAdapter(this, context, zoneItems, 1)
        zoneList!!.adapter = mainAdapter
        // Runs on the main thread and waits for the kind-6 task, so the UI stays blocked until
        // that task completes.
        loadZoneData()

        // loadStarted was cleared above, so in the usual case this starts the kind-7 task once for
        // this view.
        if (!loadStarted) {
            loadStarted = true
            Thread(ZoneUpdateTask(this, 7)).start()
        }
    }

    /**
     * Creates the list on first use; every later call returns the same instance.
     */
    fun getZoneItems(): ArrayList<TimezoneRow> {
        if (zoneItems == null) {
            zoneItems = ArrayList()
            zoneItems!!.clear()
        }

        return zoneItems!!
    }

    /**
     * Returns null while no context is set. The field stays null in that case, so a later call
     * tries the resource again.
     */
    fun getZoneNames(): Array<String>? {
        if (zoneNames == null) {
            zoneNames = context?.resources?.getStringArray(R.array.timeZones)
        }

        return zoneNames
    }

    /**
     * Builds both sets of maps synchronously, then runs the kind-6 ZoneUpdateTask on its own
     * thread and joins it. If the waiting thread is interrupted, the wait ends early and no error
     * is raised.
     */
    fun loadZoneData() {
        buildNameToCodeMap()
        buildCodeMaps()

        // Runs the initial load and waits for it to finish
        val loader = Thread(ZoneUpdateTask(this, 6))
        loader.start()

        try {
            loader.join()
        } catch (ex: InterruptedException) {
        }
    }

    companion object {
        // Resolves the app's "RPC/" city aliases to real time zone ids
        @JvmStatic
        fun normalizeZoneId(zoneId: String): String {
            val canonicalId: String
            // For example, "RPC/Munich" becomes "Europe/Berlin" and "RPC/Ottawa" becomes
            // "America/Montreal". Any id not listed here, such as "Europe/Paris", is returned
            // unchanged.
            when (zoneId) {
                "RPC/Memphis" -> canonicalId = "America/Chicago"
                "RPC/Houston" -> canonicalId = "America/Chicago"
                "RPC/Islamabad" -> canonicalId = "Asia/Karachi"
                "RPC/Philadelphia" -> canonicalId = "America/New_York"
                "RPC/Wellington" -> canonicalId = "Pacific/Auckland"
                "RPC/Edinburgh" -> canonicalId = "Europe/London"
                "RPC/Cape_Town" -> canonicalId = "Africa/Johannesburg"
                "RPC/San_Jose" -> canonicalId = "America/Los_Angeles"
                "RPC/Florence" -> canonicalId = "Europe/Rome"
                "RPC/Bangalore" -> canonicalId = "Asia/Kolkata"
                "RPC/Yamoussoukro" -> canonicalId = "Africa/Abidjan"
                "RPC/Sapporo" -> canonicalId = "Asia/Tokyo"
                "RPC/Incheon" -> canonicalId = "Asia/Seoul"
                "RPC/Seattle" -> canonicalId = "America/Los_Angeles"
                "RPC/Hyderabad" -> canonicalId = "Asia/Kolkata"
                "RPC/San_Francisco" -> canonicalId = "America/Los_Angeles"
                "RPC/Izhevsk" -> canonicalId = "Europe/Samara"
                "RPC/Abu_Dhabi" -> canonicalId = "Asia/Dubai"
                "RPC/Rio_de_Janeiro" -> canonicalId = "America/Sao_Paulo"
                "RPC/El_Paso" -> canonicalId = "America/Denver"
                "RPC/Newfoundland" -> canonicalId = "America/St_Johns"
                "RPC/Cleveland" -> canonicalId = "America/New_York"
                "RPC/Alaska" -> canonicalId = "America/Anchorage"
                "RPC/Ankara" -> canonicalId = "Europe/Istanbul"
                "RPC/Astana" -> canonicalId = "Asia/Almaty"
                "RPC/Austin" -> canonicalId = "America/Chicago"
                "RPC/Washington_Dc" -> canonicalId = "America/New_York"
                "RPC/St_Petersburg" -> canonicalId = "Europe/Moscow"
                "RPC/Boston" -> canonicalId = "America/New_York"
                "RPC/Milwaukee" -> canonicalId = "America/Chicago"
                "RPC/Dallas" -> canonicalId = "America/Chicago"
                "RPC/Yaounde" -> canonicalId = "Africa/Douala"
                "RPC/Geneva" -> canonicalId = "Europe/Zurich"
                "RPC/Ha_Noi" -> canonicalId = "Asia/Ho_Chi_Minh"
                "RPC/Haikou" -> canonicalId = "Asia/Shanghai"
                "RPC/Hawaii" -> canonicalId = "Pacific/Honolulu"
                "RPC/Tianjin" -> canonicalId = "Asia/Shanghai"
                "RPC/Jeddah" -> canonicalId = "Asia/Riyadh"
                "RPC/Shenzhen" -> canonicalId = "Asia/Shanghai"
                "RPC/Guangzhou" -> canonicalId = "Asia/Shanghai"
                "RPC/New_Delhi" -> canonicalId = "Asia/Kolkata"
                "RPC/Columbus" -> canonicalId = "America/New_York"
                "RPC/Mumbai" -> canonicalId = "Asia/Kolkata"
                "RPC/Munich" -> canonicalId = "Europe/Berlin"
                "RPC/Nagoya" -> canonicalId = "Asia/Tokyo"
                "RPC/Naples" -> canonicalId = "Europe/Rome"
                "RPC/Ottawa" -> canonicalId = "America/Montreal"
                "RPC/Kingston" -> canonicalId = "America/Montreal"
                "RPC/Urumqi" -> canonicalId = "Asia/Shanghai"
                "RPC/Kashgar" -> canonicalId = "Asia/Shanghai"
                "RPC/Palermo" -> canonicalId = "Europe/Rome"
                "RPC/Kharkiv" -> canonicalId = "Europe/Kiev"
                "RPC/Ambon" -> canonicalId = "Asia/Jayapura"
                "RPC/Busan" -> canonicalId = "Asia/Seoul"
                "RPC/Chita" -> canonicalId = "Asia/Chita"
                "RPC/Genoa" -> canonicalId = "Europe/Rome"
                "RPC/Mecca" -> canonicalId = "Asia/Riyadh"
                "RPC/Miami" -> canonicalId = "America/New_York"
                "RPC/Milan" -> canonicalId = "Europe/Rome"
                "RPC/Osaka" -> canonicalId = "Asia/Tokyo"
                "RPC/Quito" -> canonicalId = "America/Guayaquil"
                "RPC/Rabat" -> canonicalId = "Africa/Casablanca"
                "RPC/Sanaa" -> canonicalId = "Asia/Aden"
                "RPC/Turin" -> canonicalId = "Europe/Rome"
                "RPC/Atlanta" -> canonicalId = "America/New_York"
                "RPC/Brasilia" -> canonicalId = "America/Sao_Paulo"
                "RPC/Beijing" -> canonicalId = "Asia/Shanghai"
                "RPC/Belfast" -> canonicalId = "Europe/London"
                "RPC/Bern" -> canonicalId = "Europe/Zurich"
                "RPC/Cork" -> canonicalId = "Europe/Dublin"
                "RPC/Jeju" -> canonicalId = "Asia/Seoul"
                "RPC/Perm" -> canonicalId = "Asia/Yekaterinburg"
                "RPC/Pune" -> canonicalId = "Asia/Kolkata"
                "RPC/Bologna" -> canonicalId = "Europe/Rome"
                "RPC/Khabarovsk" -> canonicalId = "Asia/Vladivostok"
                "RPC/Baltimore" -> canonicalId = "America/New_York"
                "RPC/Portland" -> canonicalId = "America/Los_Angeles"
                "RPC/Denpasar" -> canonicalId = "Asia/Makassar"
                "RPC/Chelyabinsk" -> canonicalId = "Asia/Yekaterinburg"
                "RPC/Las_Vegas" -> canonicalId = "America/Los_Angeles"
                "RPC/Calgary" -> canonicalId = "America/Edmonton"
                "RPC/Cardiff" -> canonicalId = "Europe/London"
                "RPC/San_Diego" -> canonicalId = "America/Los_Angeles"
                "RPC/Barcelona" -> canonicalId = "Europe/Madrid"
                "RPC/Hamburg" -> canonicalId = "Europe/Berlin"
                "RPC/Chengdu" -> canonicalId = "Asia/Shanghai"
                "RPC/Chennai" -> canonicalId = "Asia/Kolkata"
                "RPC/San_Antonio" -> canonicalId = "America/Chicago"
                "RPC/Ufa" -> canonicalId = "Asia/Yekaterinburg"
                else -> canonicalId = zoneId
            }
            return canonicalId
        }
    }
}
