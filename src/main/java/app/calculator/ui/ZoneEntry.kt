package app.calculator.ui

/**
 * A zone of the add dialog: zone id, city, region, abbreviation, the text searched, and the UTC
 * offset in minutes when loaded.
 */
class ZoneEntry(
    @JvmField val zoneId: String,
    @JvmField val city: String,
    @JvmField val extra: String,
    @JvmField val abbr: String,
    @JvmField val displayCode: String,
    @JvmField val offsetMinutes: Int
)
