package com.fendavex;

import android.app.Activity;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.util.HashMap;

public class AndPay implements PayInterface {
	private Activity activity;
	/**
	 * Both fields are static and overwritten on every pay call, so the callback always reports the
	 * code and random number of the most recent request.
	 */
	static String payCode = "";//支付bilingId
	static int randNum = 0;// 支付随机数

	public AndPay(Activity activity) {
		try {
			this.activity = activity;
			GameInterface.initializeApp(this.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 支付回调
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		public void onResult(int resultCode, String bilingId, Object ob) {
			String result = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			switch (resultCode) {
			// Result codes are remapped for Lua: 1 becomes 0 (success), 2 becomes 1 (failure), and
			// any other code becomes 2 (cancel).
			case 1:
				result = "购买道具：[" + bilingId + "] 成功！";
				map.put("result", 0);
				break;
			case 2:
				result = "购买道具：[" + bilingId + "] 失败！";
				map.put("result", 1);
				break;
			default:
				result = "购买道具：[" + bilingId + "] 取消！";
				map.put("result", 2);
			}
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
			// Operator 5 matches the value FendaVex assigns when it creates this channel.
			map.put("operator", 5);
			map.put("payType", payCode);
			map.put("randNum", randNum);
			FendaVex.callBack(FendaVex.hashMapToJson(map));
		}
	};

	@Override
	public void pay(String payCode, int randNum) {
		AndPay.payCode = payCode;
		AndPay.randNum = randNum;
		try {
			GameInterface.doBilling(activity, 2, 2, AndPay.payCode, null, payCallback);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
