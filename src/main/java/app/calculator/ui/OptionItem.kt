package app.calculator.ui

/** Row kinds of ThemedOptionAdapter: a group title, or a choice of the first or the second setting. */
enum class OptionItemType { MODE_NAME, OPTION_DATA, MODE_DATA }

/** One row of ThemedOptionAdapter. */
class OptionItem(@JvmField val type: OptionItemType, @JvmField val label: String, @JvmField val value: Int)

/** The two settings chosen in a ThemedOptionAdapter list. */
class ChoicePair(@JvmField var first: Int, @JvmField var second: Int)
