/*
 * Wraps a microblog HTTP API behind the SocialProx interface and adds a phone-registration flow.
 * Each operation builds an anonymous SinaWeiboBaseRequest, or a SinaWeiboUploadFileRequest for
 * images, that supplies the HTTP method, URL and parameters and then calls makeRequest. The reply
 * string comes back through onSuccess or onFail, where it is parsed and passed on to the caller's
 * callback. Private parsers turn JSON into User objects or id lists and return null on any parse
 * error, which callers turn into onFail. Registration runs in steps: getAuthCode fetches a captcha
 * token, verifyAuthCode sends it with the typed code, and register submits the account, the last
 * two signing the mobile number with computeVerify.
 */
package com.talvetro.gc.social.api;

import android.app.Activity;
import android.util.Log;

import com.talvetro.gc.LogUtil;
import com.talvetro.gc.OAuthUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博代理接口类
 */
public class SinaWeiboProx implements SocialProx {

	/**
	 * 微博类型
	 */
	public static final String APITYPE = "sina";
	/**
	 * 官方微博id
	 */
	public static final String DREAMSKY_ID = "1910540652";

	/**
	 * Sent as the "source" parameter by every endpoint call except the registration ones; it is
	 * public and mutable, so it must be set before a request builds its data.
	 */
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * The endpoint constants below are built from baseURL when the class is initialised, so
	 * changing baseURL at runtime does not move them.
	 */
	public static String baseURL = "http://api.t.sina.com.cn/";
	
	/**
	 * The three registration endpoints sit on a separate host and do not go through baseURL.
	 */
	private static final String VERIFY_AUTHCODE_URL = "http://weibo.cn/interface/f/ttt/v3/getverifycode.php";
	private static final String REQ_AUTHCODE_IMAGE_URL = "http://weibo.cn/interface/f/ttt/captcha/get.php";
	private static final String REGISTER_URL = "http://weibo.cn/interface/f/ttt/v3/regmobile.php";

	/**
	 * CID and WM are sent with both registration calls and are also the first two parts of the
	 * string that computeVerify signs, so changing either one changes every verify value.
	 */
	private static final String CID = "34";
	private static final String WM = "9295";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	private static final String SUFFIX = ".json";
	private static final String CURRENT_USER = baseURL + "account/verify_credentials" + SUFFIX;
	private static final String STATUSES_UPDATE = baseURL + "statuses/update" + SUFFIX;  
	private static final String STATUSES_UPLOAD = baseURL + "statuses/upload" + SUFFIX;
	/**
	 * SHOW_USER and FRIENDSHIPS_CREATE end in a slash because the caller appends an id and then
	 * SUFFIX to build the full path.
	 */
	private static final String SHOW_USER = baseURL + "users/show/";
	private static final String FRIENDSHIPS_CREATE = baseURL + "friendships/create/";
	private static String STATUSES_FRIENDS =  baseURL + "statuses/friends" + SUFFIX;
	private static String FRIENDS_IDS = baseURL + "friends/ids" + SUFFIX;
	private static final String TAG = "SinaWeiboProx";

	/**
	 * json字符串转换成用户列表
	 * 
	 * @param response
	 *            json字符串
	 * @return 用户列表
	 */
	private List<User> parseFriends(String response) {
		JSONObject jsonObject;
		JSONArray userJsonArray;
		// Stays null if parsing fails before the list is created, and is reset to null in the
		// catch, so callers see either a full list or null, never a partial one.
		List<User> users = null;
		try {
			jsonObject = new JSONObject(response);
			userJsonArray = jsonObject.getJSONArray("users");
			int size = userJsonArray.length();
			// Each of the twelve getString calls below throws if its key is missing, which drops
			// the whole list, not just that one user.
			users = new ArrayList<User>();
			User user = null;
			for (int i = 0; i < size; i++) {
				user = new User();
				jsonObject = userJsonArray.getJSONObject(i);
				user.user_id = jsonObject.getString("id");
				user.user_name = jsonObject.getString("name");
				user.user_screen_name = jsonObject.getString("screen_name");
				user.user_image_url = jsonObject.getString("profile_image_url");
				user.gender = jsonObject.getString("gender");
				user.desc = jsonObject.getString("description");
				user.location = jsonObject.getString("location");
				user.url = jsonObject.getString("url");
				user.follow_counts = jsonObject.getString("followers_count");
				user.friend_counts = jsonObject.getString("friends_count");
				user.status_counts = jsonObject.getString("statuses_count");
				user.favorites = jsonObject.getString("favourites_count");
				users.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			users = null;
		}
		return users;
	}
	
	/**
	 * Parses {"ids":[...]} into a list of decimal strings; returns null on malformed JSON or a
	 * missing "ids" key.
	 */
	private ArrayList<String> parseFriendIds(String response){
		ArrayList<String> ids = null;
		JSONObject jsonObject = null;
		JSONArray idArray = null;
		try {
			jsonObject = new JSONObject(response);
			idArray = jsonObject.getJSONArray("ids");
			int size = idArray.length();
			ids = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				// Reads each id as a long and turns it into its decimal text, so 12345 becomes
				// "12345".
				ids.add(idArray.getLong(i)+"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ids = null;
		}
		return ids;
	}

	/**
	 * json字符串转换成单个用户
	 * 
	 * @param result
	 *            json字符串
	 * @return 成功-用户；失败-null
	 */
	private User parseToUser(String result) {
		// Made before parsing so the fields can be filled one at a time; any failure replaces it
		// with null.
		User user = new User();
		try {
			JSONObject json = new JSONObject(result);
			user.user_id = json.getString("id");
			user.user_name = json.getString("name");
			user.user_screen_name = json.getString("screen_name");
			user.user_image_url = json.getString("profile_image_url");
			user.gender = json.getString("gender");
			user.desc = json.getString("description");
			user.location = json.getString("location");
			user.url = json.getString("url");
			user.follow_counts = json.getString("followers_count");
			user.friend_counts = json.getString("friends_count");
			user.status_counts = json.getString("statuses_count");
			user.favorites = json.getString("favourites_count");
		} catch (Exception e) {
			user = null;
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 登陆授权
	 * 
	 * @param callbackurl
	 *            回调地址
	 * @param activity
	 *            调用activity
	 */
	@Override
	public void authorize(String callbackurl, Activity activity) {

	}

	@Override
	public void createFriendship(final String id) {
		// The reply is ignored: both onSuccess and onFail are empty, so the caller is never told
		// whether the follow worked.
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				// For id "123" the path becomes FRIENDSHIPS_CREATE + "123.json".
				return FRIENDSHIPS_CREATE + id + SUFFIX;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source", CONSUMER_KEY);
				return data;
			}

			@Override
			protected void onSuccess(String response) {
			}

			@Override
			public void onFail(String error) {
			}
		}.makeRequest();
	}

	/**
	 * 获取当前登录用户
	 * 
	 * @param cb
	 *            用户回调接口。
	 */
	@Override
	public void currentUser(final GetUserCallback cb) {
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return CURRENT_USER;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source", CONSUMER_KEY);
				return data;
			}

			@Override
			protected void onSuccess(String response) {
				// A body that is not a user object, such as an error JSON, parses to null and is
				// passed to cb.onFail as the raw text.
				User user = parseToUser(response);
				if (user == null) {
					cb.onFail(response);
				} else {
					cb.onSuccess(user);
				}
			}

			@Override
			public void onFail(String error) {
				cb.onFail(error);
			}
		}.makeRequest();
	}

	/**
	 * 获取AccessToken的URL
	 */
	@Override
	public String getAccessTokenURL() {
		return null;
	}

	/**
	 * 获取API唯一标识的名称
	 */
	@Override
	public String getApiIdentifier() {
		return "user_id";
	}

	/**
	 * 获取API类型
	 */
	@Override
	public String getApiType() {
		return APITYPE;
	}

	/**
	 * Captcha state from getAuthCode: cpt is the token that verifyAuthCode sends back, and picUrl
	 * is the image to show the user.
	 */
	public static class AuthCode{
		public String cpt;
		public String picUrl;
	}
	public static interface GetAuthCodeCallBack extends RequestCallback{
		public void onSuccess(AuthCode authCode);
	}
	
	public void getAuthCode(final GetAuthCodeCallBack cb){
		// Created outside the request so onSuccess can fill it in and hand that same object to the
		// callback.
		final AuthCode authcode = new AuthCode();
		
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return REQ_AUTHCODE_IMAGE_URL;
			}

			@Override
			public HashMap<String, String> getData() {
				// The captcha endpoint is requested with no parameters at all.
				return null;
			}

			@Override
			protected void onSuccess(String response) {
				try {
					JSONObject jsonObj= new JSONObject(response);
					// Both "cpt" and "pic" are required; if either is missing, cb.onFail gets the
					// raw response and onSuccess is not called.
					authcode.cpt = jsonObj.getString("cpt");
					authcode.picUrl = jsonObj.getString("pic");
					cb.onSuccess(authcode);
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFail(response);
				}
			}

			@Override
			public void onFail(String error) {
				cb.onFail(error);
			}
		}.makeRequest();
	}
	
	public static interface VerifyAuthCodeCallBack extends RequestCallback{
		public void onSuccess();
	}
	
	/**
	 * The authCode must come from a successful getAuthCode, since its cpt is sent here; mobile is
	 * both sent and signed.
	 */
	public void verifyAuthCode(final String mobile,final AuthCode authCode,final String code,final VerifyAuthCodeCallBack cb){
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return VERIFY_AUTHCODE_URL;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("cid", CID);
				data.put("wm", WM);
				data.put("mobile", mobile);
				data.put("cpt", authCode.cpt);
				data.put("code", code);
				data.put("verify",computeVerify(mobile));
				
				return data;
			}

			@Override
			protected void onSuccess(String response) {
				Log.e("","verifyAuthCode:"+response);
				// The reply is matched as plain text, not parsed: any body containing "result"
				// counts as success, checked before "errno".
				if(response.contains("result")){
					cb.onSuccess();
				}else if(response.contains("errno")){
					// Takes the text between <errmsg> and </errmsg>; for "<errmsg>bad</errmsg>"
					// the substring is "<errmsg>bad" and the replace leaves "bad".
					int begin = response.indexOf("<errmsg>");
					int end = response.indexOf("</errmsg>");
					if(begin != -1 && end != -1){
						String errMsg = response.substring(begin,end);
						errMsg=errMsg.replace("<errmsg>", "");
						cb.onFail(errMsg);
					}else{
						// With no errmsg tags, or with neither marker present, a fixed failure
						// message is sent instead of the raw reply.
						cb.onFail("注册失败");
					}
				}else{
					cb.onFail("注册失败");
				}
			}

			@Override
			public void onFail(String error) {
				cb.onFail(error);
			}
		}.makeRequest();
	}
	
	public static interface RegisterCallBack extends RequestCallback{
		public void onSuccess(RegisterResult registerResult);
	}
	
	/*
	 * 注册(register)与激活(activate)都为"1"时表示注册成功
	 */
	public void register(final String pwd,final String code,final String mobile,
			final int gender,final String nick, final RegisterCallBack cb){
		// Success needs a parsed result whose register and activate fields are both "1"; every
		// other case goes to cb.onFail.
		new SinaWeiboBaseRequest() {
			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return REGISTER_URL;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("cid", CID);
				data.put("wm", WM);
				data.put("mobile", mobile);
				// nick is optional and is left out of the form when null; the other fields are
				// always sent, with gender turned into text.
				if(nick!=null){
					data.put("nick", nick);
				}
				data.put("gender", String.valueOf(gender));
				data.put("pwd", pwd);
				data.put("code", code);
				data.put("verify",computeVerify(mobile));
				return data;
			}

			@Override
			protected void onSuccess(String response) {
				
				// A body with "register" is parsed into a RegisterResult; a null result from the
				// parser is reported as failure.
				if(response.contains("register")){
					RegisterResult result = SinaRegisterResultParser.parse(response);
					if(result!=null){
						if("1".equals(result.register)){
							if("1".equals(result.activate)){
								cb.onSuccess(result);
							}else {
								// register is "1" but activate is not, so the account exists but
								// is reported as failed activation.
								cb.onFail("激活失败");
							}
						}else{
							cb.onFail("注册失败");
						}
					}else{
						cb.onFail("注册失败");
					}
				}else if(response.contains("errno")){
					int begin = response.indexOf("<errmsg>");
					int end = response.indexOf("</errmsg>");
					if(begin != -1 && end != -1){
						String errMsg = response.substring(begin,end);
						errMsg=errMsg.replace("<errmsg>", "");
						cb.onFail(errMsg);
					}else{
						cb.onFail("注册失败");
					}
				}else{
					cb.onFail("注册失败");
				}
				// Runs after the callback on every path, so the raw reply is logged whether
				// registration worked or not.
				LogUtil.e("SinaWeiboProx",response);
			}

			@Override
			public void onFail(String error) {
				cb.onFail(error);
			}
		}.makeRequest();
	}
	
	/*
	 * 对 CID+WM+手机号 做 HmacMD5，取十六进制串中的固定位置字符作为校验码
	 */
	private String computeVerify(String mobile){
		// The message signed is CID, WM and the mobile number joined with no separator.
		String toBeSign = CID+WM+mobile;
		String result = null;
		try {
			
	        // The key bytes come from SECRET_KEY through the platform default charset.
	        SecretKeySpec key = new SecretKeySpec(
	        		SECRET_KEY.getBytes(), 
	        		"HmacMD5");
	        Mac m = Mac.getInstance("HmacMD5");
	        try {
				m.init(key);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}

			// HmacMD5 gives 16 bytes, so the hex string built below is always 32 characters.
			byte b[] = m.doFinal(toBeSign.getBytes());
	        
	        
	        int len = b.length;
	        StringBuilder sb = new StringBuilder();
	        
	        for(int i=0;i<len;i++){
                // Masking with 0xff reads the signed byte as 0 to 255, and single digits get a
                // leading zero, so byte 0x0a becomes "0a" and every byte adds exactly two
                // characters.
                String tempStr = Integer.toString(b[i]&0xff ,16);  
                        if(tempStr.length()<=1){  
                                tempStr="0"+tempStr;  
                        }  
                        sb.append(tempStr);  
                }  
             String afterMd5 = sb.toString();
             System.out.println("aftermd5:" + afterMd5);
             // The 32-character digest passes this check; a null result is returned only when the
             // algorithm is unavailable.
             if(afterMd5!=null&&afterMd5.length()>=27){
            	 char[] cs = afterMd5.toCharArray();
            	 System.out.print(Arrays.toString(cs));
            	 StringBuilder sb1 = new StringBuilder();
            	 // The verify code is eight characters taken from hex positions 1, 5, 2, 10, 17,
            	 // 9, 25 and 27 in that order, so both sides must pick the same positions.
            	 sb1.append(cs[1]).append(cs[5]).append(cs[2]).append(cs[10]).append(cs[17]).append(cs[9]).append(cs[25]).append(cs[27]);
            	 System.out.println(sb1.toString());
            	 result=sb1.toString();
             }
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
		}
        return result;
	}
	/**
	 * 查看用户信息
	 * 
	 * @param userid
	 *            查看用户的用户id或用户名
	 * @param cb
	 *            异步回调代理
	 */
	@Override
	public void showUser(final String userid,  final GetUserCallback cb) {
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				// The userid is put into the path, not sent as a parameter.
				return SHOW_USER + userid + SUFFIX;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source", CONSUMER_KEY);
				return data;
			}

			@Override
			protected void onSuccess(String response) {
				User user = parseToUser(response);
				if (user == null) {
					cb.onFail(response);
				} else {
					cb.onSuccess(user);
				}
			}

			@Override
			public void onFail(String error) {
				cb.onFail(error);
			}
		}.makeRequest();
	}

	/**
	 * 获取当前用户的好友列表
	 * 
	 * @param max_id
	 *            游标，为空时取-1
	 * @param count
	 *            每页数量，为空时取20
	 * @param rcb
	 *            异步回调代理
	 */
	@Override
	public void getCurUserFriends( String max_id, String count,
			final GetFriendsCallback rcb) {
		// A null or empty cursor becomes "-1" and a null or empty count becomes "20" before the
		// request is built.
		if(max_id == null || max_id.equals("")){
			max_id = "-1";
		}
		if(count == null || count.equals("")){
			count = "20";
		}
		// The parameters were reassigned above, so the anonymous class captures these final copies
		// instead.
		final String cursor = max_id;
		final String fcount = count;
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return STATUSES_FRIENDS;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("cursor", cursor);
				data.put("count", fcount);
				data.put("source", CONSUMER_KEY);
				return data;
			}

			// Adds count and cursor to the map from the parent's generateBaseString, on top of
			// getData, so the base map carries the paging values too.
			@Override
			protected HashMap<String, String> generateBaseString() {
				HashMap<String, String> result = super.generateBaseString();
				result.put("count", fcount);
				result.put("cursor", cursor);
				return result;
			}

			@Override
			protected void onSuccess(String response) {
				List<User> users = parseFriends(response);
				if (users == null) {
					if (rcb != null) {
						// A reply that fails to parse is passed on with "final" in front of it;
						// rcb may be null, and then results are dropped.
						rcb.onFail("final" + response);
					}
				} else {
					if (rcb != null) {
						rcb.onSuccess(users);
					}
				}
			}

			@Override
			public void onFail(String error) {
				Log.d("SinaWeiboProx", error);
				if (rcb != null) rcb.onFail(error);
			}
		}.makeRequest();
	}

	/**
	 * 获取该用户关注的用户id
	 */
	@Override
	public void getFriendsIds(final GetFriendIdsCallback cb) {
		new SinaWeiboBaseRequest() {
			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return FRIENDS_IDS;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				// Asks for up to 2000 ids in one call, with no cursor, and puts the same count
				// into the base map below.
				data.put("count", "2000");
				data.put("source", CONSUMER_KEY);
				return data;
			}

			@Override
			protected HashMap<String, String> generateBaseString() {
				HashMap<String, String> result = super.generateBaseString();
				result.put("count", "2000");
				return result;
			}

			@Override
			public void onFail(String error) {
				Log.d(TAG, error);
				cb.onFail(error);
			}

			@Override
			protected void onSuccess(String response) {
				ArrayList<String> ids = parseFriendIds(response);
				if(ids==null){
					// A parse failure is reported with "fail" in front of the raw reply.
					cb.onFail("fail"+response);
				}else{
					cb.onSuccess(ids);
				}
			}
		}.makeRequest();
	}

	/**
	 * 发送文字消息
	 * 
	 * @param message
	 *            消息内容
	 * @param cb
	 *            异步回调代理
	 */
	@Override
	public void postMessage(final String message,
			final PostMessageCallback cb) {
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return STATUSES_UPDATE;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source", CONSUMER_KEY);
				data.put("status", message);
				return data;
			}

			// The base map gets the message after OAuthUtils.encode, while getData sends it
			// unencoded.
			@Override
			protected HashMap<String, String> generateBaseString() {
				HashMap<String, String> result = super.generateBaseString();
				result.put("status", OAuthUtils.encode(message));
				return result;
			}

			@Override
			protected void onSuccess(String response) {
				// Success is judged only by the reply text not containing "error_code" anywhere;
				// cb may be null.
				if(response.indexOf("error_code")==-1){
					if(cb!=null)cb.onSuccess();
				}else{
					if(cb!=null)cb.onFail(response);
				}
			}

			@Override
			public void onFail(String error) {
				if(cb!=null)cb.onFail(error);
			}
		}.makeRequest();
	}

	/**
	 * 发送带图片消息
	 * 
	 * @param message
	 *            消息内容
	 * @param pic
	 *            图片数据
	 * @param cb
	 *            异步回调代理
	 */
	public void postMessageWithPic(final String message, final byte[] pic,
			final PostMessageCallback cb) {
		// Same parameters and success rule as postMessage, with the image bytes added as an upload
		// field.
		new SinaWeiboUploadFileRequest() {
			@Override
			public String getMethod() {
				return "POST";
			}
			
			@Override
			public String getPath() {
				return STATUSES_UPLOAD;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source", CONSUMER_KEY);
				data.put("status", message);
				return data;
			}

			@Override
			protected HashMap<String, String> generateBaseString() {
				HashMap<String, String> result = super.generateBaseString();
				result.put("status", OAuthUtils.encode(message));
				return result;
			}

			@Override
			public void onFail(String error) {
				if(cb!=null)cb.onFail(error);
			}

			@Override
			protected void onSuccess(String response) {
				if(response.indexOf("error_code")==-1){
					if(cb!=null)cb.onSuccess();
				}else{
					if(cb!=null)cb.onFail(response);
				}
			}

			// The image bytes are sent under the form field "pic", labelled image/png whatever
			// their real format is.
			@Override
			public String getUploadKey() {
				return "pic";
			}

			@Override
			public byte[] getUploadData() {
				return pic;
			}

			@Override
			public String getMIMEType() {
				return "image/png";
			}

			@Override
			public int getParserType() {
				return 0;
			}

		}.makeRequest();
	}
}
