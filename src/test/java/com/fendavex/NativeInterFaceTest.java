package com.fendavex;

import static com.xbl.staract.StaractTest.launch;
import static com.xbl.staract.StaractTest.luaAwait;
import static com.xbl.staract.StaractTest.luaGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under getImsi and doHttpPost's failure answer. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterFaceTest {

	@Test
	public void getImsiFallsBackToSavedImsi() throws Exception {
		launch(null).getSharedPreferences("gameConf", Context.MODE_PRIVATE).edit()
				.putString("imsi", "460021234567890").commit();
		NativeInterFace.getImsi(50);
		JSONObject answer = new JSONObject(luaGot(50));
		assertEquals("460021234567890", answer.getString("imsi"));
		assertEquals("0", answer.getString("operator"));
	}

	@Test
	public void doHttpPostAnswersFailure() throws Exception {
		launch(null);
		NativeInterFace.doHttpPost("http://127.0.0.1:1/", "", 52);
		JSONObject answer = new JSONObject(luaAwait(52));
		assertEquals("1", answer.getString("result"));
		assertTrue(answer.getString("error").length() > 0);
	}
}
