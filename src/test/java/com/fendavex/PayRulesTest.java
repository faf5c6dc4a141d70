package com.fendavex;

import static com.xbl.staract.StaractTest.CMCC_IMSI;
import static com.xbl.staract.StaractTest.launch;
import static com.xbl.staract.StaractTest.luaGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules pay rests on: the IMSI picking the channel, the result codes, setOpConf. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	@Test
	public void onlyChinaMobilePrefixesOpenPay() throws Exception {
		for (String imsi : new String[] { "460021234567890", "460071234567890" }) {
			launch(imsi);
			assertEquals(imsi, 5, FendaVex.getOperator());
		}
		int handle = 20;
		for (String imsi : new String[] { "460011234567890", "460031234567890", "310260000000000", null }) {
			launch(imsi);
			assertEquals(imsi, 0, FendaVex.getOperator());
			FendaVex.pay("001", 1, ++handle);
			assertNull(imsi, luaGot(handle));
		}
	}

	@Test
	public void payResultCodesBecomeLuaResults() throws Exception {
		AndPay andPay = new AndPay(launch(CMCC_IMSI));
		// Code 2 (failure) is what the billing stand-in answers: StaractTest's pay test covers it.
		String[][] cases = { { "1", "0", "成功" }, { "3", "2", "取消" } };
		for (String[] c : cases) {
			int handle = 30 + Integer.parseInt(c[0]);
			FendaVex.luaPayCallbackFunction = handle;
			andPay.payCallback.onResult(Integer.parseInt(c[0]), "007", null);
			assertEquals(c[1], new JSONObject(luaGot(handle)).getString("result"));
			assertTrue(ShadowToast.getTextOfLatestToast().contains(c[2]));
		}
	}

	@Test
	public void cmccZeroBlocksPayAndNoReturnReadsSavedCmcc() throws Exception {
		launch(CMCC_IMSI);
		assertEquals(5, FendaVex.setOpConf("no return", 5, 0, 0, 0, 0));
		assertEquals(5, FendaVex.setOpConf(CMCC_IMSI, 2, 0, 0, 0, 0));
		assertEquals(-2, FendaVex.setOpConf("no return", 5, 1, 0, 0, 0));
		FendaVex.pay("001", 1, 40);
		assertNull(luaGot(40));
	}
}
