/*
 * Four history navigation modes; ApplyFilterTask navigates with POP_OFF.
 */
package com.mibenex.blurphoto.blurpics;

public enum HistoryMode {
    ADD, REPLACE, POP, POP_OFF
}
