/*
 * Lists the places a photo can be picked from; it is passed to pickPhoto.
 */
package com.mibenex.blurphoto.blurpics;

public enum PhotoSource{
    STORAGE,
    CAMERA,
    FACEBOOK,
    PACKS,
    GOOGLE_DRIVE;
}
