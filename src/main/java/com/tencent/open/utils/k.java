package com.tencent.open.utils;

import android.os.Bundle;

public class k {
	/** A Bundle of the values, each under its position: "0", "1", ... */
	public static Bundle a(String... values) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < values.length; i++) {
			bundle.putString(String.valueOf(i), values[i]);
		}
		return bundle;
	}
}
