package storage

// The default-preferences getter is prefs.PrefsHelper.
typealias PrefsHelper = prefs.PrefsHelper
