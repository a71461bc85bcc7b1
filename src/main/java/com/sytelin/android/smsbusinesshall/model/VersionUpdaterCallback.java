/*
 * Receives the server's update tips so the app can ask the user to upgrade.
 */
package com.sytelin.android.smsbusinesshall.model;

public interface VersionUpdaterCallback {
	public void showVersionUpdateConfirmDialog(String tips);
}
