// Replacement for com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper, with the members the app
// calls, over Android's fingerprint manager (androidx FingerprintManagerCompat). It reports to FahListener:
// success; a help message as 100 + its code (104 too slow, 105 too fast); an error as 200 + its code;
// an unrecognised finger as 202 with one try fewer left; -101 no hardware, -102 no fingerprint enrolled;
// after the last try 207, then the lock-out's time left through onFingerprintListening until it is over (0).
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintAuthHelper {

    private static final int MAX_TRIES = 5;
    private static final long LOCKOUT_MILLIS = 30000;

    private final Context context;
    private final FahListener listener;
    private final FingerprintManagerCompat manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CancellationSignal cancellationSignal;
    private int triesCountLeft = MAX_TRIES;
    private long lockedUntil;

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

    public boolean canListenByUser() {
        return isHardwareEnable() && isFingerprintEnrolled();
    }

    public boolean canListen(boolean showError) {
        int error = !isHardwareEnable() ? -101 : !isFingerprintEnrolled() ? -102 : 0;
        if (error != 0 && showError) {
            listener.onFingerprintStatus(false, error, error == -101 ? "No fingerprint hardware" : "No fingerprint enrolled");
        }
        return error == 0 && SystemClock.elapsedRealtime() >= lockedUntil;
    }

    public int getTriesCountLeft() {
        return triesCountLeft;
    }

    public void startListening() {
        if (SystemClock.elapsedRealtime() < lockedUntil) {
            handler.removeCallbacks(lockoutTick);
            handler.post(lockoutTick);
        } else if (cancellationSignal == null && canListen(true)) {
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, 0, cancellationSignal, callback, null);
            listener.onFingerprintListening(true, 0);
        }
    }

    public void stopListening() {
        handler.removeCallbacks(lockoutTick);
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void onDestroy() {
        stopListening();
    }

    public void openSecuritySettings() {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    private void lockOut() {
        stopListening();
        lockedUntil = SystemClock.elapsedRealtime() + LOCKOUT_MILLIS;
        listener.onFingerprintStatus(false, 200 + FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many tries");
        handler.post(lockoutTick);
    }

    private final Runnable lockoutTick = new Runnable() {
        @Override
        public void run() {
            long timeLeft = lockedUntil - SystemClock.elapsedRealtime();
            if (timeLeft > 0) {
                listener.onFingerprintListening(false, timeLeft);
                handler.postDelayed(this, 1000);
            } else {
                triesCountLeft = MAX_TRIES;
                startListening();
            }
        }
    };

    private final FingerprintManagerCompat.AuthenticationCallback callback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            cancellationSignal = null;
            triesCountLeft = MAX_TRIES;
            listener.onFingerprintStatus(true, -1, "");
        }

        @Override
        public void onAuthenticationFailed() {
            if (--triesCountLeft > 0) {
                listener.onFingerprintStatus(false, 202, "Fingerprint not recognized");
            } else {
                lockOut();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            listener.onFingerprintStatus(false, 100 + helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            cancellationSignal = null;
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                lockOut();
            } else {
                listener.onFingerprintStatus(false, 200 + errMsgId, errString);
            }
        }
    };
}
