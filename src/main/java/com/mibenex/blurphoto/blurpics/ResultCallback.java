/*
 * Reports whether an operation, such as a photo pick, succeeded.
 */
package com.mibenex.blurphoto.blurpics;

public interface ResultCallback {
    void onResult(boolean success);
}
