// Stand-in for the vivo push SDK (com.vivo.push.util): thrown when the app's push setup is incomplete.
package com.vivo.push.util;

public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
