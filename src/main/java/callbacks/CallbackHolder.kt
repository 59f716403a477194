package callbacks

/** Holds the continuation to run once the shown full-screen ad closes (kind 2). */
class CallbackHolder(@JvmField val action: Any?, @JvmField val kind: Int)
