/*
 * Checks that the network progress helpers report the bytes moved so far to an execution context's
 * progress callback. This covers both a request body read from a stream and a response body read
 * through a wrapped OkHttp client. Each test collects the reported current counts in progress and
 * compares them with what is expected.
 */
package com.alibaba.sdk.android.oss.network

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.OSSRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkProgressHelperTest {

    private val progress = mutableListOf<Long>()

    /**
     * Each call builds a fresh context whose callback appends only the current byte count to the
     * shared progress list.
     */
    private fun context() = ExecutionContext<OSSRequest, Nothing>(OkHttpClient(), OSSRequest()).apply {
        progressCallback = OSSProgressCallback<OSSRequest> { _, current, _ -> progress.add(current) }
    }

    @Test
    fun requestBodyReportsEachSegmentAndStopsAtAShortStream() {
        val sink = Buffer()
        NetworkProgressHelper.addProgressRequestBody(ByteArray(5000).inputStream(), 5000, "text/plain", context())
            .writeTo(sink)
        // Reports come in 2048-byte steps plus the final partial step: 2048, 4096, then 5000.
        assertEquals(listOf(2048L, 4096L, 5000L), progress)
        assertEquals(5000L, sink.size())

        progress.clear()
        NetworkProgressHelper.addProgressRequestBody(ByteArray(3000).inputStream(), 5000, "text/plain", context())
            .writeTo(Buffer())
        // A 3000-byte stream with a declared length of 5000 reports 2048 and then 3000, and
        // writing ends when the stream runs out.
        assertEquals(listOf(2048L, 3000L), progress)
    }

    @Test
    fun responseListenerReportsWhileTheBodyIsRead() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(20000))))
            val client = NetworkProgressHelper.addProgressResponseListener(OkHttpClient(), context())
            val body = client.newCall(Request.Builder().url(server.url("/file")).build()).execute().body()!!.bytes()
            assertEquals(20000, body.size)
            // Only the last report is asserted; it must equal the full 20000-byte body.
            assertEquals(20000L, progress.last())
        }
    }
}
