package com.xbl.staract;

import android.os.Bundle;

import com.fendavex.FendaVex;
import com.fendavex.NativeInterFace;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏启动Activity
 * */
public class Staract extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeInterFace.s_instance = this;
		new FendaVex(this);
	}

	/** 退出游戏 */
	public void onExit(int flag) {
		finish();
	}
}
