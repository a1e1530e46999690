package com.velraria.icchat.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velraria.icchat.R;

import java.util.ArrayList;

public class OnlineUserAdapter extends ArrayAdapter<OnlineUserList> {
	int resource;

	public OnlineUserAdapter(Context context, int resource, ArrayList<OnlineUserList> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		OnlineUserList user = getItem(position);
		((TextView) row.findViewById(R.id.user_id)).setText(String.valueOf(user.user_id));
		((TextView) row.findViewById(R.id.user_name)).setText(user.username);
		row.findViewById(R.id.message).setVisibility(View.GONE);
		return row;
	}
}
