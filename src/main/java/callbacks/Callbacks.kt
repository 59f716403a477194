package callbacks

// The same function types as callback.DialogAction / callback.ItemClickListener (see callback/Callbacks.kt).
typealias DialogAction = (Any?) -> Any?
typealias ItemClickListener = (Any?, Any?) -> Any?
