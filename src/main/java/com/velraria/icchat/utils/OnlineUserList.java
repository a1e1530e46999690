package com.velraria.icchat.utils;

// one user online in the room
public class OnlineUserList {
	public int user_id;
	public String username;

	public OnlineUserList(int user_id, String username, OnlineUserAdapter adapter) {
		this.user_id = user_id;
		this.username = username;
	}
}
