/*
 * Charges a prepaid card through YeePay's ChargeCardDirect command. onVirtualLedouOrderCreated
 * takes the card number, password, value and payment method from the payment API, maps the method
 * to a channel code with verifyPaymentMethod, and hands everything to pay. pay signs the fields
 * with an HMAC over a fixed field order, puts them into a form map and posts it through an
 * anonymous DataRequest. Results come back through the delegate held in mDelegate, so that field
 * must be set before pay runs.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.DataRequest;

import java.util.HashMap;

class YeePayPayment extends PaymentWrapper
{
	private static final String TAG = "YeePayPayment";
	
	private static final String TEST_URL= "https://www.yeepay.com/app-merchant-proxy/command.action";
	/**
	 * Built once when the class loads, from the server URL DGCInternal holds at that moment, so
	 * that URL must already be set before this class is first used.
	 */
	private static final String P8_URL = DGCInternal.getInstance().getServerUrl() + "/yeepay_callback";

	private static String p0_Cmd="ChargeCardDirect";
	private static String p1_MerId="YOUR_MERCHANT_ID";
	private static String decodeCharset = "GBK";
	private static String keyValue="YOUR_YEEPAY_HMAC_KEY";
	
	public final static String CHANNEL_CODE_SZX = "SZX";
	public final static String CHANNEL_CODE_TELECOM = "TELECOM";
	public final static String CHANNEL_CODE_UNICOM = "UNICOM";
	public final static String CHANNEL_CODE_JUNNET = "JUNNET";
	public final static String CHANNEL_CODE_SNDACARD = "SNDACARD";
	public final static String CHANNEL_CODE_ZHENGTU= "ZHENGTU";
	public final static String CHANNEL_CODE_QQCARD = "QQCARD";
	public final static String CHANNEL_CODE_JIUYOU = "JIUYOU";
	public final static String CHANNEL_CODE_YPCARD = "YPCARD";
	public final static String CHANNEL_CODE_NETEASE = "NETEASE";
	public final static String CHANNEL_CODE_WANMEI = "WANMEI";
	public final static String CHANNEL_CODE_SOHU = "SOHU";
	public final static String CHANNEL_CODE_ZONGYOU= "ZONGYOU";
	public final static String CHANNEL_CODE_TIANXIA = "TIANXIA";
	public final static String CHANNEL_CODE_TIANHONG = "TIANHONG";

	private void pay(String orderId, String amount, String cardNo, String cardPwd, String frpId){
		// A null or empty card number or password is logged and rejected with an unchecked
		// exception before any request is built; orderId, amount and frpId are not checked here.
		if (cardNo == null || cardNo.equals("") || cardPwd == null || cardPwd.equals("")){
			LogUtil.e(TAG, "pa7_cardNo or pa8_cardPwd is empty.");
			throw new RuntimeException("pa7_cardNo or pa8_cardPwd is empty.");
		}
		String p2_Order=orderId;
		String p3_Amt=amount;
		String p4_verifyAmt="false";
		String p6_Pcat="";
		String p7_Pdesc="";
		String pa_MP="";
		String pa7_cardAmt=amount;
		String pr_NeedResponse="1";
		String pz_userId=DGCInternal.getInstance().getCurrentPlayer().id;
		String pz1_userRegTime="";
		// The HMAC input must follow the parameter order p0 through pz1. The empty string sits in
		// the p5_Pid slot, matching the empty p5_Pid sent below, so changing either one without
		// the other changes the signature.
		String hmac=YeePayDigestUtil.getHmac(new String[]{p0_Cmd,p1_MerId, p2_Order,p3_Amt,p4_verifyAmt,"",p6_Pcat,p7_Pdesc,
				P8_URL, pa_MP, pa7_cardAmt, cardNo, cardPwd, frpId, pr_NeedResponse, pz_userId, pz1_userRegTime}, keyValue);
		
		final HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("p0_Cmd", p0_Cmd);
		reqParams.put("p1_MerId", p1_MerId);
		reqParams.put("p2_Order", p2_Order);
		reqParams.put("p3_Amt", p3_Amt);
		reqParams.put("p4_verifyAmt", p4_verifyAmt);
		reqParams.put("p5_Pid", "");
		reqParams.put("p6_Pcat", p6_Pcat);
		reqParams.put("p7_Pdesc", p7_Pdesc);
		reqParams.put("p8_Url", P8_URL);
		reqParams.put("pa_MP", pa_MP);
		reqParams.put("pa7_cardAmt", pa7_cardAmt);
		reqParams.put("pa8_cardNo", cardNo);
		reqParams.put("pa9_cardPwd", cardPwd);
		reqParams.put("pd_FrpId", frpId);
		reqParams.put("pr_NeedResponse", pr_NeedResponse);
		reqParams.put("pz_userId", pz_userId);
		reqParams.put("pz1_userRegTime", pz1_userRegTime);
		reqParams.put("hmac", hmac);
		
		// The request posts reqParams to TEST_URL, hands the GBK charset name to DataRequest
		// through getPostUrlEncoder, skips OAuth and JSON parsing, and reports failure or the raw
		// response through mDelegate.
		new DataRequest(){

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath(){
				return TEST_URL;
			}

			@Override
			public HashMap<String, String> getData() {
				return reqParams;
			}
			@Override
			public String getPostUrlEncoder() {
				return decodeCharset;
			}
			@Override
			protected boolean needOAuth(){
				return false;
			}
			@Override
			public void onFail(String errorStr){
				mDelegate.onVirtualCreditChargeFailed(errorStr);
			}
			@Override
			public void onSuccess(String response) {
				// A null or empty response is only logged; it is still passed on to the delegate
				// unchanged.
				if (response == null || response.length() <= 0){
					Log.e(TAG, "unknown error, got no response from tiantianfu server");
				}
				mDelegate.onTiantianfuServerResponse(response);
				LogUtil.e(TAG, "response:" + response);
			}
			@Override
			protected boolean parseJsonRequired(){
				return false;
			}
		}.makeRequest();
	}
	
	@Override
	public void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api, Payment payment){
		// The delegate is stored first because the request callbacks read mDelegate. The card
		// value is turned into a string, and that same string is sent as both p3_Amt and
		// pa7_cardAmt.
		mDelegate = api.getDelegate();
		pay(payment.id, String.valueOf(api.getCardValue()), api.getSN(), api.getPassword(),
				verifyPaymentMethod(api.getPaymentMethod()));
	}
	
	/**
	 * Replaced on each order before pay runs, so callbacks report to the delegate of the most
	 * recent order.
	 */
	private VirtualLedouPaymentAPI.VirtualLedouDelegate mDelegate;

	/**
	 * Maps a payment method to a channel code, ignoring case. The three yeepay_ names map to SZX,
	 * TELECOM and UNICOM. Any other input that equals a listed constant in any case passes
	 * through, for example "qqcard" gives "QQCARD". Null, empty or unmatched input gives null,
	 * which pay then sends as pd_FrpId and includes in the HMAC input.
	 */
	private String verifyPaymentMethod(String inputMethod){
		if (inputMethod == null || "".equals(inputMethod))
			return null;
		
		if (inputMethod.equalsIgnoreCase("yeepay_yidong")){
			return CHANNEL_CODE_SZX;
		} else if (inputMethod.equalsIgnoreCase("yeepay_dianxin")){
			return CHANNEL_CODE_TELECOM;
		} else 	if(inputMethod.equalsIgnoreCase("yeepay_liantong")){
			return CHANNEL_CODE_UNICOM;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_JUNNET)){
			return CHANNEL_CODE_JUNNET;			
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_SNDACARD)){
			return CHANNEL_CODE_SNDACARD;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_ZHENGTU)){
			return CHANNEL_CODE_ZHENGTU;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_QQCARD)){
			return CHANNEL_CODE_QQCARD;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_JIUYOU)){
			return CHANNEL_CODE_JIUYOU;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_YPCARD)){
			return CHANNEL_CODE_YPCARD;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_NETEASE)){
			return CHANNEL_CODE_NETEASE;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_WANMEI)){
			return CHANNEL_CODE_WANMEI;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_SOHU)){
			return CHANNEL_CODE_SOHU;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_ZONGYOU)){
			return CHANNEL_CODE_ZONGYOU;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_TIANXIA)){
			return CHANNEL_CODE_TIANXIA;
		} else if(inputMethod.equalsIgnoreCase(CHANNEL_CODE_TIANHONG)){
			return CHANNEL_CODE_TIANHONG;
		}
		
		return null;
	}
}
