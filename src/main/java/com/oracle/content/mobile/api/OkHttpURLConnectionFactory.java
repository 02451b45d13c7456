/*
 * Hands out HttpURLConnection instances backed by a single static OkHttp client, with fixed
 * connect and read timeouts. Callers get the shared object through instance().
 */
package com.oracle.content.mobile.api;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import oracle.stellent.ridc.protocol.http.httpurlconnection.impl.HttpURLConnectionFactory;

/**
 * This class configures HttpURLConnection to use OkHttp library.
 */
public final class OkHttpURLConnectionFactory implements HttpURLConnectionFactory
{
    /**
     * One client and URL factory are shared by every connection this factory opens.
     */
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();
    private static final OkUrlFactory OK_URL_FACTORY = new OkUrlFactory(OK_HTTP_CLIENT);

    private static final OkHttpURLConnectionFactory s_instance = new OkHttpURLConnectionFactory();

    public static final OkHttpURLConnectionFactory instance()
    {
        return s_instance;
        
    }

    /**
     * The proxy setting is ignored.
     */
    @Override
    public void setProxy(Proxy p)
    {
    }

    @Override
    public HttpURLConnection openConnection(URL u) throws IOException
    {
        HttpURLConnection con = OK_URL_FACTORY.open(u);
        // The connection attempt times out after 5 seconds, and each read waits up to 60 seconds.
        con.setConnectTimeout(5000);
        // should adjust for each HTTP request?
        con.setReadTimeout(60 * 1000);  
        return con;
    }
}
