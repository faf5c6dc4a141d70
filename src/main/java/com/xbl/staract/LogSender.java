package com.xbl.staract;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Random;

/**
 * 日志发送线程：向host分批POST counter条日志，每批batchLength条，
 * 每条为keyLen位的key和length位的内容
 * */
public class LogSender extends Thread {
	private static final String TAG = "LogSender";
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private final Context context;
	private final Random random = new Random();
	private String host;
	private int keyLen;
	private int counter;
	private int length;
	private int batchLength;

	public LogSender(Context context) {
		this.context = context;
	}

	public void setParams(String host, int keyLen, int counter, int length, int batchLength) {
		this.host = host;
		this.keyLen = keyLen;
		this.counter = counter;
		this.length = length;
		this.batchLength = batchLength;
	}

	@Override
	public void run() {
		SyncHttpClient client = new SyncHttpClient();
		for (int sent = 0; sent < counter; sent += batchLength) {
			RequestParams params = new RequestParams();
			for (int i = sent; i < counter && i < sent + batchLength; i++) {
				params.put(randomText(keyLen), randomText(length));
			}
			// 同步发送，失败只记日志，继续下一批
			client.post(host, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error) {
					Log.w(TAG, "send failed: " + error);
				}
			});
		}
	}

	private String randomText(int size) {
		StringBuilder text = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			text.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return text.toString();
	}
}
