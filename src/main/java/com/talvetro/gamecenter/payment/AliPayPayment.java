/*
 * Runs a two-step mobile web payment against the Alipay gateway for a virtual-currency order. When
 * an order is created, pay builds an XML trade request and signs it with an MD5 digest of the
 * sorted parameters plus the key. It then POSTs the request, checks the reply's signature and
 * extracts a request token. The token goes into a second signed authAndExecute request, which is
 * not sent but turned into a redirect URL for the delegate. If any step fails before that, the
 * delegate gets a failure message instead.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DigestUtils;
import com.talvetro.gc.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPayPayment extends PaymentWrapper {
  // 合作商户号
  private static final String PARTNER = "YOUR_PARTNER_ID";
  // 签名密钥
  private static final String KEY = "YOUR_ALIPAY_KEY";
  // 接口版本号
  private static final String V = "2.0";
  // 签名方式
  private static final String SEC_ID = "MD5";
  // 请求接口
  private static final String REQ_URL = "http://wappaygw.alipay.com/service/rest.htm";
  /**
   * Sent as the call_back_url element of every trade request.
   */
  public static final String CALLBACK_URL = "";
  /**
   * Computed once, when the class is initialized, from the DGCInternal server URL.
   */
  private static final String NOTIFY_URL = DGCInternal.getInstance()
      .getServerUrl() + "/alipay_callback";
  private static final String SERVICE = "alipay.wap.trade.create.direct";
  private static final String FORMAT = "xml";
  private final static String TAG = "AliPayPayment";
  /**
   * Assigned in onVirtualLedouOrderCreated; pay calls it on both outcomes, so it must be set
   * before pay runs.
   */
  private VirtualLedouPaymentAPI.VirtualLedouDelegate mDelegate;

  class ResponseResult {
    public boolean isSuccess = false;
    public String errorMessage;
    public String businessResult;
  }

  /**
   * Returns the text after the first "name=" up to the next & or the end. For example, content
   * "a=1&b=2" with name "b" gives "2". A missing name, or a null or empty parameterName, gives
   * null.
   */
  public static String getParameter(String content, String parameterName) {
    if (null == parameterName || parameterName.equals(""))
      return null;

    parameterName = parameterName + "=";
    int parameterBgeinIndex = content.indexOf(parameterName);
    if (parameterBgeinIndex < 0)
      return null;

    parameterBgeinIndex += parameterName.length();
    int parameterEndIndex = content.indexOf("&", parameterBgeinIndex);

    return content.substring(
        parameterBgeinIndex,
        (parameterEndIndex == -1 ? content.length() : parameterEndIndex));
  }

  /**
   * 拼接请求链接
   */
  private String getRedirectUrl(Map<String, String> requestParams, String url)
      throws Exception {
    // Produces url + "?" + the query string from mapToUrl.
    String reUrl = "";
    // 拼接支付宝请求接口
    reUrl = reUrl + url + "?";
    // 拼接请求参数
    reUrl = reUrl + mapToUrl(requestParams);
    return reUrl;
  }

  /**
   * Builds the string that gets signed: keys sorted ascending, "sign" skipped, pairs joined with
   * &, and a null value written as "key=". For example, {v:2.0, partner:P, sign:X} sorts to
   * partner, sign, v and yields "partner=P&v=2.0".
   */
  public static String getSignData(Map<String, String> params) {
    // 先将参数以其参数名的字典序升序进行排序
    StringBuffer content = new StringBuffer();
    List<String> keys = new ArrayList<String>(params.keySet());
    Collections.sort(keys);

    for (int i = 0; i < keys.size(); i++) {
      String key = keys.get(i);
      // sign 不参与签名
      if ("sign".equals(key)) {
        continue;
      }
      String value = params.get((String) key);

      if (value != null) {
        content.append((i == 0 ? "" : "&") + key + "=" + value);
      } else {
        content.append((i == 0 ? "" : "&") + key + "=");
      }

    }
    return content.toString();
  }

  /**
   * Builds a query string in the map's iteration order. Values are URL-encoded as UTF-8 except
   * req_data, and a null value after the first pair is written as "key=". The parameters and
   * result are logged at error level.
   */
  public static String mapToUrl(Map<String, String> params)
      throws UnsupportedEncodingException {
    LogUtil.e(TAG, params.toString());
    StringBuilder url = new StringBuilder();
    boolean isFirst = true;
    for (String key : params.keySet()) {
      String value = (String) params.get(key);
      if (isFirst) {
        url.append(key + "=" + URLEncoder.encode(value, "utf-8"));
        isFirst = false;
      } else {
        if (value != null) {
          // req_data 不做URL编码
          if (key.equals("req_data")) {
            url.append("&" + key + "=" + value);
          } else {
            url.append("&" + key + "="
                + URLEncoder.encode((String) value, "utf-8"));
          }
        } else {
          url.append("&" + key + "=");
        }

      }
    }
    LogUtil.e(TAG, url.toString());
    return url.toString();
  }

  /**
   * Finds <request_token> tags holding lowercase letters and digits and strips the tags. If there
   * are several matches, the last one wins; with none, the result is null.
   */
  private static String matchToken(String businessResult) {
    String requestToken = null;
    String temp = "<request_token>[a-z0-9]+</request_token>";
    Pattern p = Pattern.compile(temp);
    Matcher m = p.matcher(businessResult);
    while (m.find()) {
      requestToken = m.group(0);
      requestToken = requestToken.replace("<request_token>", "");
      requestToken = requestToken.replace("</request_token>", "");
    }
    return requestToken;
  }

  /**
   * Rebuilds the signed field set from the reply's v, service, partner and req_id, plus the
   * caller's sec_id. It adds res_error when the reply contains "<err>", or res_data otherwise. The
   * rebuilt set is then checked against the reply's sign. A mismatch throws, so only correctly
   * signed replies return, with isSuccess telling error from success.
   */
  private ResponseResult praseResult(String content, String sec_id, String key)
      throws Exception {
    Map<String, String> originalParams = new HashMap<String, String>();
    String v = getParameter(content, "v");
    String service = getParameter(content, "service");
    String partner = getParameter(content, "partner");
    String sign = getParameter(content, "sign");
    String req_id = getParameter(content, "req_id");
    originalParams.put("v", v);
    originalParams.put("service", service);
    originalParams.put("partner", partner);
    originalParams.put("sec_id", sec_id);
    originalParams.put("req_id", req_id);

    ResponseResult rr = new ResponseResult();

    if (content.contains("<err>")) {
      rr.isSuccess = false;
      getParameter(content, "res_error");
      originalParams.put("res_error", getParameter(content, "res_error"));
    } else {
      String res_data = getParameter(content, "res_data");
      rr.isSuccess = true;
      rr.businessResult = res_data;
      originalParams.put("res_data", res_data);
    }
    String orderStrWithoutSign = getSignData(originalParams);
    System.out.println(orderStrWithoutSign);
    boolean isVerify = verify(orderStrWithoutSign, sign, key);
    if (!isVerify) {
      throw new Exception("验证签名失败");
    }
    return rr;
  }

  /**
   * service is put after putAll so that authAndExecute replaces the trade-creation service from
   * the common parameters.
   */
  private Map<String, String> prepareAuthParamsMap(String requestToken) {
    Map<String, String> reauthParamsMap = new HashMap<String, String>();
    String req_data = "<auth_and_execute_req><request_token>" + requestToken
        + "</request_token></auth_and_execute_req>";
    reauthParamsMap.put("req_data", req_data);
    reauthParamsMap.putAll(prepareCommonParams());
    reauthParamsMap.put("service", "alipay.wap.auth.authAndExecute");
    return reauthParamsMap;
  }

  /**
   * Fields shared by both requests; neither the trade nor the auth map adds a key that collides
   * with these, except service, which the auth map overrides.
   */
  private Map<String, String> prepareCommonParams() {
    Map<String, String> commonParamsMap = new HashMap<String, String>();
    commonParamsMap.put("service", SERVICE);
    commonParamsMap.put("sec_id", SEC_ID);
    commonParamsMap.put("partner", PARTNER);
    commonParamsMap.put("format", FORMAT);
    commonParamsMap.put("v", V);
    System.out.println("prepareCommonParams" + commonParamsMap.toString());
    return commonParamsMap;
  }

  /**
   * Builds the trade XML by concatenating the arguments in a fixed element order. req_id is the
   * current time in milliseconds, as text.
   */
  private Map<String, String> prepareTradeRequestParamsMap(String subject,
      String out_trade_no, String total_fee, String seller_account_name,
      String out_user, String call_back_url, String notify_url,
      String merchant_url) throws UnsupportedEncodingException {
    Map<String, String> requestParamsMap = new HashMap<String, String>();
    String req_data = "<direct_trade_create_req>";
    req_data = req_data + "<subject>" + subject + "</subject>";
    req_data = req_data + "<out_trade_no>" + out_trade_no + "</out_trade_no>";
    req_data = req_data + "<total_fee>" + total_fee + "</total_fee>";
    req_data = req_data + "<seller_account_name>" + seller_account_name
        + "</seller_account_name>";
    req_data = req_data + "<call_back_url>" + call_back_url
        + "</call_back_url>";
    req_data = req_data + "<notify_url>" + notify_url + "</notify_url>";
    req_data = req_data + "<out_user>" + out_user + "</out_user>";
    req_data = req_data + "<merchant_url>" + merchant_url + "</merchant_url>";
    req_data = req_data + "</direct_trade_create_req>";
    requestParamsMap.put("req_data", req_data);
    requestParamsMap.put("req_id", System.currentTimeMillis() + "");
    requestParamsMap.putAll(prepareCommonParams());
    System.out.println("prepareTradeRequestParamsMap"
        + requestParamsMap.toString());
    return requestParamsMap;
  }

  /**
   * POSTs the form-encoded parameters to url + "?". It reads the reply line by line and joins the
   * lines with no separators. The whole reply is URL-decoded as UTF-8, then parsed and verified by
   * praseResult.
   */
  private ResponseResult send(Map<String, String> requestParamsMap, String url,
      String sec_id, String key) throws Exception {
    String uu = url + "?";
    URL u = new URL(uu);
    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.connect();
    String urlStr = mapToUrl(requestParamsMap);
    // The body is encoded with the platform default charset.
    conn.getOutputStream().write((urlStr).getBytes());
    InputStream in = conn.getInputStream();// 这里获得输入流
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    String line = "";
    StringBuffer callbackContent = new StringBuffer();
    while ((line = reader.readLine()) != null) {
      callbackContent.append(line);
    }
    // Decoding before parsing lets getParameter and matchToken search res_data as plain XML text.
    String content = URLDecoder.decode(callbackContent.toString(), "utf-8");
    LogUtil.e(TAG, "response:" + content);

    conn.disconnect();
    return praseResult(content, sec_id, key);
  }

  /**
   * If signing throws, the signature becomes an empty string and the caller goes on with it.
   */
  private String sign(Map<String, String> params, String key) {
    String signData = getSignData(params);
    String signValue;
    try {
      signValue = sign(signData, key);
    } catch (Exception e) {
      e.printStackTrace();
      signValue = "";
    }
    return signValue;
  }

  public void pay(String subject, String out_trade_no, String total_fee,
      String seller_account_name, String out_user, String call_back_url,
      String notify_url, String merchant_url) throws UnsupportedEncodingException {
    Map<String, String> sParaTemp = prepareTradeRequestParamsMap(subject,
        out_trade_no, total_fee, seller_account_name, out_user, call_back_url,
        notify_url, merchant_url);
    // Signed before "sign" is added; getSignData skips that key anyway, so the order does not
    // change the digest.
    String sign = sign(sParaTemp, KEY);

    sParaTemp.put("sign", sign);
    ResponseResult rr = null;
    try {
      // A network, parse or signature failure is only printed, which leaves rr null and leads to
      // the failure branch below.
      rr = send(sParaTemp, REQ_URL, SEC_ID, KEY);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    if (rr != null && rr.isSuccess) {
      String bizResult = rr.businessResult;
      LogUtil.e(TAG, "业务成功结果:" + bizResult);
      String requestToken = matchToken(bizResult);
      LogUtil.e(TAG, "requestToken:" + requestToken);
      Map<String, String> authParams = prepareAuthParamsMap(requestToken);
      String param_sign = sign(authParams, KEY);

      authParams.put("sign", param_sign);
      LogUtil.e(TAG, authParams.toString());

      String url = "";
      try {
        // The auth request is never sent from here; its parameters only become the redirect URL
        // passed to the delegate.
        url = getRedirectUrl(authParams, REQ_URL);
        LogUtil.e(TAG, authParams.toString());
        System.out.println("跳转地址:" + url);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // If the URL cannot be built, the delegate gets no callback at all.
      if (url != null && !"".equals(url)) {
        this.mDelegate.onTiantianfuServerResponse(url);
      }
    } else {// 业务失败

      // Reached both when send threw and when the gateway reported an error.
      this.mDelegate.onVirtualCreditChargeFailed("业务失败");
    }
  }

  /**
   * A null or empty charset falls back to the platform default encoding.
   */
  protected byte[] getContentBytes(String content, String charset)
      throws UnsupportedEncodingException {
    if ((charset == null) || ("".equals(charset))) {
      return content.getBytes();
    }
    return content.getBytes(charset);
  }

  /**
   * Returns the MD5 hex of content followed by key, encoded as UTF-8; a null content counts as
   * empty. For example, content "a=1" with key K digests "a=1K".
   */
  public String sign(String content, String key) throws Exception {
    String charset = "utf-8";
    String signContent = (content == null ? "" : content) + key;

    try {
      return DigestUtils.md5Hex(getContentBytes(signContent, charset));
    } catch (UnsupportedEncodingException e) {
      throw new SignatureException("MD5\u01e9\ufffd\ufffd[content = " + content
          + "; charset = " + charset + "]\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3!", e);
    }
  }

  /**
   * Recomputes the digest in the same way as sign and compares it exactly with sign, so a null
   * sign gives false.
   */
  public boolean verify(String content, String sign, String key)
      throws Exception {
    String charset = "utf-8";
    String signContent = (content == null ? "" : content) + key;

    try {
      String mysign = DigestUtils.md5Hex(getContentBytes(signContent, charset));
      return mysign.equals(sign);
    } catch (UnsupportedEncodingException e) {
      throw new SignatureException("MD5\ufffd\ufffd\u05a4\u01e9\ufffd\ufffd[content = " + content
          + "; charset =" + charset + " ; signature = " + sign
          + "]\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3!", e);
    }
  }

  /**
   * Stores the API's delegate first, because pay reports through it. The order id becomes
   * out_trade_no, the current player's id becomes out_user, and the amount comes from getWapMoney.
   * Encoding errors are only printed.
   */
  @Override
  public void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api,
      Payment payment) {
    mDelegate = api.getDelegate();

    String price = String.valueOf(api.getWapMoney());
    try {
      LogUtil.e(TAG, "payment.id:" + payment.id);
      pay("乐豆", payment.id, price, "seller@shop.example", DGCInternal
          .getInstance().getCurrentPlayer().id, CALLBACK_URL, NOTIFY_URL,
          "mercharurl");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }
}
