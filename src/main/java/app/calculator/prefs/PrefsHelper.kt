package app.calculator.prefs

// The default-preferences getter is prefs.PrefsHelper.
typealias PrefsHelper = prefs.PrefsHelper
