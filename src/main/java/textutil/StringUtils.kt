package textutil

// The string helpers are text.StringFormatter.
typealias StringUtils = text.StringFormatter
