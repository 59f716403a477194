package prefs

// PrefStore.load(ctx) is the default-preferences getter prefs.PrefsHelper.
typealias PrefStore = PrefsHelper
