package com.xbl.staract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.fendavex.FendaVex;
import com.fendavex.NativeInterFace;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 游戏启动Activity
 * */
public class Staract extends Cocos2dxActivity {

	/** 网络变化时通知lua(NativeInterFace.onConnectionChange注册的函数)，函数不释放 */
	private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int luaFunction = NativeInterFace.connectionChangeLuaFun;
			if (luaFunction == 0) {
				return;
			}
			NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("connected", info != null && info.isConnected());
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, NativeInterFace.hashMapToJson(map));
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeInterFace.s_instance = this;
		new FendaVex(this);
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectionReceiver);
		super.onDestroy();
	}

	/** 退出游戏 */
	public void onExit(int flag) {
		finish();
	}
}
