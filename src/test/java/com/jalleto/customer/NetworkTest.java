package com.jalleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalleto.customer.bean.StartResponce;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.net.JsonRequest;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import org.json.JSONObject;
import org.junit.Test;

/** The app's two network paths against the stand-in server: values that come from stubs/server/catalogue.json. */
public class NetworkTest extends AppTest {

	@Test
	public void startDataAndHomeComeFromTheCatalogue() throws Exception {
		// MainApp.onCreate asks m=Other&a=start through JsonRequest.get and a FastJsonHttpResponseHandler<StartResponce>
		final MainApp app = MainApp.getAppInstance();
		waitFor(() -> app.getStartData() != null);
		StartResponce s = app.getStartData();
		assertEquals("400-800-1234", s.getCustomerPhone());
		assertTrue(s.getCoinShow() && s.getCouponShow());
		assertEquals(SERVER.url() + "/img/start.png?c=ff6f61", s.getStartImage());
		// GoodsFragment's call for the home page, through RequestManager
		final JSONObject[] home = new JSONObject[1];
		RequestManager.getInstance(app).get(JsonRequest.HOST + "m=Goods&a=home", null, new RequestListener() {
			public void onStart() {
			}

			public void onProgress(int bytesWritten, int totalSize, int actionId) {
			}

			public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
				home[0] = data;
			}
		}, false, 0);
		waitFor(() -> home[0] != null);
		assertEquals("全场满99包邮", home[0].getString("hintMsg"));
		assertEquals("鞋包", home[0].getJSONArray("types").getJSONObject(1).getString("catName"));
		assertEquals("101", home[0].getJSONArray("banners").getJSONObject(1).getString("link"));
	}
}
