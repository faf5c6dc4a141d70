package com.xbl.staract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fendavex.FendaVex;
import com.fendavex.NativeInterFace;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Each job of shared/JOBS.md, run as the game runs it: Staract launched, the methods called as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class StaractTest {
	public static final String CMCC_IMSI = "460001234567890";
	/** Bodies of the POSTs that reached the test server. */
	private static final List<String> received = new CopyOnWriteArrayList<>();
	private static HttpServer server;
	private Staract staract;

	@Before
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		staract = launch(CMCC_IMSI);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Launches the app as Android does, with the SIM's IMSI, in a process where FendaVex has read none yet. */
	public static Staract launch(String imsi) throws Exception {
		for (String name : new String[] { "imsi", "operator" }) {
			Field field = FendaVex.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, "imsi".equals(name) ? null : (Object) 0);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Staract.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Staract.class, launcher).setup().get();
	}

	/** What the Lua function got last, or null if the bridge has not called it. */
	public static String luaGot(int handle) {
		ShadowLooper.idleMainLooper();
		String prefix = "call " + handle + " ";
		String got = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			if (item.msg.startsWith(prefix)) {
				got = item.msg.substring(prefix.length());
			}
		}
		return got;
	}

	/** Waits up to ten seconds for an answer that comes from another thread. */
	public static String luaAwait(int handle) throws Exception {
		for (int i = 0; i < 500 && luaGot(handle) == null; i++) {
			Thread.sleep(20);
		}
		return luaGot(handle);
	}

	/** Starts an HTTP server on 127.0.0.1 that keeps each body and answers "ok"; returns its URL. */
	private static String startServer() throws Exception {
		received.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private Intent nextStarted() {
		return shadowOf(staract.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startPicksChinaMobilePay() {
		assertSame(staract, NativeInterFace.s_instance);
		assertEquals(5, FendaVex.getOperator());
	}

	@Test
	public void getImsiAnswersImsiAndOperator() throws Exception {
		NativeInterFace.getImsi(2);
		JSONObject answer = new JSONObject(luaGot(2));
		assertEquals(CMCC_IMSI, answer.getString("imsi"));
		assertEquals("5", answer.getString("operator"));
		assertEquals(CMCC_IMSI, staract.getSharedPreferences("gameConf", Context.MODE_PRIVATE).getString("imsi", ""));
	}

	@Test
	public void payBillsThroughChinaMobile() throws Exception {
		FendaVex.pay("001", 42, 3);
		JSONObject answer = new JSONObject(luaGot(3));
		assertEquals("1", answer.getString("result"));
		assertEquals("5", answer.getString("operator"));
		assertEquals("001", answer.getString("payType"));
		assertEquals("42", answer.getString("randNum"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("[001] 失败"));
	}

	@Test
	public void setOpConfSavesCmccAndReturnsOperator() {
		assertEquals(5, FendaVex.setOpConf(CMCC_IMSI, 5, 1, 0, 0, 0));
		assertEquals(1, staract.getSharedPreferences("OpConf", Context.MODE_PRIVATE).getInt("cmcc", -1));
	}

	@Test
	public void getNativeInfoDescribesDevice() throws Exception {
		Bundle metaData = new Bundle();
		metaData.putString("channel", "Staract \"HD\" C:\\games");
		shadowOf(staract.getPackageManager()).getInternalMutablePackageInfo("com.xbl.staract").applicationInfo.metaData = metaData;
		NativeInterFace.getNativeInfo(5);
		JSONObject answer = new JSONObject(luaGot(5));
		for (String key : new String[] { "cpu", "freeRAM", "totalROM", "freeROM", "brand", "model", "telephone",
				"serviceName", "systemVersion", "versionCode", "versionName" }) {
			assertTrue(key, answer.has(key));
		}
		assertEquals("com.xbl.staract", answer.getString("packageName"));
		assertEquals("Staract \"HD\" C:\\games", answer.getString("channel"));
	}

	@Test
	public void getAppInfoDescribesApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NativeInterFace.getAppInfo(6);
		JSONObject answer = new JSONObject(luaGot(6));
		assertEquals("true", answer.getString("hasSDCard"));
		assertTrue(answer.getString("basePath").endsWith(File.separator));
		assertEquals("com.xbl.staract", answer.getString("packageName"));
		assertEquals("1.0", answer.getString("versionName"));
		assertEquals(SysConstant.UPDATE_URL, answer.getString("updateUrl"));
		assertEquals(staract.getApplicationInfo().sourceDir, answer.getString("apkPath"));
	}

	@Test
	public void checkAvailableBlockNeedsBothStoragesShort() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 20, 20);
		assertEquals(1, NativeInterFace.checkAvailableBlock(15 * ShadowStatFs.BLOCK_SIZE));
		assertEquals(0, NativeInterFace.checkAvailableBlock(20 * ShadowStatFs.BLOCK_SIZE + 1));
	}

	@Test
	public void updateAppVersionInstallsExistingFileOnly() throws Exception {
		NativeInterFace.updateAppVersion("/no/such/update.apk");
		assertNull(nextStarted());
		File apk = File.createTempFile("update", ".apk");
		NativeInterFace.updateAppVersion(apk.getPath());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void openLinkViewsUrl() {
		NativeInterFace.openLink("http://localhost/news");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/news", view.getDataString());
	}

	@Test
	public void makeCallDialsAfterOneSecond() {
		NativeInterFace.makeCall("10086");
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofMillis(999));
		assertNull(nextStarted());
		looper.idleFor(Duration.ofMillis(1));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void copyFromClipboardAnswersLastItem() {
		ClipData clip = ClipData.newPlainText("code", "first");
		clip.addItem(new ClipData.Item("last"));
		staract.getSystemService(ClipboardManager.class).setPrimaryClip(clip);
		NativeInterFace.copyFromClipboard(11);
		assertEquals("last", luaGot(11));
	}

	@Test
	public void doHttpPostSendsWellFormedPairsAndAnswersBody() throws Exception {
		NativeInterFace.doHttpPost(startServer(), "a,1;b;c,2,3", 12);
		assertEquals("ok", luaAwait(12));
		assertEquals("a=1", received.get(0));
	}

	@Test
	public void startLogSenderPostsRecordsInBatches() throws Exception {
		NativeInterFace.startLogSender(startServer(), 6, 5, 10, 2);
		for (int i = 0; i < 500 && received.size() < 3; i++) {
			Thread.sleep(20);
		}
		Set<String> keys = new HashSet<>();
		int[] batches = { 2, 2, 1 };
		for (int i = 0; i < batches.length; i++) {
			String[] fields = received.get(i).split("&");
			assertEquals(batches[i], fields.length);
			for (String field : fields) {
				String[] keyAndMessage = field.split("=");
				assertTrue(keys.add(keyAndMessage[0]));
				assertEquals(6, keyAndMessage[0].length());
				assertEquals(10, keyAndMessage[1].length());
			}
		}
	}

	@Test
	public void connectionChangeCallsKeptHandleEachTime() {
		ConnectivityManager connectivity = staract.getSystemService(ConnectivityManager.class);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		NativeInterFace.onConnectionChange(0);
		staract.sendBroadcast(change);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
		NativeInterFace.onConnectionChange(15);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		staract.sendBroadcast(change);
		assertEquals("{\"connected\":\"true\"}", luaGot(15));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		staract.sendBroadcast(change);
		assertEquals("{\"connected\":\"false\"}", luaGot(15));
		assertEquals(2, ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").size());
	}

	@Test
	public void exitGameFinishesActivity() {
		NativeInterFace.exitGame(0);
		assertTrue(staract.isFinishing());
	}
}
