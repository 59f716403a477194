package text

// The string helpers are text.StringFormatter.
typealias StringUtils = StringFormatter
