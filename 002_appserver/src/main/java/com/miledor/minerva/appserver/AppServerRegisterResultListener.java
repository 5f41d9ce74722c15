/*
 * Callback for the asynchronous results of registering and unregistering this app server.
 */
package com.miledor.minerva.appserver;

public interface AppServerRegisterResultListener {
	
	public void onRegisterResult(int resultCode, String resultMsg, String appServerRegId, String serverRegName);
	public void onUnregisterResult(int resultCode, String resultMsg);	
}
