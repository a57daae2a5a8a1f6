/*
 * Same help activity, unchanged, under another class name.
 */
package com.mibenex.blurphoto.blurpics.Help;

public class BlurPhotoHelpMenu
        extends BlurPhotoHelpActivity
{
}
