package t3

// The same function type as callback.DialogAction (see callback/Callbacks.kt).
typealias DialogAction = (Any?) -> Any?
