package com.velraria.icchat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.velraria.icchat.utils.Common;
import com.velraria.icchat.utils.JSON_Handler;

import org.json.JSONException;
import org.json.JSONObject;

// the start: enters the public room
public class LobbyActivity extends Activity {
	static final int public_room = 1;

	SharedPreferences pref;
	HandleTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = getSharedPreferences("data", MODE_PRIVATE);
		task = new HandleTask();
		task.execute();
	}

	// reports presence, keeps the user id that the server answers with and opens the chat room
	public class HandleTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSON_Handler handler = new JSON_Handler();
			return handler.getData(Common.server + "update_online/?user_id=" + pref.getInt("user_id", -1) + "&room_id=" + public_room, null);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null && result.getInt("response_code") == 200) {
					pref.edit().putInt("user_id", result.getInt("user_id")).commit();
					Intent intent = new Intent(LobbyActivity.this, ChattingActivity.class);
					intent.putExtra("room_id", public_room);
					intent.putExtra("room_name", "Room Publik");
					intent.putExtra("is_private", false);
					startActivity(intent);
					finish();
					return;
				}
			} catch (JSONException e) { e.printStackTrace(); }
			Toast.makeText(getApplicationContext(), "Maaf, Kesalahan koneksi", Toast.LENGTH_LONG).show();
		}
	}
}
