// Stand-in for Fast Android Networking's error (see AndroidNetworking.java).
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
