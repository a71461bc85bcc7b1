/*
 * Asks a server whether a newer client exists and, if so, remembers the download address and lets
 * the callback show a prompt. doUpdate then opens that address in a viewing activity. doCheck runs
 * the request on a new thread, so the callback is invoked off the calling thread and updateURL is
 * set only after the response arrives. A doUpdate call before that finds nothing to open.
 */
package com.sytelin.android.smsbusinesshall.model;

import android.content.Intent;
import android.net.Uri;

import com.sytelin.android.smsbusinesshall.MainCanvas;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VersionUpdater {
	private String updateURL;

	private VersionUpdaterCallback callback;

	/**
	 * 
	 * @param callback
	 *            检查到新版本时的回调
	 * @see VersionUpdaterCallback
	 */
	public VersionUpdater(VersionUpdaterCallback callback) {
		this.callback = callback;
	}

	/**
	 * 用于检查客户端的版本更新
	 * 
	 * @param versioncheckurl
	 *            检查版本更新的服务器地址
	 * @param pakid
	 *            本程序在服务器端的标志ID
	 * @param clientversion
	 *            当前客户端的版本号
	 * @param args
	 *            附加参数
	 */
	public void doCheck(final String versioncheckurl, final String pakid, final String clientversion,
			final String args) {
		// Clears any earlier address so doUpdate fails until this check finds a new version.
		updateURL = null;

		new Thread(new Runnable() {
			public void run() {
				boolean cmwap = false;
				String url = null;
				if (cmwap) {
					int offset = 0;
					if (versioncheckurl.startsWith("http://")) {
						offset = "http://".length();
					}
					int idxuri = versioncheckurl.indexOf("/", offset);
					String host = versioncheckurl.substring(offset, idxuri);
					url = "http://10.0.0.172:80/" + versioncheckurl.substring(idxuri + 1) + "&ver=" + clientversion + "&pakid=" + pakid
							+ "&args=" + args;
					System.out.println("host> " + host);
				} else {
					// The parameters are joined with &, so they follow whatever query the base
					// address already carries.
					url = versioncheckurl + "&ver=" + clientversion + "&pakid=" + pakid + "&args=" + args;
				}

				System.out.println("url> " + url);

				HttpGet httpRequest = new HttpGet(url);
				HttpResponse httpResponse;
				try {
					DefaultHttpClient normalClient = new DefaultHttpClient();
					httpResponse = normalClient.execute(httpRequest);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						// 返回格式: "Y" + 分隔符 + 下载地址 + "," + 更新提示
						if (strResult != null && strResult.startsWith("Y")) {
							String udUrl = "";
							String updateTips = "";
							// The comma search starts at index 2, skipping the Y and one
							// separator: for Y;u,t the address is u and the tips are t. Without a
							// comma both stay empty, yet the callback still runs, and doUpdate
							// then returns false.
							int indexOf1 = strResult.indexOf(',', 2);

							if (indexOf1 != -1) {
								udUrl = strResult.substring(2, indexOf1);
								updateTips = strResult.substring(indexOf1 + 1);

							}
							updateURL = udUrl;
							callback.showVersionUpdateConfirmDialog(updateTips);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 按照版本检查中返回的下载地址，打开浏览器进行升级
	 * 
	 * @return 是否成功打开下载地址
	 * @see VersionUpdaterCallback#showVersionUpdateConfirmDialog(String)
	 */
	public boolean doUpdate() {
		boolean updated = false;
		// Any failure to start the activity is swallowed and reported as false.
		if (updateURL != null && updateURL.length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateURL));
				MainCanvas.context.startActivity(intent);
				updated = true;
			} catch (Exception e) {
			}
		}
		return updated;
	}
}
