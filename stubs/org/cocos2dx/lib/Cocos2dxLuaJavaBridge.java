/*
 * Stand-in for the cocos2d-x engine's Lua bridge, which no package registry serves. There is no
 * Lua here: it logs, under the tag "Cocos2dxLuaJavaBridge", what the game's Lua function would
 * receive and when the function is released.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
	}
}
