/*
 * Lists the progress display styles: none, circular, linear and cat.
 */
package com.mibenex.blurphoto.blurpics.Layers;

public enum ProgressStyle {
     NONE,
     CIRCULAR,
     LINEAR,
     CAT
}
