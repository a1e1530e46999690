package com.velraria.icchat.utils;

import android.content.Context;

// one chat line; type 1 is the user's own message, 0 one received
public class ChatItemGetSet {
	public int id, from, to, type;
	public String name, message;

	public ChatItemGetSet(Context con, int id, int from, int to, String name, String message, int type) {
		this.id = id;
		this.from = from;
		this.to = to;
		this.name = name;
		this.message = message;
		this.type = type;
	}
}
