// Stand-in for hailong BiometricPrompt (com.hailong.biometricprompt.fingerprint.FingerprintCallback):
// the outcomes of one fingerprint verification.
package com.hailong.biometricprompt.fingerprint;

public interface FingerprintCallback {

    void onHwUnavailable();

    void onNoneEnrolled();

    void onSucceeded();

    void onFailed();

    void onUsepwd();

    void onCancel();
}
