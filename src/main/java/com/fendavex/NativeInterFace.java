package com.fendavex;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xbl.staract.LogSender;
import com.xbl.staract.Staract;
import com.xbl.staract.SysConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NativeInterFace {
	public static String TAG = "NativeInterFace";
	public static Staract s_instance;
	public static int connectionChangeLuaFun = 0;

	/**
	 * Runs on the GL thread. It gathers device data into a flat JSON object, calls the Lua
	 * function once and then releases it, so the handle cannot be used again afterwards.
	 */
	public static void getNativeInfo(final int luaCallbackFunction) {
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				TelephonyManager telManager = (TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE);
				PackageInfo packageInfo = null;
				try {
					packageInfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(),
							PackageManager.GET_META_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
				String[] tokens = null;
				try {
					FileReader fr = new FileReader("/proc/cpuinfo");
					BufferedReader reader = new BufferedReader(fr, 8192);
					// The first line of /proc/cpuinfo is split on whitespace, and the tokens from
					// index 2 onward form the model. For example, "Processor : ARMv7 rev 0" gives
					// "ARMv7 rev 0 ".
					tokens = reader.readLine().split("\\s+");
					for (int i = 2; i < tokens.length; i++)
						cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
					// The third whitespace token of the second line is appended to the frequency
					// field.
					tokens = reader.readLine().split("\\s+");
					cpuInfo[1] += tokens[2];
					reader.close();
				} catch (IOException e) {
				}
				// RAM , ROM
				ActivityManager am = (ActivityManager) s_instance.getSystemService(Context.ACTIVITY_SERVICE);
				MemoryInfo mi = new MemoryInfo();
				am.getMemoryInfo(mi);
				// 得到ROM存储
				File rom = Environment.getDataDirectory();
				StatFs stat = new StatFs(rom.getPath());
				// 获取block的SIZE
				long blockSize = stat.getBlockSize();
				// 可使用的Block的数量
				long availableBlocks = stat.getAvailableBlocks();
				// Block的总数量
				long totalBlocks = stat.getBlockCount();
				map.put("cpu", cpuInfo[0] + " " + cpuInfo[1]);
				map.put("freeRAM", mi.availMem);
				// Sizes are in bytes. For example, 4096-byte blocks times 1000 blocks gives
				// 4096000.
				map.put("totalROM", totalBlocks * blockSize);
				map.put("freeROM", availableBlocks * blockSize);
				map.put("brand", Build.BRAND);// 品牌
				map.put("model", Build.MODEL);// 型号
				map.put("telephone", telManager.getLine1Number());
				map.put("serviceName", telManager.getSimOperatorName());
				map.put("systemVersion", Build.VERSION.RELEASE);// 系统版本
				if (packageInfo != null) {
					map.put("versionCode", packageInfo.versionCode);
					map.put("packageName", packageInfo.packageName);
					map.put("versionName", packageInfo.versionName);
					Bundle metaData = packageInfo.applicationInfo.metaData;
					if (metaData != null) {
						Set<String> keySet = metaData.keySet();
						// Every meta-data entry is copied to the top level of the map, so a
						// meta-data key that matches an earlier key such as "brand" replaces that
						// value.
						for (String string : keySet) {
							Object object = metaData.get(string);
							map.put(string, object);
						}
					}
				}

				String jsonString = hashMapToJson(map);
				Log.d(TAG, "------------------------------------------------return nativeInfo:" + jsonString);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, jsonString);
				// The Lua function is released after its single call.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}

	public static void getAppInfo(final int luaCallbackFunction) {
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String sdStatus = Environment.getExternalStorageState();
				// When external storage is not mounted, basePath is left out of the result.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
					map.put("hasSDCard", false);
				} else {
					String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator; // 获取跟目录
					map.put("hasSDCard", true);
					map.put("basePath", basePath);
				}

				try {
					PackageInfo packageInfo = s_instance.getPackageManager()
							.getPackageInfo(s_instance.getPackageName(), PackageManager.GET_META_DATA);

					map.put("versionCode", packageInfo.versionCode);
					map.put("packageName", packageInfo.packageName);
					map.put("versionName", packageInfo.versionName);
					map.put("channelId", "andgame");
					map.put("appID", "YOUR_ANDGAME_APP_ID");
					map.put("updateUrl", SysConstant.UPDATE_URL);

					// 获取APK存储位置
					String sourceDir = s_instance.getApplicationInfo().sourceDir;
					System.out.println("<<<<<<<<<>>>>>>>>>>>>>>" + sourceDir);
					map.put("apkPath", sourceDir);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String jsonString = hashMapToJson(map);
				Log.d(TAG, "------------------------------------------------return nativeInfo:" + jsonString);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, jsonString);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}

	/**
	 * Returns 0 only when both external and system free space are below availableSize. The
	 * comparison is against the byte counts that readSDCard and readSystem return.
	 */
	public static int checkAvailableBlock(int availableSize) {
		long sdFreeSize = readSDCard();
		long systemFreeSize = readSystem();
		if (sdFreeSize < availableSize && systemFreeSize < availableSize) {
			return 0;
		}
		return 1;
	}

	public static long readSDCard() {
		String state = Environment.getExternalStorageState();
		long size = 0;
		// Returns 0 when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
			Log.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 + "KB");
			size = availCount * blockSize;
		}
		return size;
	}

	public static long readSystem() {
		StatFs sf = new StatFs(Environment.getRootDirectory().getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
		Log.d("", "可用的block数目：:" + availCount + ",可用大小:" + availCount * blockSize / 1024 + "KB");
		// Returns free space in bytes. The log lines show it divided by 1024.
		return availCount * blockSize;
	}

	public static void updateAppVersion(String filePath) {
		Log.d(TAG, filePath);
		File file = new File(filePath);
		if (!file.exists()) {
			Log.d(TAG, "file not exists");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			s_instance.getBaseContext().startActivity(intent);
			Log.d(TAG, "---------------------------------------------------ExitGame!");
		}
	}

	public static void onConnectionChange(int luaHandle) {
		// Only stores the Lua handle. Nothing in this class calls it.
		connectionChangeLuaFun = luaHandle;
	}

	public static void openLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		s_instance.startActivity(intent);
	}

	/**
	 * 传入HashMap<String , Object>类型转换成JSON字串返回
	 * 
	 * @param map
	 * @return json字符串
	 */
	public static String hashMapToJson(HashMap<String, Object> map) {
		// Every value is written as a quoted string, numbers and booleans included; for example,
		// result 0 becomes {"result":"0"}. Key order follows HashMap iteration, not insertion
		// order.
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
		// Removes the trailing comma left by the loop.
		result = result.substring(0, result.lastIndexOf(",")) + "}";
		return result;
	}

	/**
	 * 获取imsi和运营商并回调lua
	 * @param luaCallbackFunction
	 */
	public static void getImsi(final int luaCallbackFunction) {
		s_instance.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String imsi = FendaVex.getImsi();
				SharedPreferences prefs = s_instance.getSharedPreferences("gameConf", Context.MODE_PRIVATE);
				// An empty IMSI falls back to the last value saved in "gameConf". A non-empty IMSI
				// is saved for later runs.
				if ("".equals(imsi)) {// 如果获取的手机串号为空，则获取本地保存
					imsi = prefs.getString("imsi", "");
				} else {
					prefs.edit().putString("imsi", imsi).commit();
				}
				map.put("imsi", imsi);
				map.put("operator", FendaVex.getOperator());

				String jsonString = hashMapToJson(map);
				Log.d(TAG, "------------------------------------------------return nativeInfo:" + jsonString);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, jsonString);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}

	public static void gamePause() {

	}

	/**
	 * android http post 请求
	 * 
	 * @param url
	 * @param paramsString
	 *            传入的key,value拼接关系的字符串
	 * @param luaCallbackFunction
	 *            lua回调函数
	 */
	public static void doHttpPost(String url, String paramsString, final int luaCallbackFunction) {
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String res) {
				System.out.println("send success");
				callback(res);
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("send failed");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("result", 1);
				map.put("error", error.toString());
				callback(hashMapToJson(map));
			}

			// Success and failure both go through this method, so the Lua function is called once
			// on the GL thread and then released.
			private void callback(final String ret) {
				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, ret);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
					}
				});
			}
		};

		// 接受参数
		RequestParams params = new RequestParams();
		// paramsString has the form "k1,v1;k2,v2". Any pair that does not split into exactly two
		// parts is dropped; for example, "a,1;b;c,2,3" sends only a=1.
		if (!"".equals(paramsString)) {
			String[] pairs = paramsString.split(";");
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split(",");
				if (pair.length == 2) {
					System.out.println(pair[0] + pair[1]);
					params.put(pair[0], pair[1]);
				}
			}
		}
		// The timeout is 4000 ms.
		client.setTimeout(4000);
		client.post(url, params, handler);
	}

	public static void startLogSender(String host, int keyLen, int counter, int length, int batchLength) {
		LogSender logSender = new LogSender(s_instance);
		logSender.setParams(host, keyLen, counter, length, batchLength);
		logSender.start();
	}

	public static void exitGame(final int flag) {
		s_instance.onExit(flag);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyFromClipboard(final int luaCallback) {
		s_instance.runOnUiThread(new Runnable() {
			private String ret = "";

			@Override
			public void run() {
				try {
					// Above API 11 the content ClipboardManager is used, and the text comes from
					// the last item of the primary clip.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) s_instance
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (cmb.hasPrimaryClip()) {
							ClipData cd = cmb.getPrimaryClip();
							int itemCount = cd.getItemCount();
							ret = cd.getItemAt(itemCount - 1).coerceToText(s_instance).toString();
						}
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) s_instance
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ret = clip.hasText() ? clip.getText().toString() : "";
					}
					// The callback is posted only if reading the clipboard did not throw. On an
					// exception the Lua function is neither called nor released.
					s_instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, ret);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void makeCall(final String phoneNumber) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Handler is created on the UI thread, and the call starts 1000 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
						s_instance.startActivity(intent);
					}
				}, 1000);
			}
		});
	}
}
