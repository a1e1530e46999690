package com.velraria.icchat.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velraria.icchat.R;

import java.util.ArrayList;

public class ChatItemAdapter extends ArrayAdapter<ChatItemGetSet> {
	int resource;

	public ChatItemAdapter(Context context, int resource, ArrayList<ChatItemGetSet> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ChatItemGetSet item = getItem(position);
		((TextView) row.findViewById(R.id.user_name)).setText(item.name);
		((TextView) row.findViewById(R.id.message)).setText(item.message);
		// own lines stand on the right on a green ground, received ones on the left on white
		boolean own = item.type == 1;
		((LinearLayout) row).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
		row.setBackgroundColor(own ? Color.rgb(220, 248, 198) : Color.WHITE);
		return row;
	}
}
