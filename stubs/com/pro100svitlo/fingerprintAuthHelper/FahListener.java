// Replacement for com.pro100svitlo.fingerprintAuthHelper's listener, as its callers use it.
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {

    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    void onFingerprintListening(boolean listening, long milliseconds);
}
