package com.velraria.icchat.utils;

import android.view.View;

// short view animations; direction is where the view moves: "left" or "right"
public class Animax {

	static float offset(View v, String direction) {
		float width = v.getResources().getDisplayMetrics().widthPixels;
		return "left".equalsIgnoreCase(direction) ? -width : width;
	}

	public static void slide_in(View v, int ms, String direction) {
		v.setTranslationX(-offset(v, direction));
		v.setVisibility(View.VISIBLE);
		v.animate().translationX(0).setDuration(ms);
	}

	public static void slide_out(final View v, int ms, String direction) {
		v.animate().translationX(offset(v, direction)).setDuration(ms).withEndAction(hide(v));
	}

	public static void fade_in(View v, int ms) {
		v.setAlpha(0);
		v.setVisibility(View.VISIBLE);
		v.animate().alpha(1).setDuration(ms);
	}

	public static void fade_out(View v, int ms) {
		v.animate().alpha(0).setDuration(ms).withEndAction(hide(v));
	}

	static Runnable hide(final View v) {
		return new Runnable() {
			public void run() {
				v.setVisibility(View.GONE);
			}
		};
	}
}
