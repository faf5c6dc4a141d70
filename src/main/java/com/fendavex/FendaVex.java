package com.fendavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 管理类，根据运营商选择不同得支付渠道
 * */
public class FendaVex {
	private static Cocos2dxActivity activity;
	private static PayInterface mPay;
	private static String imei = null;
	private static String imsi = null;
	private static int operator = 0;
	static int luaPayCallbackFunction;

	/**
	 * Only an IMSI that maps to operator 5 creates a payment channel. For any other IMSI, mPay
	 * stays null and operator stays 0.
	 */
	public FendaVex(Cocos2dxActivity activity) {
		FendaVex.activity = activity;
		final int op = getOperatorByImsi(getImsi(FendaVex.activity));
		switch (op) {
		case 5:
			operator = 5;
			mPay = new AndPay(FendaVex.activity);
			break;
		default:
			break;
		}
	}

	/**
	 * 计费
	 * 
	 * @param code
	 *            计费码
	 * @param randNum
	 *            随机数
	 * @param luaPayCallbackFunction
	 *            计费完成返回函数
	 * */
	public static void pay(final String code, final int randNum, int luaPayCallbackFunction) {
		// Unless operator is 5, the request is ignored and the Lua callback is never called.
		if (operator == 5) {
			// Only one callback is stored. A second pay before the first result arrives replaces
			// it.
			FendaVex.luaPayCallbackFunction = luaPayCallbackFunction;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPay.pay(code, randNum);
				}
			});
		}
	}

	/**
	 * 计费完成后通知lua
	 * 
	 * @param result
	 *            计费返回的json字符串
	 * */
	public static void callBack(final String result) {
		// The Lua callback runs on the GL thread and is released after one call.
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FendaVex.luaPayCallbackFunction, result);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(FendaVex.luaPayCallbackFunction);
			}
		});
	}

	/**
	 * 传入HashMap<String , Object>类型转换成JSON字串返回
	 * 
	 * @param map
	 * @return json字符串
	 */
	public static String hashMapToJson(HashMap<String, Object> map) {
		String result = "{";
		Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
		Map.Entry<String, Object> entry;
		String name = "";
		String value = "";
		while (entries.hasNext()) {
			entry = entries.next();
			name = entry.getKey();
			result += "\"" + name + "\":";
			value = entry.getValue() == null ? "" : entry.getValue().toString().replace("\\", "\\\\").replace("\"", "\\\"");
			result += '"' + value + '"' + ",";// body,
		}
		result = result.substring(0, result.lastIndexOf(",")) + "}";
		return result;
	}

	/**
	 * 获取手机IMEI
	 * 
	 * @param context
	 * @return IMEI
	 */
	private static String getImei(Context context) {
		// The value is cached after the first non-blank read and queried again only while it is
		// null or blank.
		if (imei == null || imei.trim().length() <= 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		}
		return imei;
	}

	/**
	 * 获取手机IMSI
	 * 
	 * @param context
	 * @return IMSI
	 */
	private static String getImsi(Context context) {
		if (imsi == null || imsi.trim().length() <= 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		}
		return imsi;
	}

	/** MTK 双卡 获取手机序列号 */
	private static String checkMtkDoubleSim(Context context) {
		String imsiSIM1 = null;
		String imsiSIM2 = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Reflection is used here. Any missing class, field or method makes the method return
			// null.
			Class<?> c = Class.forName("com.android.internal.telephony.Phone");
			Field fields1 = c.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			int simId_1 = (Integer) fields1.get(null);

			Field fields2 = c.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			int simId_2 = (Integer) fields2.get(null);
			System.out.println("MTK:" + simId_1 + "," + simId_2);

			Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);

			imsiSIM1 = (String) m.invoke(telephonyManager, simId_1);
			imsiSIM2 = (String) m.invoke(telephonyManager, simId_2);
			System.out.println("MTK:" + imsiSIM1 + "," + imsiSIM2);
			// If slot 1 is empty, slot 2 is used. If both are empty, the result is null.
			if (imsiSIM1 == null || "".equals(imsiSIM1)) {// 如果第一张卡的imsi为空，则取第二张卡的imsi（这个只适用于双卡中，只有一张插了卡且在第二个卡槽中）
				if (imsiSIM2 != null && !"".equals(imsiSIM2)) {
					imsiSIM1 = imsiSIM2;
				} else {
					imsiSIM1 = null;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return imsiSIM1;
	}

	/**
	 * 高通 双卡 获取手机序列号
	 */
	private static String checkQualcommDoubleSim(Context context) {
		String imsiSIM1 = null;
		String imsiSIM2 = null;
		// android.telephony.MSimTelephonyManager
		Class<?> MSimTelephonyManagerClz;
		try {
			MSimTelephonyManagerClz = Class.forName("android.telephony.MSimTelephonyManager");

			// getService
			Object mgr = context.getSystemService("phone_msim");
			Method getSubscriberId = MSimTelephonyManagerClz.getMethod("getSubscriberId", int.class);

			imsiSIM1 = (String) getSubscriberId.invoke(mgr, 0);
			imsiSIM2 = (String) getSubscriberId.invoke(mgr, 1);
			System.out.println("GT:" + imsiSIM1 + "," + imsiSIM2);
			if (imsiSIM1 == null || "".equals(imsiSIM1)) {// 如果第一张卡的imsi为空，则取第二张卡的imsi（这个只适用于双卡中，只有一张插了卡且在第二个卡槽中）
				if (imsiSIM2 != null && !"".equals(imsiSIM2)) {
					imsiSIM1 = imsiSIM2;
				} else {
					imsiSIM1 = null;
				}
			}
			return imsiSIM1;
		} catch (Exception e) {
			return null;
		}
	}

	/** 展讯通信(Spreadtrum) 双卡 获取手机序列号 */
	private static String checkSpreadDoubleSim(Context context) {
		String imsiSIM1;
		try {
			TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method getServiceName = clazz.getMethod("getServiceName", String.class, int.class);
			String serviceName = (String) getServiceName.invoke(clazz, Context.TELEPHONY_SERVICE, 1);
			imsiSIM1 = phoneMgr.getSubscriberId();
			TelephonyManager phoneMgrDual = (TelephonyManager) context.getSystemService(serviceName);
			String imsiSIM2 = phoneMgrDual.getSubscriberId();

			if (imsiSIM1 != null && !"".equals(imsiSIM1)) {
				
			} else {// 如果第一张卡的imsi为空，则取第二张卡的imsi（这个只适用于双卡中，只有一张插了卡且在第二个卡槽中）
				if (imsiSIM2 == null || "".equals(imsiSIM2)) {
					return null;
				}
				imsiSIM1 = imsiSIM2;
			}
		} catch (Exception e) {
			return null;
		}
		return imsiSIM1;
	}

	/**
	 * 根据IMSI获取ISP
	 * */
	private int getOperatorByImsi(String imsi) {
		// Prefix mapping: 46000, 46002 and 46007 give 5; 46001 gives 2; 46003 and 46005 give 3;
		// any other prefix gives 0; null gives -1.
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				// 中国移动
				return 5;
			} else if (imsi.startsWith("46001")) {
				// 中国联通
				return 2;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				// 中国电信
				return 3;
			}
		} else {
			// 未知
			return -1;
		}
		// 未知
		return 0;
	}

	/**
	 * 设置计费方式
	 * 
	 * @param op
	 *            运营商
	 * @param cmcc
	 *            移动计费方式 0:不可支付
	 */
	public static int setOpConf(String imsi, int op, int cmcc, int unicom, int telecom, int mtk) {
		System.out.println(imsi + ":" + op + ":" + cmcc + ":" + unicom + ":" + telecom);
		SharedPreferences prefs = activity.getSharedPreferences("OpConf", Context.MODE_PRIVATE);
		// For "no return", the saved cmcc value is used, defaulting to 1. Otherwise the given cmcc
		// is saved first.
		if ("no return".equals(imsi)) {
			cmcc = prefs.getInt("cmcc", 1);
		} else {
			try {
				prefs.edit().putInt("cmcc", cmcc).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println(imsi + ":" + op + ":" + cmcc + ":" + unicom + ":" + telecom);
		// Only op 5 together with cmcc 0 changes operator, setting it to -2. In every other case
		// the current operator is returned unchanged.
		if (op == 5) {// 移动运营商
			if (cmcc == 0) {// 如果为0，不可支付
				operator = -2;
			}
		}
		System.out.println("return op:" + operator);
		return operator;
	}

	public static int getOperator() {
		return operator;
	}

	/** 返回已获取的IMSI，为空时返回空串 */
	public static String getImsi() {
		// A null IMSI is returned as an empty string.
		return imsi == null ? "" : imsi;
	}
}
