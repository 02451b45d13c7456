/*
 * Keeps an app-wide passcode lock and manages the key that protects an offline encryption key. One
 * lazily created instance, bound to the application context, listens for screen-off broadcasts.
 * Activities report lifecycle events (onResumed, onPaused, onStopped, onExternalResult), which
 * move an AuthVerifierState machine; a Timer moves it to Locked after a delay. On the next
 * onResumed, an Initial or Locked state with a stored passcode hash launches
 * PasscodePromptActivity, whose entries go through verifyPasscode/checkPasscode and sign out after
 * five failures. The offline key stored in session preferences is encrypted with the key-store
 * public key when an entry exists, or else with a secret key derived from the passcode.
 */
package com.oracle.content.mobile.android.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.oracle.content.mobile.android.BaseFragmentActivity;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

import oracle.webcenter.sync.client.Hex;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This Security Manager saves the Passcode protected screen on top if required.
 * It saves from unauthorized access when the activity acquiring state and also when
 * the same left for a particular time interval.
 */
public final class SecurityManager extends BroadcastReceiver {

    /**
     * key for the passcode delay preference.
     */
    public static final String KEY_PREF_PASSCODE_DELAY = "pref_key_passcode_delay_in_mins";
    /**
     * Holds the hex string of the passcode hash. Whether this key is present alone decides
     * isPasscodeProtected.
     */
    public static final String KEY_PREF_PASSCODE_HASH = "pref_key_passcode_hash";


    /**
     * Alias used both to look up the key-store entry in the constructor and to create it in
     * createPrivateKey.
     */
    public static final String PRIVATE_KEY_ALIAS = "PRVK";
    /**
     * Stores the cipher enum's name; getCipherType falls back to AES_CIPHER when the key is
     * absent.
     */
    public static final String KEY_PREF_CIPHER_TYPE = "pref_cipher_type";
    /**
     * IV string saved beside the encrypted offline key; it is rewritten each time
     * encryptOfflineKey uses the secret key.
     */
    public static final String KEY_PREF_OFFLINE_IV = "pref_offline_iv";
    /**
     * Encrypted form of the offline key, as written by encryptOfflineKey and read by
     * getOfflineEncryptionKey and setPasscode.
     */
    public static final String KEY_PREF_OFFLINE_ENCRYPTION_KEY = "pref_offline_encryption_key";

    /**
     * Initial means no resume yet in this process; Disabled means no passcode or signed out;
     * Paused comes after onPause; Waiting means an external activity result is pending; Locking
     * means the lock timer is running; Locked means it fired; Checking means the prompt is shown.
     */
    private enum AuthVerifierState {
        Initial,
        Disabled,
        Locked,
        Unlocked,
        Waiting,
        Paused,
        Locking,
        Checking
    }



    /**
     * Without a passcode the lock timer uses this interval. With a passcode it uses min(delay,
     * MAX_TIMER_INTERVAL), and either way the result is floored at MIN_TIMER_INTERVAL. Example: a
     * delay of 20 min gives 1,200,000 ms, capped to 900,000; a delay of 0 gives 0, raised to
     * 5,000.
     */
    private static final long SESSION_EXPIRE_INTERVAL = 30 * 60 * 1000;   //30 mins
    private static final long MAX_TIMER_INTERVAL = 15 * 60 * 1000;  // 15 mins
    private static final long MIN_TIMER_INTERVAL = 5 * 1000; // 5 seconds

    /**
     * Used when no delay preference is stored, so a passcode-protected session locks after the
     * 5-second floor.
     */
    private static final int DEFAULT_PASSCODE_DELAY = 0; //0 mins
    /**
     * Substituted for a null passcode when deriving the secret key, so setPasscode(null) still
     * leaves a usable key.
     */
    private static final String DEFAULT_PASSCODE_STRING = "default_value";

    /**
     * checkPasscode signs out once this many non-empty attempts have failed since the counter was
     * last reset.
     */
    private static final int MAX_ATTEMPT_COUNT = 5;

    private static final Logger LOG = LogUtil.getLogger(SecurityManager.class);

    /**
     * The application context passed by instance(). It is used for preferences and for the
     * receiver registration.
     */
    private final Context appContext;

    private static SecurityManager instance;
    /**
     * All lock tasks run on this single timer thread; verificationTask tracks the one that is
     * pending.
     */
    private final Timer verificationTimer = new Timer();

    /**
     * Volatile because the timer thread and the UI thread both read and write it. onScreenOff,
     * onResumed, startVerificationTimer and onLockTimer are synchronized; the other writers are
     * plain assignments.
     */
    private volatile AuthVerifierState state = AuthVerifierState.Initial;
    private TimerTask verificationTask;

    /**
     * The most recently resumed activity; startVerificationActivity launches the prompt from it.
     */
    private BaseFragmentActivity activity;
    /**
     * Held only in memory and null until setPasscode or a successful verifyPasscode derives it.
     * getSecretKey throws while it is null.
     */
    private SecretKey secretKey;

    /**
     * When non-null, this entry's public key is used instead of secretKey to encrypt the offline
     * key.
     */
    private KeyStore.PrivateKeyEntry privateKeyEntry;
    /**
     * Counts attempts since the prompt was last launched or since the last successful
     * verification.
     */
    private int attemptCount;

    private SecurityManager(Context context) {
        appContext = context;
        privateKeyEntry = Crypto.getKeyStoreEntry(PRIVATE_KEY_ALIAS);
        // Screen-off on the application context is what starts or forces the lock outside the
        // activity callbacks.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Uses double-checked locking. It throws IllegalStateException if ContentApplication.appCtx()
     * is still null, so it must not be called before the application object exists.
     */
    public static SecurityManager instance() {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) {
                    final ContentApplication applicationCtx = ContentApplication.appCtx();
                    if (applicationCtx == null) {
                        throw new IllegalStateException(
                                "Application has not yet been initialized");
                    }
                    instance = new SecurityManager(applicationCtx);
                }
            }

        }

        return instance;
    }



    public void setPasscode(final CharSequence passcode) {
        // A null passcode stores a null hash, which turns protection off.
        String hash = passcode != null ? Hex.toHexString(Crypto.secureHash(passcode)) : null;
        setPasscodeHashString(hash);

        //Update the encryption key
        String encryptedCipherKey = PreferenceKeys.getSessionPreferences(appContext).getString(KEY_PREF_OFFLINE_ENCRYPTION_KEY, null);
        // The stored offline key must be decrypted while the old secret key is still in memory.
        // The next line replaces that key, after which the old ciphertext could no longer be read.
        // This may throw if there is neither a key-store entry nor a secret key.
        Crypto.CredentialsHolder holder = decryptOfflineKey(encryptedCipherKey);
        // overwrite is true, so the key is always re-derived from the new passcode, or from
        // DEFAULT_PASSCODE_STRING when the passcode is null.
        createSecretKey(passcode, true);
        if (holder != null) {
            // Re-encrypts the same key material under the current key, so data protected by the
            // offline key stays readable.
            encryptOfflineKey(holder);
            holder.obfuscate();
        }
    }

    public void setPasscodeHashString(final String hash) {
        PreferenceKeys.getSessionPreferences(appContext).edit().
                putString(KEY_PREF_PASSCODE_HASH, hash).apply();
        // A non-null hash sets the state to Unlocked, so the user who just set the passcode is not
        // prompted. A null hash sets it to Disabled.
        state = (hash!=null) ? AuthVerifierState.Unlocked : AuthVerifierState.Disabled;
    }

    private byte[] getPasscodeHash() {
        final String hash = PreferenceKeys.getSessionPreferences(appContext).
                getString(KEY_PREF_PASSCODE_HASH, null);
        // Returns null when no passcode is set; the callers treat that as "not protected".
        return hash != null ? Hex.toBytes(hash) : null;
    }

    /**
     * Passcode protection depends on the status of passcode set by the user.
     */
    public boolean isPasscodeProtected() {
        return getPasscodeHash() != null;
    }

    /**
     * Verifies the passcode against the saved value and marks the same based on success or failure status
     *
     * @param passcode to be set
     * @return the status of the passcode verification
     */
    public boolean verifyPasscode(final CharSequence passcode) {
        // commons-lang Validate.notNull throws IllegalArgumentException on null.
        Validate.notNull(passcode);
        final byte[] hash = getPasscodeHash();
        // Compares the stored bytes with a fresh hash of the input. This is always false when no
        // hash is stored.
        final boolean success = hash != null && Arrays.equals(hash, Crypto.secureHash(passcode));
        if (success) {
            // overwrite is false, so an existing in-memory key is kept. A key is derived only when
            // none exists, for example after the process restarts.
            createSecretKey(passcode, false);
        }
        return success;
    }

    public int getPasscodeDelayInMins() {
        final String value = PreferenceKeys.getSessionPreferences(appContext).
                getString(KEY_PREF_PASSCODE_DELAY, null);
        // Integer.parseInt throws NumberFormatException if the stored string is not numeric.
        return (value != null) ? Integer.parseInt(value) : DEFAULT_PASSCODE_DELAY;
    }

    public void setPasscodeDelayInMins(int delay) {
        // Stored as a string because getPasscodeDelayInMins reads it with getString and parses it.
        String value = Integer.toString(delay);
        PreferenceKeys.getSessionPreferences(appContext).edit().
                putString(KEY_PREF_PASSCODE_DELAY, value).apply();
    }

    public void createPrivateKey() {
        // Replaces the entry in memory; an offline key that is already stored is not re-encrypted
        // here.
        privateKeyEntry = Crypto.createKeyStoreEntry(PRIVATE_KEY_ALIAS);
    }

    public KeyStore.PrivateKeyEntry getPrivateKey() {
        return privateKeyEntry;
    }

    /**
     * If key derivation fails, the error is only logged and secretKey keeps its previous value,
     * possibly null.
     */
    private void createSecretKey(CharSequence passcode, boolean overwrite) {
        if (secretKey == null || overwrite) {
            try {
                secretKey = Crypto.generateSecretKey(passcode == null ? DEFAULT_PASSCODE_STRING : passcode);
            } catch (GeneralSecurityException e) {
                LOG.log(Level.SEVERE, "Cannot generate a secret key", e);
            }
        }
    }

    public SecretKey getSecretKey() {
        // Throws rather than returning null, so no encryption or decryption can proceed without a
        // key.
        if (secretKey == null) {
            LOG.fine("Secret key not initialized");
            throw new IllegalStateException("Secret key not initialized");
        }
        return secretKey;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.log(Level.FINE,intent.getAction());
        // Other actions are only logged.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onScreenOff();
        }
    }

    /**
     * Unlocked or Paused starts the lock timer. Waiting, meaning an external activity is in front,
     * locks at once when a passcode is set: the state is set to Locking and onLockTimer runs
     * synchronously, which turns it into Locked. All other states are ignored.
     */
    private synchronized void onScreenOff() {
        switch (state) {
            case Unlocked:
            case Paused:
                startVerificationTimer();
                break;
            case Waiting:
                if (isPasscodeProtected()) {
                    state = AuthVerifierState.Locking;
                    onLockTimer();
                }
                break;
        }

    }

    public void onPaused(Activity activity) {
        // Only an unlocked session becomes Paused, and only Paused lets onStopped start the timer.
        if (state == AuthVerifierState.Unlocked) {
            state = AuthVerifierState.Paused;
        }
    }

    public void onStopped(Activity activity) {
        // Example: Unlocked, then onPaused gives Paused, then onStopped gives Locking with a 5,000
        // ms timer when the delay is 0.
        if (state == AuthVerifierState.Paused) {
            startVerificationTimer();
        }
    }

    public void onExternalResult(Activity activity) {
        // Waiting makes onPaused and onStopped do nothing, so no timer starts while an external
        // activity is shown. A screen-off in this state locks immediately.
        if (state == AuthVerifierState.Unlocked) {
            state = AuthVerifierState.Waiting;
        }
    }

    /**
     * Example: if the timer has fired, the state is Locked and a stored hash launches the prompt.
     * If the activity resumes before the timer fires, Locking becomes Unlocked, and the pending
     * task later finds a state other than Locking and changes nothing. Unlocked and Disabled pass
     * through the switch unchanged.
     */
    public synchronized void onResumed(BaseFragmentActivity activity) {
        this.activity = activity;
        switch (state) {
            case Initial:
                // This is the first resume in the process: prompt if a hash is stored, otherwise
                // mark the session as Disabled.
                if (isPasscodeProtected())
                {
                    startVerificationActivity();
                }
                else
                    state = AuthVerifierState.Disabled;
                break;
            case Locked:
                if (isPasscodeProtected()) {
                    startVerificationActivity();
                }
                else {
                    // Locked without a passcode means the session interval expired, so the sync
                    // client is shut down and the login screen is opened.
                    ServerAccountManager.executeExit();
                    IntentGenerator.invokeLogin(this.activity, false);
                }
                break;
            case Waiting:
            case Paused:
            case Locking:
                state = AuthVerifierState.Unlocked;
                break;
            case Checking:
                // The prompt has not yet succeeded, so it is launched again on every resume until
                // verification sets the state to Unlocked.
                startVerificationActivity();
                break;
        }

        // Account checks run only once the session is usable; a Checking state skips them.
        if (state == AuthVerifierState.Unlocked || state == AuthVerifierState.Disabled) {
            final ConnectionProfile lastAccessedAccount = ServerAccountManager.getLastAccessedAccount();
            // Activities that implement ConnectionProfileNotRequired may run with no last accessed
            // account.
            if (lastAccessedAccount == null && !(activity instanceof ServerAccountManager.ConnectionProfileNotRequired)) {
                //Since the last accessed account is null, it means that either this is a fresh install / the application
                //was restarted due to process termination.
                LOG.log(Level.INFO, "Process was restarted by the Android. Starting Login.");
                IntentGenerator.invokeLogin(activity, true);
                return;
            }

            // Activities that implement this callback are notified, and the account-ID comparison
            // below is skipped for them.
            if (activity instanceof PasscodeVerifiedCallback) {
                ((PasscodeVerifiedCallback) activity).onPasscodeVerified();
            }

            //Check if the last accessed account is equal to the account ID of the activity next to be loaded.
            //If not equal, start login.
            else if (lastAccessedAccount != null && !StringUtils.equals(lastAccessedAccount.getAccountId(), activity.getAccountId())) {
                Bundle args = new Bundle();
                // Passes the account ID this activity expects to the login screen.
                args.putString("oracle.wcc.intent.extra.ACCOUNT_ID", activity.getAccountId());
                IntentGenerator.invokeLogin(activity, true, args);
            }
        }
    }

    private void startVerificationActivity() {
        // Setting Checking first makes later resumes relaunch the prompt. Resetting the counter
        // gives each prompt MAX_ATTEMPT_COUNT tries.
        state = AuthVerifierState.Checking;
        final Intent intent = new Intent(activity, PasscodePromptActivity.class);
        activity.startActivity(intent);
        attemptCount = 0;
    }

    /**
     * Wraps checkPasscode. On success it unlocks the session and resets the counter before passing
     * the result to the caller's callback.
     */
    public void verifyPasscode(Activity activity, final VerifyCallback callback, final CharSequence passcode) throws IllegalArgumentException, IllegalStateException {
        checkPasscode(activity, new VerifyCallback() {
            @Override
            public void onVerificationResult(final boolean result) {
                if (result) {
                    state = AuthVerifierState.Unlocked;
                    attemptCount = 0;
                }
                callback.onVerificationResult(result);
            }
        }, passcode);
    }

    public void checkPasscode(Activity activity, VerifyCallback callback, final CharSequence passcode) {
        // Null or empty input reports failure without counting as an attempt.
        if (passcode == null || passcode.length() == 0) {
            callback.onVerificationResult(false);
            return;
        }

        // The attempt is counted before it is checked. Example: the fifth wrong entry brings the
        // count to 5, which is at least 5, so signoutImmediately starts sign-out and finishes the
        // activity; the callback still receives false afterwards.
        attemptCount++;
        final boolean result = verifyPasscode(passcode);
        if (!result && (attemptCount >= MAX_ATTEMPT_COUNT)) {
            LOG.log(Level.INFO, "Max passcode attempts reached");
            ServerAccountManager.signoutImmediately(activity);
        }
        callback.onVerificationResult(result);
    }

    private long getPasscodeTimer() {
        // Converts minutes to milliseconds; for example, 2 gives 120,000.
        return getPasscodeDelayInMins() * 60 * 1000;
    }

    private synchronized void startVerificationTimer() {
        long milliSeconds = isPasscodeProtected() ? Math.min(getPasscodeTimer(), MAX_TIMER_INTERVAL) : SESSION_EXPIRE_INTERVAL;
        milliSeconds = Math.max(MIN_TIMER_INTERVAL, milliSeconds);
        // Locking must be set before scheduling, because onLockTimer only locks from this state.
        state = AuthVerifierState.Locking;
        if (verificationTask != null) {
            // Cancels an earlier pending task, so only the latest interval counts.
            verificationTask.cancel();
        }
        verificationTask = new TimerTask() {
            @Override
            public void run() {
                onLockTimer();
            }
        };

        verificationTimer.schedule(verificationTask, milliSeconds);
    }



    /**
     * Runs on the timer thread, or directly from onScreenOff. Only Locking becomes Locked, so a
     * resume or sign-out in between prevents the lock.
     */
    private synchronized void onLockTimer() {
        if (state == AuthVerifierState.Locking) {
            state = AuthVerifierState.Locked;
        }
        verificationTask = null;
    }

    /**
     * Locks the session immediately.
     */
    public void passcodeLock() {
        // The next onResumed shows the prompt, or opens login when no passcode is set.
        state = AuthVerifierState.Locked;
    }

    /**
     * Called when signing out to the server.
     */
    public void onSignOut() {
        // Disabled also stops a pending timer task from locking, because it no longer finds
        // Locking.
        state = AuthVerifierState.Disabled;
    }

    public String getCipherIV() {
        return PreferenceKeys.getSessionPreferences(appContext).getString(KEY_PREF_OFFLINE_IV, null);
    }

    public void setCipherIV(String iv) {
        PreferenceKeys.getSessionPreferences(appContext).edit().
                putString(KEY_PREF_OFFLINE_IV, iv).apply();
    }

    private Crypto.CipherType getCipherType() {
        final String typeValue = PreferenceKeys.getSessionPreferences(appContext).getString(KEY_PREF_CIPHER_TYPE, null);
        // Enum valueOf throws IllegalArgumentException for a stored name that is not a constant.
        return (typeValue != null) ? Crypto.CipherType.valueOf(typeValue) : Crypto.CipherType.AES_CIPHER;
    }

    public void setCipherType(Crypto.CipherType cipherType) {
        PreferenceKeys.getSessionPreferences(appContext).edit().
                putString(KEY_PREF_CIPHER_TYPE, cipherType.name()).apply();
    }


    /**
     * Returns the offline encryption key for the current user either
     * from the shared preferences or create a new one
     *
     * @return key
     */
    public Crypto.CredentialsHolder getOfflineEncryptionKey() {
        final String encryptedCipherKey = PreferenceKeys.getSessionPreferences(appContext).getString(KEY_PREF_OFFLINE_ENCRYPTION_KEY, null);
        // The first call creates and stores a key, and later calls decrypt that same stored key.
        return (encryptedCipherKey == null) ? createOfflineEncryptionKey() : decryptOfflineKey(encryptedCipherKey);
    }


    private Crypto.CredentialsHolder createOfflineEncryptionKey() {
        // 16 random bytes, hex-encoded into 32 characters. The key is encrypted and saved before
        // it is returned.
        final byte[] randomkey = Crypto.getRandomBytes(16);
        Crypto.CredentialsHolder holder = Crypto.constructHolder(Hex.toHexString(randomkey));
        encryptOfflineKey(holder);
        return holder;
    }

    /**
     * Returns null for null input, which lets setPasscode run when no key is stored yet. Any
     * GeneralSecurityException becomes an IllegalStateException.
     */
    private Crypto.CredentialsHolder decryptOfflineKey(String encryptedCipherKey) {
        Crypto.CredentialsHolder holder = null;
        if (encryptedCipherKey != null) {
            try {
                if (privateKeyEntry != null) {
                    try {
                        holder = Crypto.decrypt(privateKeyEntry.getPrivateKey(), encryptedCipherKey);
                    } catch (BadPaddingException e) {
                        LOG.log(Level.INFO, "Error reading offline encryption key, trying an upgrade", e);
                        holder = Crypto.decrypt(getSecretKey(), getCipherIV(), encryptedCipherKey, getCipherType());
                        encryptOfflineKey(holder);
                    }
                } else {
                    Crypto.CipherType cipherType = getCipherType();
                    holder = Crypto.decrypt(getSecretKey(), getCipherIV(), encryptedCipherKey, cipherType);
                    // A stored cipher type other than AES_CIPHER is re-encrypted, and
                    // encryptOfflineKey then records AES_CIPHER.
                    if (cipherType != Crypto.CipherType.AES_CIPHER) {
                        LOG.log(Level.INFO, "Upgrading AES cipher for offline key");
                        encryptOfflineKey(holder);
                    }
                }
            } catch (GeneralSecurityException e) {
                LOG.log(Level.SEVERE, "Cannot decrypt the offline key", e);
                throw new IllegalStateException(e);
            }
        }
        return holder;
    }

    /**
     * Saves the new encrypted offline key in the shared preferences
     *
     * @param holder
     */
    public void encryptOfflineKey(Crypto.CredentialsHolder holder) {
        try {
            String encryptedKey;
            // The key-store public key is preferred whenever an entry exists; the secret key is
            // used only otherwise.
            if (privateKeyEntry != null) {
                encryptedKey = Crypto.encrypt(privateKeyEntry.getCertificate().getPublicKey(), holder);
            } else {
                // A fresh IV is generated for each encryption. It has to be saved, because
                // decryption needs the same IV.
                final String iv = Crypto.generateInitializationVector();
                encryptedKey = Crypto.encrypt(getSecretKey(), iv, holder);
                setCipherIV(iv);
                setCipherType(Crypto.CipherType.AES_CIPHER);
            }
            // Reached only if encryption succeeded; on failure nothing more is saved and
            // IllegalStateException is thrown.
            PreferenceKeys.getSessionPreferences(appContext).edit()
                    .putString(KEY_PREF_OFFLINE_ENCRYPTION_KEY, encryptedKey).apply();
        } catch (GeneralSecurityException e) {
            LOG.log(Level.SEVERE, "Cannot encrypt the offline key", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Receives the result of checkPasscode and of the wrapping verifyPasscode.
     */
    public interface VerifyCallback {
        /**
         * Notifies the result of passcode verification.
         *
         * @param success whether the verification was successful
         */
        void onVerificationResult(final boolean success);
    }


    /**
     * Implemented by activities that want to be told when onResumed finds the session unlocked or
     * disabled.
     */
    public interface PasscodeVerifiedCallback {
        void onPasscodeVerified();
    }
}
