package com.talvetro.gamecenter;

/**
 * 游戏在游戏中心服务器上注册的 OAuth consumer key 与 secret
 */
public class DGCSettings {
	public final String productKey;
	public final String productSecret;

	public DGCSettings(String productKey, String productSecret) {
		this.productKey = productKey;
		this.productSecret = productSecret;
	}
}
