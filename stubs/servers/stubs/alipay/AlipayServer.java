// Stand-in for the Alipay WAP gateway (wappaygw.alipay.com), a billing service: written from what
// AliPayPayment sends and parses. Every trade creation is answered unpaid: a res_error signed with
// the merchant key the code names. Reached through the OutsideServer proxy front.
package stubs.alipay;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import stubs.outside.OutsideServer;

public class AlipayServer {
	private static final String KEY = "YOUR_ALIPAY_KEY";

	public static void start() throws IOException {
		OutsideServer.route("wappaygw.alipay.com", AlipayServer::gateway);
		OutsideServer.start();
	}

	private static void gateway(HttpExchange ex) throws IOException {
		Map<String, String> in = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			in.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String error = "<err><code>0005</code><detail>未支付</detail></err>";
		String signed = "partner=" + in.get("partner") + "&req_id=" + in.get("req_id") + "&res_error=" + error
				+ "&sec_id=" + in.get("sec_id") + "&service=" + in.get("service") + "&v=" + in.get("v");
		String body = "v=" + in.get("v") + "&service=" + in.get("service") + "&partner=" + in.get("partner")
				+ "&req_id=" + in.get("req_id") + "&sec_id=" + in.get("sec_id") + "&res_error=" + error
				+ "&sign=" + md5Hex(signed + KEY);
		OutsideServer.reply(ex, 200, URLEncoder.encode(body, StandardCharsets.UTF_8));
	}

	private static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
