package app.calculator.ui

/** A saved world-clock zone: timezonedatum row id, zone id, city and region; id 0 is the empty-list row. */
class TimezoneRow(@JvmField val id: Long, @JvmField val zoneId: String, @JvmField val displayName: String, @JvmField val extra: String)
