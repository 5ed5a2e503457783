// Stand-in for hailong BiometricPrompt (com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager):
// build() checks the device's platform FingerprintManager and starts one authentication, reporting
// the outcome to the callback. No prompt dialog is shown.
package com.hailong.biometricprompt.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FingerprintVerifyManager {

    private final FingerprintCallback mCallback;

    private FingerprintVerifyManager(Builder builder) {
        mCallback = builder.mCallback;
        FingerprintManager manager = Build.VERSION.SDK_INT >= 23
                ? (FingerprintManager) builder.mActivity.getSystemService(Context.FINGERPRINT_SERVICE) : null;
        if (manager == null || !manager.isHardwareDetected()) {
            mCallback.onHwUnavailable();
        } else if (!manager.hasEnrolledFingerprints()) {
            mCallback.onNoneEnrolled();
        } else {
            // This stub never calls onUsepwd(), while the library reports it when the user picks
            // the password option in its prompt dialog.
            manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    mCallback.onSucceeded();
                }

                @Override
                public void onAuthenticationFailed() {
                    mCallback.onFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                        mCallback.onCancel();
                    } else {
                        mCallback.onFailed();
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private FingerprintCallback mCallback;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            mCallback = callback;
            return this;
        }

        /** Starts the verification. */
        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }
}
