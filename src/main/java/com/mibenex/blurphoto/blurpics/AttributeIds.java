/*
 * Holds one public table of integer identifiers whose elements stay writable.
 */
package com.mibenex.blurphoto.blurpics;

public final class AttributeIds {

	
	public static final int[] ATTRIBUTE_IDS = new int[]{
		2130771989,
		2130772197,
		2130772298,
		2130772299,
		2130772300,
		2130772301,
		2130772302,};
}
