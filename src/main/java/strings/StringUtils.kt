package strings

// The string helpers are text.StringFormatter.
typealias StringUtils = text.StringFormatter
typealias StringHelper = text.StringFormatter
typealias TextConcat = text.StringFormatter
