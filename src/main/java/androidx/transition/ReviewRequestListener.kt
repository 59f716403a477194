package androidx.transition

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * The app's merged listener under a library package name (not an androidx class). Kind 12: the in-app
 * review request of CalcCore's clear key has finished; when it succeeded, the review flow starts over
 * the activity in [second].
 */
class ReviewRequestListener(private val kind: Int, private val first: Any?, private val second: Any?) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        when (kind) {
            12 -> if (task.isSuccessful) {
                (first as ReviewManager).launchReviewFlow(second as Activity, task.result)
            }
        }
    }
}
