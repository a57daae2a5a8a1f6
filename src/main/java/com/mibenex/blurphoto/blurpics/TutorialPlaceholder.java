/*
 * Empty final class with no members; it cannot be subclassed.
 */
package com.mibenex.blurphoto.blurpics;

public final class TutorialPlaceholder
{
}
