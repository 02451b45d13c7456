/*
 * Runs an account login off the main thread and reports the outcome as a LoginResult inside a
 * LoginEvent posted on the event bus. The background path clears WebView cookies and resolves a
 * connection profile if none was given. It then tries to reuse an already initialized sync client
 * by refreshing its token, checks network connectivity, and only then connects and stores the
 * account. Exceptions from connecting are mapped to result codes instead of being thrown. On the
 * main thread, completion notifies the task manager, may make the client and account current,
 * toggles the upload activity alias, registers the connectivity receiver and posts the event.
 */
package com.oracle.content.mobile.android.session;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TimingLogger;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.download.TempDownloadCache;
import com.oracle.content.mobile.api.OauthAuthenticationHandler;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.ConnectivityReceiver;
import com.oracle.mobile.android.util.ConnectivityUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.OAuthException;
import oracle.webcenter.sync.exception.ServerInvalidConfigurationException;
import oracle.webcenter.sync.exception.ServerNotExpectedTypeException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

/**
 * No input and no progress; the LoginResult from doInBackground reaches onPostExecute, or
 * onCancelled if the task was cancelled.
 */
public class LoginTask extends AsyncTask<Void, Void, LoginTask.LoginResult>
{
  private static final Logger LOG = LogUtil.getLogger(LoginTask.class);
  /**
   * Prefixes every log message and names the TimingLogger created for each run.
   */
  static String TAG = "[login]";
  
  /**
   * Every trace message in this class goes out at WARNING level with the TAG prefix.
   */
  static void log(String message) {
    LOG.log(Level.WARNING, TAG + message);
  }
  
  /**
   * Final outcomes; the private helper steps use null instead of a value here to mean "continue
   * with the next step".
   */
  public enum LoginResult {
    SUCCESS,
    NO_CONNECTION_PROFILE,
    FAILED,
    INVALID_SERVER_URL,
    INVALID_SERVER,
    INVALID_CREDENTIALS,
    INVALID_USER,
    OAUTH_REQUIRED,
    OAUTH_SUCCEEDED,
    OFFLINE,
    IO_EXCEPTION,
    REVOKED,
    CANCELLED;
  }  
  
  protected final ContentApplication context; 
  
  protected final Bundle loginExtras;
  
  /**
   * May start null, in which case findProfile fills it in during doInBackground; onPostExecute
   * reads it again on the main thread.
   */
  protected ConnectionProfile connectionProfile;
  /**
   * Set either to an existing client for the account or by createClient; when switching accounts
   * onPostExecute installs it as the current client.
   */
  protected SyncClient syncClient;
  
  private final boolean switchAccounts;  
  private final boolean isNewPassword;

  /**
   * No new password, no account switch and no extras; with a null profile, the profile is looked
   * up from stored accounts.
   */
  public LoginTask(final ConnectionProfile connectionProfile)
  {
    this(connectionProfile, false, false, null);
  }
  
  /**
   * switchAccounts decides whether onPostExecute makes this account current; isNewPassword lets an
   * existing account with a saved password be rewritten; loginExtras is read only when no profile
   * is passed.
   */
  public LoginTask(final ConnectionProfile connectionProfile, final boolean isNewPassword, final boolean switchAccounts, final Bundle loginExtras)
  {
    log("LoginTask");
    
    this.connectionProfile = connectionProfile;
    // Holds the application object rather than any activity, so the task can outlive the screen
    // that started it.
    context = ContentApplication.appCtx();
    this.loginExtras = loginExtras;
    this.isNewPassword = isNewPassword;
    this.switchAccounts = switchAccounts;
  }
  
  public final ConnectionProfile getProfile()
  {
    return connectionProfile;
  }
  
  @Override
  protected final LoginResult doInBackground(Void... params)
  {
    // Collects split timings across the login steps; the finally block dumps them whether doLogin
    // returns or throws.
    TimingLogger p = new TimingLogger(TAG, "doLogin");
    try
    {
      return doLogin(p);
    }
    finally
    {
      p.dumpToLog();
    }
  }

  /**
   * Each step returns null to continue or a result to stop. The order matters: the profile must
   * exist before its account id is used, and an existing client is tried before the network check
   * because refreshAuthToken reports SUCCESS when offline.
   */
  private LoginResult doLogin(TimingLogger p)
  {
    log("Perform login");
    
    // Runs first on every attempt, so cookies left from an earlier WebView session are gone before
    // any profile or network step.
    cleanupWebViewCookies();

    LoginResult result = obtainConnectionProfile(p);
    if (result != null)
    {
      return result;
    }

    result = switchAccountIfWasLoggedIn();
    if (result != null)
    {
      return result;
    }

    if (!ConnectivityUtils.isNetworkConnected(context))
    {
      log("network not connected!?");
      return LoginResult.OFFLINE;
    }
    
    log("network is connected");

    return executeLogin(p);
  }

  /**
   * Every exception from performConnect is caught and mapped. The checks run top to bottom, so a
   * type listed earlier wins over SyncException or IOException further down, and anything
   * unmatched becomes FAILED, logged at SEVERE.
   */
  private LoginResult executeLogin(TimingLogger p)
  {
    LoginResult result;
    try
    {
      log("executeLogin");
      
      result = performConnect(connectionProfile, p);  
      
      log("performConnect result=" + result);
    }
    catch (Exception e) {
      if (e instanceof ServerInvalidConfigurationException)
      {
        LOG.log(Level.WARNING, TAG + "The specified Content Server has invalid configuration.", e);
        // Raw map from feature name to expected level, used here only for logging.
        Map invalidFeatures = ((ServerInvalidConfigurationException)e).getInvalidFeatures();
        for (String feature : (Set<String>) invalidFeatures.keySet()) {
          LOG.log(Level.WARNING, TAG + "Feature: " + feature + ", Expected level: "
                  + invalidFeatures.get(feature));

        }
        result = LoginResult.INVALID_SERVER;
      }
      else if (e instanceof ServerNotExpectedTypeException)
      {
        LOG.log(Level.WARNING, TAG + "The specified Content Server has invalid configuration.", e);
        result = LoginResult.INVALID_SERVER;
      }
      else if (e instanceof UnauthorizedException)
      {
        LOG.log(Level.WARNING, TAG + "Can't login: invalid credentials.", e);
        result = LoginResult.INVALID_CREDENTIALS;
      }
      else if (e instanceof OAuthException)
      {
        LOG.log(Level.WARNING, TAG + "Can't login: account revoked.", e);
        result = LoginResult.REVOKED;
      }
      else if (e instanceof MalformedURLException)
      {
        LOG.log(Level.WARNING, TAG + "Invalid server URL.", e);
        result = LoginResult.INVALID_SERVER_URL;
      }
      else if (e instanceof SyncIOException || e instanceof IOException)
      {
        LOG.log(Level.WARNING, TAG + "Unable to contact Server.", e);
        result = LoginResult.IO_EXCEPTION;
      } 
      else if (e instanceof SyncException) {
        LOG.log(Level.WARNING, TAG + "Unable to successfully login to the Content Server.", e);
        LOG.log(Level.WARNING, TAG + "sync exception message", e.getMessage());
        result = LoginResult.FAILED;
      }
      else if (e instanceof URISyntaxException)
      {
        LOG.log(Level.WARNING, TAG + "Invalid server URL.", e);
        result = LoginResult.INVALID_SERVER_URL;
      }
      else
      {
        LOG.log(Level.SEVERE, TAG + "Unable to successfully login to the Content Server.", e);
        result = LoginResult.FAILED;
      }
    }
    return result;
  }

  /**
   * When a client for this account id is already initialized, its token is refreshed. A non-null
   * result ends the login; for example, offline or Basic auth gives SUCCESS and keeps the existing
   * client. Null means the Bearer token was invalid, so the cached client is dropped and a full
   * connect follows.
   */
  private LoginResult switchAccountIfWasLoggedIn() {
    LoginResult result = null;
    
    if (SyncClientManager.isInitialized(connectionProfile.getAccountId()))
    {
      syncClient = SyncClientManager.getClient(connectionProfile.getAccountId());
      result = refreshAuthToken();
      if (result == null)
      {
        SyncClientManager.removeClient(connectionProfile.getAccountId());
        syncClient = null;
      }
    }
    return result;
  }

  /**
   * Only looks up a profile when none was supplied; returns NO_CONNECTION_PROFILE if the lookup
   * finds nothing, REVOKED if the stored account's authentication was revoked, otherwise null.
   */
  private LoginResult obtainConnectionProfile(TimingLogger p)
  {
    if (connectionProfile == null)
    {
      connectionProfile = findProfile(p);
      if (connectionProfile == null) {
        return LoginResult.NO_CONNECTION_PROFILE;
      } else if (connectionProfile.isAuthenticationRevoked()) {
        return LoginResult.REVOKED;
      }
    }
    return null;
  }
  
  private void cleanupWebViewCookies()
  {
    // The CookieSyncManager instance is created before CookieManager is used, which older platform
    // versions require.
    CookieSyncManager.createInstance(context);
    CookieManager.getInstance().removeAllCookie();
  }
  
  /**
   * Results: no network gives SUCCESS; a non-Bearer account gives SUCCESS; a valid Bearer token is
   * force-refreshed for SUCCESS; an invalid token gives null; refresh exceptions map to
   * INVALID_CREDENTIALS, REVOKED or FAILED. The cast assumes Bearer clients carry an
   * OauthAuthenticationHandler.
   */
  private LoginResult refreshAuthToken() {
    log("refreshAuthToken");
    
    LoginResult result = LoginResult.SUCCESS;
    if (ConnectivityUtils.isNetworkConnected(context))
    {
      if (connectionProfile.getAuthenticationType() == AuthenticationType.Bearer){
        // reload the auth info in the sync client
        OauthAuthenticationHandler oauthHander = (OauthAuthenticationHandler) syncClient.getConfig().getAuthorizationHeader();
        try
        {
          boolean validToken = oauthHander.isValidToken();
          if (validToken) {
            log("force refresh");
            // Refreshes even though the token is still valid, so the reused client starts with a
            // fresh token.
            oauthHander.refreshToken(true);
          } else {
            log("token invalid!");
            result = null;
          }
        }
        catch (UnauthorizedException e1)
        {
          LOG.info(TAG + "Failed to refresh token UnauthorizedException: " + e1.getMessage());
          result = LoginResult.INVALID_CREDENTIALS;
        }
        catch (OAuthException e1)
        {
          LOG.info(TAG + "Failed to refresh token OAuthException: " + e1.getMessage());
          result = LoginResult.REVOKED;
        }
        catch (SyncException e1)
        {
          LOG.info(TAG + "Unexpected failure to refresh token SyncException: " + e1.getMessage());
          result = LoginResult.FAILED;
        }
      }
    }
    return result;
  }

  /**
   * The authentication type is probed only when it is not yet known. A Bearer result stops here
   * with OAUTH_REQUIRED before any password check, so OAuth accounts never need a stored password.
   * A Basic account with no password gets INVALID_CREDENTIALS before any client is created.
   */
  private LoginResult performConnect(ConnectionProfile cp, TimingLogger p) throws IOException, URISyntaxException
  {
    log("performConnect");
    
    // Determine the server's authentication type; if it requires OAuth,
    // abort the login so that the OAuth flow can be started.
    if (cp.getAuthenticationType() == null) {
    
      log("verifyServerAuth type");
    
      verifyServerAuthenticationType(cp);
      if (cp.getAuthenticationType() == AuthenticationType.Bearer) {
        log("OAuth / Bearer auth!");
        return LoginResult.OAUTH_REQUIRED;
      } else {
        log("basic auth!");
      }
    }

    if (cp.getPassword() == null) {
      log("password is null!");
      return LoginResult.INVALID_CREDENTIALS;
    }

    log("SyncClientManager.createClient");
    
    syncClient = SyncClientManager.createClient(cp);
  
    p.addSplit("SyncClientManager initialize");

    // Checked after the client is created and before any account row is written, so a cancelled
    // login never stores a new account.
    if (isCancelled()) {
      log("login cancelled");
      return LoginResult.CANCELLED;
    }
    
    if (cp.isNewAccount()) {
      AccountDAO.insert(cp);
  
      p.addSplit("add account");
    } else {
      // An existing account is rewritten only when a new password was entered and is to be kept;
      // otherwise the stored record is left as it is.
      if (isNewPassword && cp.isPasswordSaved()) { 
        AccountDAO.update(cp);
        p.addSplit("update account");
      }
    }
    return doPostInitialize(p);
  }
  
  /**
   * Each call first creates the private key, initializes the account and offline-file caches and
   * clears the temporary download cache. Lookup order: serialized profile in extras, then account
   * id, then the first stored account matching the server URL, then the last accessed account. For
   * example, extras holding only "login.serverUrl" with no matching account return null.
   */
  private ConnectionProfile findProfile(TimingLogger p) 
  {
    SecurityManager.instance().createPrivateKey();
    
    p.addSplit("initPrivateKey");
    
    AccountDAO.initCache();
    OfflineFilesDAO.initCache(context);
    TempDownloadCache.clearCache();
    
    p.addSplit("cache initialization");

    String accountId = null;
    String serverUrl = null;
    
    if (loginExtras != null)
    {
      // Writes the field directly; it stays null when the extra is absent, so the fallbacks below
      // still run.
      connectionProfile = (ConnectionProfile)loginExtras.getSerializable("oracle.wcc.intent.extra.ACCOUNT");
      accountId = loginExtras.getString("oracle.wcc.intent.extra.ACCOUNT_ID");
      serverUrl = loginExtras.getString("login.serverUrl");
    }
    
    if (connectionProfile == null) {
      if (accountId != null) {
        connectionProfile = AccountDAO.get(accountId);
      } else if (serverUrl != null)
      {
        for (ConnectionProfile cp : AccountDAO.getAccounts())
        {
          if (cp.isSameServer(serverUrl))
          {
            connectionProfile = cp;
            break;
          }
        }
      }
      else
      {
        // default to last accessed account (may be null)
        connectionProfile = ServerAccountManager.getLastAccessedAccount();
      }
    }

    return connectionProfile;
  }
  
  /**
   * The default always chooses Basic, so this class alone never returns OAUTH_REQUIRED; overrides
   * may ask the server and may throw the declared exceptions, which executeLogin maps.
   */
  protected void verifyServerAuthenticationType(ConnectionProfile cp) throws IOException, URISyntaxException {
    cp.setAuthenticationType(AuthenticationType.Basic);
  }

  /**
   * Hook that runs after the client is created and the account stored; the default reports
   * SUCCESS.
   */
  protected LoginResult doPostInitialize(TimingLogger p)
  {
    log("doPostInitialize:SUCCESS!");
    return LoginResult.SUCCESS;
  }


  /**
   * Runs instead of onPostExecute. It ignores the result passed in and always posts CANCELLED, and
   * it neither installs a client nor registers the connectivity receiver.
   */
  @Override
  protected void onCancelled(LoginResult result)
  {
    context.getTaskManager().onLoginTaskCompleted(this);
    
    LoginEvent event = new LoginEvent(this, com.oracle.content.mobile.android.session.LoginTask.LoginResult.CANCELLED);
    BusProvider.eventBus().post(event);
  }


  @Override
  protected final void onPostExecute(LoginResult result)
  {
    log("onPostExecute:" + result);
    
    context.getTaskManager().onLoginTaskCompleted(this);

    // With an account switch, the account becomes current on SUCCESS, and also when an existing
    // account fails for another reason such as OFFLINE or IO_EXCEPTION. A new account, CANCELLED
    // or INVALID_CREDENTIALS leaves the previous current account in place.
    if (switchAccounts)
    {
       // the last accessed account is set on success, or when an existing account
       // failed for a reason other than cancellation or invalid credentials
      if (result == LoginResult.SUCCESS)
      {
        log("set the last accessed account");
        SyncClientManager.setClient(syncClient);
        ServerAccountManager.setLastAccessedAccount(connectionProfile);
      }
      else if (connectionProfile != null 
          && !connectionProfile.isNewAccount() 
          && result != LoginResult.CANCELLED 
          && result != LoginResult.INVALID_CREDENTIALS) 
      {
        log("set the last accessed account");
        SyncClientManager.setClient(syncClient);
        ServerAccountManager.setLastAccessedAccount(connectionProfile);
      }
    }
    
    // Reached only on a successful switch; the SEVERE log does not stop the upload alias update
    // that follows.
    if (switchAccounts && result == LoginResult.SUCCESS)
    {
      if(!SyncClientManager.isInitialized())
      {
        LOG.severe(TAG + "Login successful, but sync client not initialized");
      }
      
      // The upload activity alias is enabled only when the server permits uploads for this client,
      // and disabled otherwise. DONT_KILL_APP keeps the process alive while the component state
      // changes.
      int enableComponent = syncClient.getItemsService().isUploadPermitted() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
      ComponentName compName = new ComponentName(context.getApplicationContext().getPackageName(), "com.oracle.content.mobile.android.upload.alias.UploadDataActivity");
      PackageManager packageManager = context.getPackageManager();
      packageManager.setComponentEnabledSetting(
          compName, 
          enableComponent, 
          PackageManager.DONT_KILL_APP);
    }
      
    // register the connectivity receiver once login has completed
    ConnectivityReceiver.register();
      
    // Posted last, so subscribers see the client and the last accessed account already set.
    LoginEvent event = new LoginEvent(this, result);
    BusProvider.eventBus().post(event);
  }
}
