package com.miledor.minerva.appserver;

public interface ServiceJobListener {

	/**
	 * FCM callbacks identify the target by project ID; resultCode follows the values defined in
	 * Result.
	 */
	void onFcmCertRegistered(int resultCode, String requestId, String fcmProjectId, String resultMessage);
	
	void onFcmCertUpdated(int resultCode, String requestId, String fcmProjectId, String resultMessage);
	
	/**
	 * APNs callbacks echo the certificate details, including type, app environment, hash and
	 * expiry date as a string.
	 */
	void onApnsCertRegistered(int resultCode, String requestId, String serviceId,
			String apnsP12CertName, int certType, int appEnv, String apnsCertHash, String expireDate, String resultMessage);
	
	void onApnsCertUpdated(int resultCode, String requestId, String serviceId,
			String apnsP12CertName, int certType, int appEnv, String apnsCertHash, String expireDate, String resultMessage);

}
