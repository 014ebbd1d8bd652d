/*
 * Holds one social-network user's profile as public String fields, counts included, which callers
 * read directly.
 */
package com.talvetro.gc.social.api;

/**
 * 社交网络用户
 */
public class User {
	public String user_id;
	public String user_name;
	public String user_screen_name;
	public String user_image_url;
	public String gender;
	public String desc;
	public String location;
	public String url;
	public String follow_counts;
	public String friend_counts;
	public String status_counts;
	public String favorites;
}
