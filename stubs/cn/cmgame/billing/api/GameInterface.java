/*
 * Stand-in for China Mobile's billing SDK (cn.cmgame.billing), which no package registry serves.
 * It bills nothing and answers unpaid: every doBilling reports failure (code 2) for its billing code.
 */
package cn.cmgame.billing.api;

import android.app.Activity;

public class GameInterface {
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Activity activity, int uiType, int payType, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(2, billingIndex, null); // 2: failed
	}
}
