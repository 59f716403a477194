package app.calculator.ui

/**
 * One anniversarydatum row (month 1..12); id 0 is the placeholder that shows the empty-list card.
 */
class AnniversaryRecord(
    @JvmField val id: Long,
    @JvmField var title: String,
    @JvmField var year: Int,
    @JvmField var month: Int,
    @JvmField var day: Int,
    @JvmField var note: String
)
