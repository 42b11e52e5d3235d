/*
 * View helpers: dip-to-pixel conversion and inflating a layout with no parent.
 */
package com.lorvoria.guessmusic.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {
	// 按屏幕密度把 dip 换算成像素
	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static View inflateView(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
