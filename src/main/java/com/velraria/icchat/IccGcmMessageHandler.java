package com.velraria.icchat;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.velraria.icchat.utils.DbOperation;

// handles each push that IccGcmBroadcastReceiver hands on; push extras arrive as strings
public class IccGcmMessageHandler extends IntentService {

	public IccGcmMessageHandler() {
		super("IccGcmMessageHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String typeupdate = extras.getString("typeupdate");
		String user_name = extras.getString("user_name");
		int user_id = Integer.parseInt(extras.getString("user_id"));
		int room_id = Integer.parseInt(extras.getString("room_id"));

		if (typeupdate != null) {
			// 1 invite, 2 invite accepted, 3 user joined: for the open chat screen
			ChattingActivity.updateMyActivity(this, Integer.parseInt(typeupdate), user_name, user_id, room_id);
		} else {
			// a chat: kept unread until the chat screen of its room shows it
			DbOperation DB = new DbOperation(this);
			DB.open();
			DB.insert_chat(user_id, room_id, user_name, extras.getString("message"));
			DB.close();
		}
		IccGcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
