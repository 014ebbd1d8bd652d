package com.talvetro.gc.request;

import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.OAuthRequest;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A request whose JSON answer is turned into a resource (an object) or a list of resources (an
 * array), chosen by getParserType(). Parser type 0 hands over the raw answer.
 */
public abstract class JsonRequest extends DataRequest {

	public static final int PARSER_UPDATE_INFO = 124;

	public abstract int getParserType();

	public abstract void onSuccess(Object data);

	protected PropertyClass getResultClass() {
		return getParserType() == PARSER_UPDATE_INFO ? UpdateInfo.getResourceClass() : null;
	}

	@Override
	protected void deliver(String body) {
		PropertyClass klass = getResultClass();
		if (klass == null || !parseJsonRequired()) {
			onSuccess((Object) body);
			return;
		}
		Object result;
		try {
			Object json = new JSONTokener(body).nextValue();
			if (json instanceof JSONArray) {
				JSONArray array = (JSONArray) json;
				List<Property> list = new ArrayList<Property>();
				for (int i = 0; i < array.length(); i++)
					list.add(klass.parse(array.getJSONObject(i)));
				result = list;
			} else {
				result = klass.parse((JSONObject) json);
			}
		} catch (JSONException | ClassCastException e) {
			onFail(OAuthRequest.RESOLVE_SERVER_RESPONSE_ERROR);
			return;
		}
		onSuccess(result);
	}

	/**
	 * Sends one call of the game-center API and hands its answer, parsed as klass (or the raw
	 * answer when klass is null), to the callback.
	 */
	public static <T> void send(final String method, final String path, final HashMap<String, String> data,
			final PropertyClass klass, final ResultCallback<T> callback) {
		new JsonRequest() {
			@Override
			public String getMethod() {
				return method;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public HashMap<String, String> getData() {
				return data;
			}

			@Override
			public int getParserType() {
				return 0;
			}

			@Override
			protected PropertyClass getResultClass() {
				return klass;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess((T) result);
			}

			@Override
			public void onFail(String reason) {
				callback.onFail(reason);
			}
		}.makeRequest();
	}
}
