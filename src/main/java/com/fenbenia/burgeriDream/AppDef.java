/*
 * Holds one global, mutable debug switch that starts out off.
 */
package com.fenbenia.burgeriDream;

public class AppDef {

	public static boolean DEBUG_MODE = false;

}
