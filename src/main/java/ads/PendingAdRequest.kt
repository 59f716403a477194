package ads

/**
 * A user action waiting for the interstitial (kind 10): the loading dialog, its context, the
 * analytics tag of the action and the continuation to run when no ad is shown.
 */
class PendingAdRequest(
    @JvmField val dialog: Any?,
    @JvmField val context: Any?,
    @JvmField val eventTag: Any?,
    @JvmField val onFinished: Any?,
    @JvmField val kind: Int,
)
