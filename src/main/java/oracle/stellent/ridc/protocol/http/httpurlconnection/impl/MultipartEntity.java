/*
 * Sends a list of parts as a multipart body through HttpURLConnection. prepareOutBoundRequest must
 * run before writeTo, because it stores the client config that writeTo reads for its buffer size.
 * It also computes the full body length from the parts and boundary, picks fixed-length or chunked
 * streaming, and records the choice for log. Multipart.write then writes with the same parts and
 * boundary, so in fixed mode the written size must equal the computed length.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Formatter;
import java.util.List;

import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.utils.Multipart;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

/**
 * A multipart HTTP request body.
 */
public class MultipartEntity implements RequestEntity {

    /**
     * Null until prepareOutBoundRequest stores it.
     */
    private IdcHttpClientConfig config;
    /**
     * Text such as "fixed-int:1024"; stays empty until prepareOutBoundRequest runs.
     */
    private String streamingMode = "";

    private static Method s_LongStreamingMethod;

    static {
        // The long overload is found by reflection, so the class still loads on a runtime without
        // it; the field is then null and bodies over the int range fall back to chunking.
        Method longStreamingMethod;
        try {
            longStreamingMethod = HttpURLConnection.class.getMethod("setFixedLengthStreamingMode", Long.TYPE);
        } catch (NoSuchMethodException n) {
            longStreamingMethod = null;
        } catch (Throwable t) {
            s_LongStreamingMethod = null;
            throw t;
        }
        s_LongStreamingMethod = longStreamingMethod;
    }

    private final List<RIDCHttpPart<?>> multipartParts;
    private final String boundary;

    MultipartEntity(final List<RIDCHttpPart<?>> multipartParts, final String boundary) {
        this.multipartParts = multipartParts;
        this.boundary = boundary;
    }

    @Override
    public void prepareOutBoundRequest(HttpURLConnection uc, IdcHttpClientConfig config) throws IOException {
        this.config = config;
        long length = Multipart.getContentLength(multipartParts, boundary);

        // A 5,000,000-byte body uses int fixed mode; a length of 0 or less uses neither fixed mode
        // and goes to chunking.
        boolean useFixedStreamingMode = length > 0 && length <= Integer.MAX_VALUE;

        // A 3,000,000,000-byte body exceeds Integer.MAX_VALUE (2,147,483,647) and uses the long
        // overload, unless the config forces chunking or the overload is absent.
        boolean useFixedLongStreamingMode = length > Integer.MAX_VALUE && s_LongStreamingMethod != null && !config.isForcedChunkingForLongRequests();

        if (useFixedStreamingMode) {
            streamingMode = "fixed-int:" + length;
            uc.setFixedLengthStreamingMode((int) length);
        } else if (useFixedLongStreamingMode) {
            streamingMode = "fixed-long:" + length;
            try {
                s_LongStreamingMethod.invoke(uc, length);
            } catch (InvocationTargetException e) {
                // Reflective failures are rethrown unchecked, since this method declares only
                // IOException.
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } else {
            // With a chunk size of 8192 and a 3,000,000,000-byte body, the log text is
            // "chunked:8192/3000000000".
            int chunkLength = config.getChunkSize();
            streamingMode = "chunked:"+chunkLength+"/" + length;
            uc.setChunkedStreamingMode(chunkLength);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {

        // An unbuffered stream is wrapped using the configured buffer size, which needs the config
        // from prepareOutBoundRequest.
        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out, config.getOutputStreamBufferSize());
        }
        Multipart.write(out, multipartParts, boundary);
        // The flush pushes buffered bytes to the connection stream; the stream is not closed here.
        out.flush();
    }

    @Override
    public void log(StringBuilder msg, Formatter formatter) {
        msg.append("[Multipart body]");
        msg.append(" - [streaming mode:").append(streamingMode).append("]");
    }
}
