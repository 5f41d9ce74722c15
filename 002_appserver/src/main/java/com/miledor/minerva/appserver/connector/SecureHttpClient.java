/*
 * A DefaultHttpClient subclass that initHttpsConnection builds for HTTPS traffic. It overrides the
 * connection manager factory method and declares helpers for building SSL socket factories from
 * key and trust stores, with 443 held as the HTTPS port.
 */
package com.miledor.minerva.appserver.connector;

import com.miledor.minerva.appserver.util.Logger;

import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class SecureHttpClient extends DefaultHttpClient{
	
	/**
	 * Log Tag
	 */
	private static final String TAG = "SecureHttpClient";	
	
	/**
	 * HttpsPort
	 */		
	private static final int SSL_PORT = 443;
	
	private SSLSocketFactory createSSLSocketFactory() {
		Logger.debug(TAG, "Creating SSL socket factory");
		return null;
	}
	
	private SSLSocketFactory createFactory(KeyStore keystore, String keystorePassword,
			KeyStore truststore) {
		return null;
	}	
	
	/**
	 * DefaultHttpClient calls this factory method to obtain the connection manager that the client
	 * uses.
	 */
	@Override	
	protected ClientConnectionManager createClientConnectionManager() {
		Logger.debug(TAG, "Creating client connection manager");
		return null;
	}
}
