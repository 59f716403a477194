/*
 * Fetches ad topics from the platform TopicsManager as a suspend call. getTopics builds a request
 * with buildRequest, waits on the callback-based platform API inside a cancellable coroutine, then
 * maps the response through parseResponse. Both helpers are open, so a subclass can reshape the
 * request or the result.
 */
package topics

import adrequests.RequestConfig
import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import android.os.OutcomeReceiver
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class TopicsSource(val topicsManager: TopicsManager) {

    open fun buildRequest(query: TopicsQuery): GetTopicsRequest {
        val builder = GetTopicsRequest.Builder()

        return RequestConfig.configure(builder).build()
    }

    open fun parseResponse(
        response: GetTopicsResponse
    ): TopicsResult {

        // Each platform topic becomes a TopicItem holding its id, model version and taxonomy
        // version widened to Long; an empty topic list gives an empty result.
        val topics = response.topics.map {
            TopicItem(
                it.topicId.toLong(),
                it.modelVersion.toLong(),
                it.taxonomyVersion.toLong()
            )
        }

        return TopicsResult(topics)
    }

    open suspend fun getTopics(
        query: TopicsQuery
    ): TopicsResult {

        val request = buildRequest(query)

        // The platform callback runs on the calling thread and resumes this coroutine.
        val response = suspendCancellableCoroutine<GetTopicsResponse> {
            topicsManager.getTopics(
                request,
                { it.run() },
                object : OutcomeReceiver<GetTopicsResponse, Exception> {
                    override fun onResult(result: GetTopicsResponse) {
                        it.resume(result)
                    }

                    override fun onError(error: Exception) {
                        // A platform failure is rethrown from getTopics, so parseResponse is
                        // skipped.
                        it.resumeWithException(error)
                    }
                }
            )
        }

        return parseResponse(response)
    }
}
