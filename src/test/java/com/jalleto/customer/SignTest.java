package com.jalleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalleto.customer.pay.Keys;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The request signature as the server receives it from the app's start-up calls (JsonRequest.get). */
public class SignTest extends AppTest {

	@Test
	public void requestCarriesCommonParamsAndSign() throws Exception {
		final String[] q = new String[1];
		// The array lets the lambda keep the query it matched, a start-up call with m=Other.
		waitFor(() -> (q[0] = SERVER.lastQuery) != null && q[0].contains("m=Other"));
		List<String> pairs = new ArrayList<String>(Arrays.asList(q[0].split("&")));
		// The signature is the last pair and is not part of what it signs.
		String sign = pairs.remove(pairs.size() - 1);
		assertTrue(sign, sign.startsWith("sign="));
		// user_id is empty because no one has logged in, so it adds nothing to the values.
		assertTrue(q[0], pairs.contains("os=android") && pairs.contains("user_id=") && q[0].contains("&g=Api") && q[0].contains("&timestamp="));
		// the values of the other parameters, in the order of their sorted "name=value" pairs; empty ones left out
		Collections.sort(pairs);
		StringBuilder values = new StringBuilder();
		for (String p : pairs)
			values.append(p.substring(p.indexOf('=') + 1));
		// The expected sign is md5(secret + md5(values)), both as lowercase hex.
		assertEquals(md5(Keys.MKF_SECRET_CODE + md5(values.toString())), sign.substring(5));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// %032x keeps the leading zeros that BigInteger drops. For example, a digest starting 0x0f
		// still gives 32 digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
