/*
 * Stand-in for the fingerprint helper library's listener, which no registry here serves.
 * Written for this project from its callers.
 */
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {

    /**
     * One scan's result. On failure, errorType is FingerprintAuthHelper's code for it.
     */
    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    /**
     * milliseconds is the lock-out time still to wait, or 0 once the sensor listens again.
     */
    void onFingerprintListening(boolean isListening, long milliseconds);
}
