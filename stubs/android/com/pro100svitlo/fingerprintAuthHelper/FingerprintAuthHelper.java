/*
 * Stand-in for the fingerprint helper library, which no registry here serves: a small helper
 * written for this project from its callers. It hands the sensor on to androidx
 * FingerprintManagerCompat.
 */
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.provider.Settings;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Error codes given to FahListener.onFingerprintStatus: NO_HARDWARE and NO_FINGERPRINTS when the
 * sensor can't listen, 100 plus the platform's help code (104 too slow, 105 too fast), 200 plus
 * its error code (207 locked out), and NOT_RECOGNIZED for a finger that does not match.
 */
public class FingerprintAuthHelper {

    public static final int NO_HARDWARE = -101;
    public static final int NO_FINGERPRINTS = -102;
    public static final int NOT_RECOGNIZED = 208;
    private static final int MAX_TRIES = 5;
    private static final long LOCKOUT_MILLIS = 30000;
    private static final int LOCKOUT_ERROR = 7;

    private Context context;
    private FahListener listener;
    private final FingerprintManagerCompat manager;
    private CancellationSignal cancellationSignal;
    private CountDownTimer lockoutTimer;
    private int triesLeft = MAX_TRIES;

    private FingerprintAuthHelper(Context context, FahListener listener) {
        this.context = context;
        this.listener = listener;
        this.manager = FingerprintManagerCompat.from(context);
    }

    public boolean isHardwareEnable() {
        return manager.isHardwareDetected();
    }

    public boolean isFingerprintEnrolled() {
        return manager.hasEnrolledFingerprints();
    }

    /**
     * Whether the user has done their part: a print is enrolled on this device.
     */
    public boolean canListenByUser() {
        return isFingerprintEnrolled();
    }

    /**
     * Whether a scan can start now; with showError, the reason it can't goes to the listener.
     */
    public boolean canListen(boolean showError) {
        int error = !isHardwareEnable() ? NO_HARDWARE : !isFingerprintEnrolled() ? NO_FINGERPRINTS : 0;
        if (error != 0 && showError && listener != null) {
            listener.onFingerprintStatus(false, error, "Fingerprint can't be used");
        }
        return error == 0 && lockoutTimer == null;
    }

    public void startListening() {
        if (cancellationSignal != null || !canListen(true)) return;
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, 0, cancellationSignal, callback, null);
        if (listener != null) listener.onFingerprintListening(true, 0);
    }

    public void stopListening() {
        if (cancellationSignal != null) cancellationSignal.cancel();
        cancellationSignal = null;
    }

    public int getTriesCountLeft() {
        return triesLeft;
    }

    public void openSecuritySettings() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onDestroy() {
        stopListening();
        if (lockoutTimer != null) lockoutTimer.cancel();
        listener = null;
        context = null;
    }

    private void lockOut() {
        stopListening();
        triesLeft = 0;
        lockoutTimer = new CountDownTimer(LOCKOUT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) listener.onFingerprintListening(false, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                lockoutTimer = null;
                triesLeft = MAX_TRIES;
                startListening();
            }
        }.start();
    }

    private final FingerprintManagerCompat.AuthenticationCallback callback =
            new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    triesLeft = MAX_TRIES;
                    cancellationSignal = null;
                    if (listener != null) listener.onFingerprintStatus(true, 0, "");
                }

                @Override
                public void onAuthenticationFailed() {
                    if (triesLeft > 0) triesLeft--;
                    if (listener != null) listener.onFingerprintStatus(false, NOT_RECOGNIZED, "Not recognized");
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    if (listener != null) listener.onFingerprintStatus(false, 100 + helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    cancellationSignal = null;
                    if (listener != null) listener.onFingerprintStatus(false, 200 + errMsgId, errString);
                    if (errMsgId == LOCKOUT_ERROR) lockOut();
                }
            };

    public static class Builder {
        private final Context context;
        private final FahListener listener;

        public Builder(Context context, FahListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(context, listener);
        }
    }
}
