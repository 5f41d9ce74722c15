package com.miledor.minerva.appserver;

public interface ServiceJobListener {

	/**
	 * FCM callbacks carry the server key; resultCode follows the values defined in Result.
	 */
	void onFcmCertRegistered(int resultCode, String resultMsg, String serverKey, String requestId);
	
	void onFcmCertUpdated(int resultCode, String resultMsg, String serverKey, String requestId);
	
	/**
	 * APNs callbacks echo the certificate details: name, bundle id, auth and certificate types, key
	 * id and team id.
	 */
	void onApnsCertRegistered(int resultCode, String resultMsg, String certName,
			String bundleId, int authType, int certType, String keyId, String teamId, String requestId);
	
	void onApnsCertUpdated(int resultCode, String resultMsg, String certName,
			String bundleId, int authType, int certType, String keyId, String teamId, String requestId);

}
