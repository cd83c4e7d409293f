/*
 * Wraps a DefaultHttpClient that newInstance sets up with fixed timeouts, redirects turned off, a
 * given user agent and the http and https schemes, over a pooled connection manager that several
 * threads may use at once. Each execute overload passes its arguments straight to the wrapped
 * client. The two static helpers work as a pair: one adds the Accept-Encoding header to a request
 * and the other unzips the reply's entity when the server used gzip. close shuts the pool down;
 * after that the client cannot send.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpClient with the kit's defaults (user agent, timeouts, no redirects) that can ask for a
 * gzip reply and read it back.
 */
public final class AndroidHttpClient implements HttpClient {
    /**
     * 60000 ms, used both as the connect timeout and as the read timeout.
     */
    private static final int SOCKET_TIMEOUT = 60 * 1000;
    private final HttpClient delegate;

    /**
     * Private, so newInstance is the only way to build one.
     */
    private AndroidHttpClient(ClientConnectionManager manager, HttpParams params) {
        delegate = new DefaultHttpClient(manager, params);
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        HttpParams params = new BasicHttpParams();
        // Pooled connections are reused without the stale check, saving time on each request; a
        // connection the server has already closed then shows up as an IOException on that
        // request.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Redirects are not followed, so a 3xx reply reaches the caller as it is.
        params.setBooleanParameter("http.protocol.handle-redirects", false);
        HttpProtocolParams.setUserAgent(params, userAgent);
        SchemeRegistry registry = new SchemeRegistry();
        // Only these two schemes are registered, on their default ports; a URL with any other
        // scheme fails.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The same params object configures both the connection manager and the client.
        return new AndroidHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    /** Asks the server for a gzip-encoded reply. */
    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        // addHeader appends, so calling this twice on one request sends the header twice.
        request.addHeader("Accept-Encoding", "gzip");
    }

    /** The entity's content, unzipped when the server sent it gzip-encoded. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        // An entity with no content gives null rather than an empty stream.
        if (responseStream == null) {
            return null;
        }
        Header header = entity.getContentEncoding();
        // A match on part of the value, so "gzip" and "x-gzip" are both unzipped; any other
        // encoding, or none, returns the raw stream.
        if (header != null && header.getValue() != null && header.getValue().contains("gzip")) {
            // The GZIPInputStream constructor reads the gzip header at once and throws IOException
            // if the data is not gzip.
            return new GZIPInputStream(responseStream);
        }
        return responseStream;
    }

    public void close() {
        // Closes the pooled connections; requests made after this fail.
        getConnectionManager().shutdown();
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Each execute overload forwards unchanged to the wrapped DefaultHttpClient, so the
        // settings from newInstance apply to all of them.
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return delegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return delegate.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
        return delegate.execute(request, handler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException {
        return delegate.execute(request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler)
            throws IOException {
        return delegate.execute(target, request, handler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
                         HttpContext context) throws IOException {
        return delegate.execute(target, request, handler, context);
    }
}
