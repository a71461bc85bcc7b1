package com.sytelin.android.smsbusinesshall;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
