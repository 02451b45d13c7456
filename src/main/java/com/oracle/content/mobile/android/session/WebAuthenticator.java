package com.oracle.content.mobile.android.session;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oracle.content.mobile.android.session.LoginTask.LoginResult;

import java.lang.ref.WeakReference;

/**
 * Authenticator that obtains an OAuth token through a web page.
 * Key method is getAuthenticationToken
 */
public class WebAuthenticator {
    public static final String DOCS = "DOCS";
    public static final String AUTH_SCOPE = "&scope=";
    public static final String PATH = "/documents/web";
    public static final String WEB_AUTHENTICATOR = "WebAuthenticator";

    private static final String TAG = "OAuthLog";

    /**
     * The functionName must match the name registered in addJavascriptInterface plus the JsHandler
     * method, so the page can call WebAuthenticator.setTokenData. The service is appended last, so
     * the request ends with "&scope=DOCS" by default.
     */
    private static final String URL_TEMPLATE =
            PATH + "?IdcService=GET_OAUTH_TOKEN&IsJson=0&functionName=" + WEB_AUTHENTICATOR + ".setTokenData" +
                    AUTH_SCOPE;

    /**
     * Must equal the JsHandler method name and the function part of URL_TEMPLATE.
     */
    public static final String JS_FUNCTION = "setTokenData";
    
    /** View to display web pages */
    private WebView m_webView;

    /** webview client */
    private WebViewClient m_viewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "Loading url " + url);
            // Returning false lets the WebView load every URL itself, so redirects of the login
            // flow stay inside this view.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "Started loading page " + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "Page " + url + " finished");
            // The request page is expected to deliver the token through javascript.
            if (m_requestUrl.equalsIgnoreCase(url)) {
                // Request page finished without a token or a reported error: authentication failed
                if (!m_tokenReceived && !m_errorReported) {
                    // Each callback gets its own Notifier because the notifier's fields hold the
                    // pending call until the handler runs it.
                    new Notifier().onError(LoginResult.FAILED);
                }
            } else {
                // Any other page is reported as loaded
                new Notifier().onPageLoaded();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.e(TAG, "Error received for url " + failingUrl + "; error=" + errorCode);

            // In case of error, just report an error of specific kind
            LoginResult myErrorCode = LoginResult.FAILED;
            // Codes not listed below keep the FAILED result.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    myErrorCode = LoginResult.INVALID_CREDENTIALS;
                    break;
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    myErrorCode = LoginResult.INVALID_SERVER_URL;
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    myErrorCode = LoginResult.OFFLINE;
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    myErrorCode = LoginResult.INVALID_SERVER;
                    break;
            }
            // Set before notifying so the later onPageFinished for the request URL does not report
            // a second failure.
            m_errorReported = true;
            new Notifier().onError(myErrorCode);
        }
    };
    
    /** Request URL used to load page */
    private String m_requestUrl;
    /**
     * This flag indicates that we received a token. We use it to ignore error/new page load
     * callbacks.
     */
    private volatile boolean m_tokenReceived;
    /** This flag indicated that hard error was reported **/
    private boolean m_errorReported;
    /**
     * Helper class to transfer callbacks back to our original thread.
     */
    private Handler m_handler;

    /** Reference to callback function to report result */
    private WeakReference<WebAuthenticatorListener> m_callback;

    /**
     * Constructor
     * 
     * @param view
     *            view to display web pages
     */
    public WebAuthenticator(WebView view) {
        m_webView = view;
        // JavaScript must be enabled or the page cannot deliver the token through the interface
        // below.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(m_viewClient);
        // The name registered here must match the functionName in URL_TEMPLATE.
        m_webView.addJavascriptInterface(new JsHandler(), WEB_AUTHENTICATOR);
    }

    /**
     * Start getting authentication using trusted OAuth client. Callback function is used to report
     * results. Callbacks are posted to the thread that called this method, which must have a
     * message queue.
     * 
     * @param baseUrl
     *            base url of the server
     * @param service
     *            service which needs to be accessed. Usually "DOCS"
     * @param cb
     *            callback to report results to
     */
    public void getAuthenticationToken(String baseUrl, String service, WebAuthenticatorListener cb) {
        // A null or empty base URL is rejected. An empty service is kept as is; only null falls
        // back to DOCS.
        if (baseUrl == null || baseUrl.length() == 0) {
            throw new IllegalArgumentException("Server URL may not be empty string");
        }

        if (cb == null) {
            throw new IllegalArgumentException("Listener must be provided");
        }

        if (service == null) {
            service = DOCS;
        }

        // Create notification handler from current thread
        m_callback = new WeakReference<WebAuthenticatorListener>(cb);
        // Handler() binds to the calling thread's Looper and throws if that thread has none. All
        // results are posted through it, including those from the JavaScript bridge thread.
        m_handler = new Handler();

        // Compose authentication request URL
        m_requestUrl = baseUrl + URL_TEMPLATE + service;

        // Start loading in webview
        m_webView.loadUrl(m_requestUrl);
    }

    /**
     * Notification object
     * 
     */
    private class Notifier implements Runnable, WebAuthenticatorListener {

        /**
         * 0 means page loaded, 1 means token received, 2 means error. run() dispatches on this
         * value.
         */
        private int m_whatToCall;
        private String m_token;
        private String m_expired;
        private String m_userName;
        private String m_userId;
        private LoginResult m_error;

        @Override
        public void run() {
            // check we can handle
            WebAuthenticatorListener listener = m_callback.get();
            // The listener is held weakly. If it has been collected, the notification is dropped
            // without any report.
            if (listener == null) {
                return;
            }

            switch (m_whatToCall) {
            case 0:
                listener.onPageLoaded();
                break;
            case 1:
                listener.onTokenReceived(m_token, m_expired, m_userId, m_userName);
                break;
            case 2:
                listener.onError(m_error);
                break;
            }
        }

        @Override
        public void onPageLoaded() {
            m_whatToCall = 0;
            m_handler.post(this);
        }

        @Override
        public void onTokenReceived(String token, String expired, final String userId, final String userName) {
            m_whatToCall = 1;
            m_token = token;
            m_expired = expired;
            m_userName = userName;
            m_userId = userId;
            m_handler.post(this);
        }

        @Override
        public void onError(LoginResult error) {
            m_whatToCall = 2;
            m_error = error;
            m_handler.post(this);
        }

    }

    /**
     * JavaScript interface that receives the token data from the authentication page
     * 
     */
    @SuppressWarnings("unused")
    private class JsHandler {

        public JsHandler() {
        }

        @JavascriptInterface
        public void setTokenData(String token, String expired, String userId, String userName)  {
            Log.i(TAG, "Called JsHandler with expiration=" + expired);
            try {
                // Zero or a positive value counts as a token. A null or non-numeric expiration
                // throws NumberFormatException, and then no callback is sent from here.
                if (Integer.parseInt(expired) < 0) {
                    // A negative expiration means that no valid token was issued
                    new Notifier().onError(LoginResult.FAILED);
                } else {
                    // Stops onPageFinished from reporting FAILED once the request page finishes.
                    m_tokenReceived = true;
                    new Notifier().onTokenReceived(token, expired, userId, userName);
                }
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "Failed converted integer format");
            }
        }

    }
}
