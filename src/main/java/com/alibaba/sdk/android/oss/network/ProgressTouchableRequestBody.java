/*
 * Streams an InputStream as an OkHttp request body of a fixed declared length, calling the
 * context's progress callback after each chunk is written. The constructor takes the callback and
 * request from the ExecutionContext once, and writeTo then copies the stream in chunks of at most
 * SEGMENT_SIZE bytes.
 */
package com.alibaba.sdk.android.oss.network;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressTouchableRequestBody<T extends OSSRequest> extends RequestBody {

    private long contentLength;

    private static final int SEGMENT_SIZE = 2048;

    private OSSProgressCallback callback;

    private String contentType;

    private InputStream inputStream;

    private T request;

    public ProgressTouchableRequestBody(InputStream inputStream, long contentLength,
                                        String contentType, ExecutionContext context) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.callback = context.getProgressCallback();
        this.request = (T) context.getRequest();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(inputStream);
        long total = 0;
        long read;

        while (total < contentLength) {
            // Caps each read at the bytes still owed. With contentLength 5000 and reads that fill
            // their request, the reads ask for 2048, 2048 and 904, so nothing past the declared
            // length is sent.
            long readCount = Math.min(contentLength - total, SEGMENT_SIZE);
            // A stream that ends early stops the loop, so fewer bytes than contentLength may be
            // written.
            if ((read = source.read(sink.buffer(), readCount)) == -1) {
                break;
            }
            total += read;
            // Each chunk is flushed before the callback runs, so a reported total counts bytes
            // already handed on by the sink.
            sink.flush();
            if (callback != null && total != 0) {
                callback.onProgress(request, total, contentLength);
            }
        }
        if (source != null) {
            source.close();
        }
    }
}
