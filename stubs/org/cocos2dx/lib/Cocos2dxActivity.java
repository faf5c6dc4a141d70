/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which no package registry serves. It
 * renders nothing; runOnGLThread queues the Runnable on the main looper, so it runs after the
 * caller returns, as on the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler glThread = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable) {
		glThread.post(runnable);
	}
}
