package callback

// The app's callback "interfaces" are Kotlin function types (the R8 originals were Function1/2/3).
// Kotlin implementers write `: DialogAction` with `override fun invoke(p: Any?): Any?`; Java implementers
// write `implements Function1<Object, Object>` (Function2/Function3 likewise).
typealias DialogAction = (Any?) -> Any?
typealias ItemClickListener = (Any?, Any?) -> Any?
typealias MultiChoiceListener = (Any?, Any?, Any?) -> Any?

// The paste target of the clipboard popup: gets the pasted text.
typealias PasteCallback = (Any?) -> Any?
