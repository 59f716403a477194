/*
 * Runs one of several time-zone picker jobs for TimeZonePickerFragment, selected by taskId, and
 * posts UI work back to the main looper. The default branch builds the sorted, searchable zone
 * list from resource tables and publishes it as loadedZones. Job 1 filters that list by the search
 * text. Job 6 reads saved favorites from the database, renumbers their sort order and fills
 * favoriteItems, then posts job 0, which copies them into the displayed list. Job 2 loops while
 * the fragment is resumed, posting job 5, which redraws only when the minute has changed. Jobs 3
 * and 4 both call loadZoneData.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.os.Handler
import android.os.Looper
import store.DatabaseHelper
import java.text.Collator
import java.text.Normalizer
import java.util.Calendar
import java.util.TimeZone

/**
 * owner is the fragment whose lists, maps and flags each job reads and writes; taskId selects the
 * branch in run.
 */
class ZoneUpdateTask(
    val owner: TimeZonePickerFragment,
    val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                // Replaces the displayed items with the favorites; if favoriteItems is null the
                // list is left empty.
                owner.getZoneItems().clear()
                owner.favoriteItems?.let { owner.getZoneItems().addAll(it) }
                owner.refreshList()
            }
            1 -> {
                val handler = Handler(Looper.getMainLooper())
                val filtered = ArrayList<ZoneEntry>()
                filtered.clear()

                // While the default job has not yet published loadedZones, nothing is filtered and
                // an empty result is posted.
                val zones = owner.loadedZones
                if (zones != null) {
                    for (i in zones.indices) {
                        val query = owner.searchText
                        val displayCode = zones[i].displayCode
                        // Kotlin's % keeps the dividend's sign, so -330 % 60 is -30; only whether
                        // it is zero matters here.
                        val deltaMin = zones[i].offsetMinutes % 60

                        // Builds the offset label from minutes: 120 gives "+2:00", -330 gives
                        // "-5:30", 345 gives "+5:45"; the minute part is not zero-padded.
                        val deltaString = when {
                            deltaMin == 0 -> {
                                val hours = Math.abs(zones[i].offsetMinutes) / 60
                                val sign = if (zones[i].offsetMinutes >= 0) "+" else "-"
                                sign + hours + ":00"
                            }
                            else -> {
                                val hours = Math.abs(zones[i].offsetMinutes) / 60
                                val minutes = Math.abs(zones[i].offsetMinutes) % 60
                                val sign = if (zones[i].offsetMinutes >= 0) "+" else "-"
                                sign + hours + ":" + minutes
                            }
                        }

                        // A zone is kept when PickerDialogHelper.matchesTokens accepts the query
                        // against its display code and offset label, with false as the second
                        // argument.
                        val matches = PickerDialogHelper.matchesTokens(
                            query,
                            false,
                            displayCode,
                            deltaString
                        )
                        if (matches) {
                            filtered.add(zones[i])
                        }
                    }
                }

                // The result goes to the main thread in a MainThreadStep built with the code 13,
                // the fragment and the filtered list.
                handler.post(com.vungle.ads.internal.util.MainThreadStep(13, owner, filtered))
            }
            2 -> {
                try {
                    val handler = Handler(Looper.getMainLooper())
                    // The loop condition is checked once per sleep; an interrupt or any other
                    // exception ends the loop silently.
                    while (owner.resumed) {
                        // For example, at 55.2 s into a minute now % 60000 is 55200, above 54000,
                        // so the wait is 500 ms; at 20 s it is 5000 ms, letting job 5 see a new
                        // minute within half a second.
                        val now = Calendar.getInstance().timeInMillis
                        // Poll faster during the last seconds of each minute
                        val delay = if ((now % 60000L).toInt() > 54000) {
                            500
                        } else {
                            5000
                        }
                        handler.post(ZoneUpdateTask(owner, 5))
                        Thread.sleep(delay.toLong())
                    }
                } catch (_: Exception) {
                }
            }
            3 -> owner.loadZoneData()
            4 -> owner.loadZoneData()
            5 -> {
                // Dividing both times by 60000 compares whole minutes, so 12:03:01 and 12:03:59
                // fall in the same minute and nothing is redrawn.
                val refreshNow = Calendar.getInstance().timeInMillis / 60000L
                if (refreshNow != owner.lastRefreshTime / 60000L) {
                    owner.refreshList()
                    val adapter = owner.pickerAdapter
                    adapter?.notifyDataSetChanged()
                }
            }
            6 -> {
                val handler = Handler(Looper.getMainLooper())
                val idPairs = ArrayList<Long>()
                val oldNew = ArrayList<Int>()
                idPairs.clear()
                oldNew.clear()

                // The helper is opened with argument 1 and closed at the end of this job.
                val helper = DatabaseHelper(owner.context)
                helper.openDatabase(1)

                // While the preference under prefKey still reads "false", its default, InitAction
                // runs inside a transaction before the favorites are queried.
                if (helper.getPreference(owner.prefKey, "false").equals("false")) {
                    helper.runInTransaction(InitAction(1, helper, owner))
                }

                val rows = helper.queryTimezones()
                if (owner.favoriteItems == null) {
                    owner.favoriteItems = ArrayList()
                }
                owner.favoriteItems?.clear()

                // Columns are looked up by name on each row; a missing column yields an empty
                // string, and an unparsable id or sort value falls back to 0.
                for (index in 0 until rows.count) {
                    val zIdIdx = rows.getColumnIndex("z_id")
                    val rawZId = if (zIdIdx < 0) "" else rows.getString(zIdIdx)
                    var zId: Long = 0
                    try {
                        zId = rawZId.toLong()
                    } catch (_: Exception) {
                    }

                    val zSortIdx = rows.getColumnIndex("z_sort")
                    val rawSort = if (zSortIdx < 0) "" else rows.getString(zSortIdx)
                    var zSort = 0
                    try {
                        zSort = rawSort.toInt()
                    } catch (_: Exception) {
                    }

                    val codeIdx = rows.getColumnIndex("z_code")
                    val tzCodeFull = if (codeIdx < 0) "" else rows.getString(codeIdx)
                    val tzCode = owner.getCodeForName(tzCodeFull)

                    // City and extra text come from the fragment's code maps, built by
                    // buildCodeMaps when empty; on a miss, the zone names are scanned for a line
                    // whose first field equals the code, and the found value is cached under that
                    // field.
                    if (owner.codeToCityMap == null) {
                        owner.codeToCityMap = HashMap()
                        owner.codeToCityMap?.clear()
                    }
                    val cityMap = owner.codeToCityMap!!
                    if (cityMap.size == 0) {
                        owner.buildCodeMaps()
                    }

                    var city = cityMap[tzCode] ?: ""
                    if (com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.trimmedLength(city) == 0) {
                        val zoneNames = owner.getZoneNames()!!
                        loop@ for (i in zoneNames.indices) {
                            // Each zone-name line is split on ':' into at most four fields; field
                            // 0 is the code and field 1 the city.
                            val cols = CalculatorUtils.splitToArray(zoneNames[i], ':', 4, false)
                            if (cols[0].trim().toString() == tzCode) {
                                city = cols[1].trim().toString()
                                cityMap[cols[0]] = city
                                break@loop
                            }
                        }
                    }

                    if (owner.codeToExtraMap == null) {
                        owner.codeToExtraMap = HashMap()
                        owner.codeToExtraMap?.clear()
                    }
                    val extraMap = owner.codeToExtraMap!!
                    if (extraMap.size == 0) {
                        owner.buildCodeMaps()
                    }

                    var extra = extraMap[tzCode] ?: ""
                    if (com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.trimmedLength(extra) == 0) {
                        val zoneNames = owner.getZoneNames()!!
                        loop@ for (i in zoneNames.indices) {
                            val cols = CalculatorUtils.splitToArray(zoneNames[i], ':', 4, false)
                            if (cols[0].trim().toString() == tzCode) {
                                // Field 2 of the matching line is the extra text.
                                extra = cols[2].trim().toString()
                                extraMap[cols[0]] = extra
                                break@loop
                            }
                        }
                    }

                    // Favorites are renumbered 1, 2, 3 in cursor order, and only rows whose stored
                    // z_sort differs are queued; stored sorts 1, 3, 4 become 1, 2, 3, so the
                    // second and third ids are queued with 2 and 3.
                    val oldPos = zSort
                    zSort = index + 1
                    if (zSort != oldPos) {
                        idPairs.add(zId)
                        oldNew.add(zSort)
                    }

                    owner.favoriteItems?.add(TimezoneRow(zId, tzCodeFull, city, extra))
                    rows.moveToNext()
                }
                rows.close()

                // All changed positions are written in one BulkUpdateTask transaction, built from
                // the two parallel lists and 3.
                if (idPairs.size > 0 && oldNew.size > 0) {
                    helper.runInTransaction(BulkUpdateTask(idPairs, helper, oldNew, 3))
                }
                // An empty result gets one placeholder row with id 0 and empty texts, so job 0
                // never shows an empty favorites list.
                if ((owner.favoriteItems?.size ?: 0) == 0) {
                    owner.favoriteItems?.add(TimezoneRow(0L, "", "", ""))
                }

                helper.closeHelper()
                // Job 0 is posted only after the database work is done, so the main thread copies
                // a complete favorites list.
                handler.post(ZoneUpdateTask(owner, 0))
            }
            else -> {
                // Every offset is taken at this one instant, so daylight-saving state is the
                // current one.
                val now = Calendar.getInstance()
                // The default-locale Collator orders cities by that locale's rules rather than by
                // code point.
                val collator = Collator.getInstance()
                // The list is filled here and handed to the fragment only when complete (searches read it).
                val loaded = ArrayList<ZoneEntry>()

                val zoneTable = owner.zoneTable
                for (i in zoneTable.indices) {
                    // Each zoneTable line splits on ':' into at most two parts: a key to find in
                    // the zone names and a zone id.
                    val pair = CalculatorUtils.splitToArray(zoneTable[i], ':', 2, false)
                    // The zone-name line at the same index is tried first; only if it lacks the
                    // key are all lines searched, and -1 skips the entry.
                    var base = if (owner.getZoneNames()!![i].contains(pair[0])) {
                        i
                    } else {
                        var idx = -1
                        val zoneNames = owner.getZoneNames()!!
                        for (j in zoneNames.indices) {
                            if (owner.getZoneNames()!![j].contains(pair[0])) {
                                idx = j
                                break
                            }
                        }
                        idx
                    }

                    if (base != -1) {
                        val parts = CalculatorUtils.splitToArray(owner.getZoneNames()!![base], ':', 4, false)
                        val zone = TimeZone.getTimeZone(TimeZonePickerFragment.normalizeZoneId(pair[1]))
                        // getOffset includes daylight saving at that instant; dividing
                        // milliseconds by 60000 gives minutes, so 19800000 becomes 330.
                        val offsetMin = zone.getOffset(now.timeInMillis) / 60000
                        val zoneCount = owner.getZoneNames()!!.size

                        // The second set of names is loaded lazily from resources
                        if (owner.zoneNamesBackup == null) {
                            owner.zoneNamesBackup = owner.context?.resources?.getStringArray(R.array.time_zone_names)
                        }

                        var basePairs: Array<String>? = null
                        var useEnglish = false
                        // The backup names supply a second search text only when they line up one
                        // to one with the current names; otherwise four empty fields stand in and
                        // no second text is added.
                        if (zoneCount == owner.zoneNamesBackup!!.size) {
                            basePairs = CalculatorUtils.splitToArray(owner.zoneNamesBackup!![base], ':', 4, false)
                            useEnglish = true
                        } else {
                            basePairs = Array(4) { "" }
                        }

                        // The zone whose id equals gmtLabel is left out of the list.
                        if (zone.id != owner.gmtLabel) {
                            // The insertion point falls after every city that does not sort after
                            // this one, keeping the list ordered and equal cities in arrival
                            // order; inserting "Lima" into [Berlin, Lima, Paris] stops at Paris
                            // and lands at index 2.
                            var insertAt = 0
                            val list = loaded
                            if (list != null) {
                                val size = list.size
                                var k = 0
                                while (k < size) {
                                    if (collator.compare(parts[1], list[k].city) < 0) break
                                    insertAt = k + 1
                                    k = insertAt
                                }
                            }

                            // Spaces inside each field are removed so multiword names match as one
                            // token, and a fourth field of "X" counts as empty.
                            val cityKey = parts[1].replace(" ", "")
                            val extraKey = parts[2].replace(" ", "")
                            val zoneKey = if (parts[3] != "X") {
                                parts[3]
                            } else {
                                ""
                            }

                            // NFD separates letters from accents, the regex drops the combining
                            // marks and NFC recombines, so "São Paulo" becomes "SaoPaulo" in the
                            // search text.
                            val primary = Normalizer.normalize(
                                Regex("\\p{InCombiningDiacriticalMarks}+").replace(
                                    Normalizer.normalize("$cityKey $extraKey $zoneKey", Normalizer.Form.NFD),
                                    ""
                                ),
                                Normalizer.Form.NFC
                            ).trim()

                            var secondary = ""
                            if (useEnglish) {
                                val city2 = basePairs!![1].replace(" ", "")
                                val extra2 = basePairs[2].replace(" ", "")
                                val zone2 = if (basePairs[3] != "X") {
                                    basePairs[3]
                                } else {
                                    ""
                                }
                                // The second text has its spaces removed but keeps its accents.
                                secondary = "$city2 $extra2 $zone2".trim()
                            }

                            // Search matching uses this combined text: the accent-free local names
                            // followed by the backup names.
                            val composedSearch = "$primary $secondary".trim()
                            loaded.add(
                                insertAt,
                                ZoneEntry(pair[1], parts[1], parts[2], parts[3], composedSearch, offsetMin)
                            )
                        }
                    }
                }

                // The finished list is published in one assignment, and loadStarted is then
                // cleared so that a later load can start.
                owner.loadedZones = loaded
                owner.loadStarted = false
            }
        }
    }
}
