/*
 * Sends JSON requests over Apache HttpClient and returns each response body as a string. Callers
 * obtain the shared instance, build a client with initHttpConnection or initHttpsConnection, pass
 * that client to get or post, and finally hand it to releaseConnection. Both request overloads set
 * JSON Accept and Content-type headers, execute the request, log the status code and read the body
 * through readResponseData as UTF-8. Failures are printed rather than thrown, so a null result
 * means the request could not be built, sent or read.
 */
package com.miledor.minerva.appserver.connector;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpConnector {
	
	/**
	 * Log Tag
	 */
	private static final String TAG = "HttpConnector";

	/**
	 * Singleton Pattern
	 */
	private static HttpConnector instance;
		
	/**
	 * Http Method Name GET
	 */
	final static int METHOD_TYPE_GET = 0;
	
	/**
	 * Http Method Name POST
	 */
	final static int METHOD_TYPE_POST = 1;

	/**
	 * Receive Buffer Size (20K chars)
	 */
	private final static int DEFAULT_RECEIVE_BUF_SIZE = 1024 * 20;
	
	/**
	 * Json Convert
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Singleton
	 */
    public static HttpConnector getInstance() {
    	// The instance is created lazily on the first call, and every later call returns that same
    	// object.
    	if (instance == null) {
    		instance = new HttpConnector();
    	}
    	return instance;
    }    
    
    private HttpConnector() {
    }

    public void release() {
    }
       
    /**
     * GET방식의 HttpRequest
     * 
     * @param url 요청 Url
     * @param params 요청 파라미터
     * @param client HttpClient
     */        
    public String get(String url, Map<String, Object> params, HttpClient client) {
    	// The result is the response body text, or null when the request fails.
    	return request(url, METHOD_TYPE_GET, params, client);
    }

    /**
     * POST방식의 HttpRequest
     * 
     * @param url 요청 Url
     * @param params 요청 파라미터
     * @param client HttpClient
     */    
    public String post(String url, Map<String, Object> params, HttpClient client) {
    	// The map is serialized to a JSON body by the Map overload of request.
    	return request(url, METHOD_TYPE_POST, params, client);
    }
    
    /**
     * The string is sent as the body exactly as given, encoded as UTF-8, with no JSON
     * serialization.
     */
    public String post(String url, String params, HttpClient client) {
    	return request(url, METHOD_TYPE_POST, params, client);
    }    
    
    /**
     * Connection 초기통신 함수(Http)
     * 
     * @param connectTimeout 접속 TimeOut 설정
     */
    public HttpClient initHttpConnection(int connectTimeout) {
		Logger.debug(TAG, "init enter");
		
		SchemeRegistry psr;
		HttpParams hps = new BasicHttpParams();		
		HttpClient httpClient;
		ClientConnectionManager ccm;
		
		psr = new SchemeRegistry();
		psr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 9080));

		// One connection manager and parameter set back the returned client, and releaseConnection
		// shuts this manager down.
		ccm = new ThreadSafeClientConnManager(hps, psr);
		httpClient = new DefaultHttpClient(ccm, hps);
		// The timeout is taken in seconds and stored in milliseconds, so an argument of 5 becomes
		// 5000.
		httpClient.getParams().setParameter("http.connection.timeout", connectTimeout * 1000);
		
		return httpClient;
    }
    
    /**
     * Connection 초기통신 함수(Https)
     * 
     */
    public HttpClient initHttpsConnection() {
		Logger.debug(TAG, "init enter");
    	
		// Connection setup for HTTPS is decided inside SecureHttpClient.
		HttpClient client = new SecureHttpClient();
		return client;
    }    
    
    /**
     * 통신 종료
     * 
     * @param client
     *            HttpClient 객체
     */
    public void releaseConnection(HttpClient client) {
		Logger.debug(TAG, "releaseConnection enter");

		if (client != null) {
			ClientConnectionManager ccm = client.getConnectionManager();
			if (ccm != null) {
				// Shutting the manager down closes its connections, so the client must not be used
				// for further requests.
				ccm.shutdown();
			}
			client = null;
		}
    }
        
    /**
     * Http Request Function
     * 
     * @param url 요청 Url
     * @param methodType Http Method Type
     * @param params 요청 파라미터
     * @param client HttpClient
     */    
    private String request(String url, int methodType, Map<String, Object> params, HttpClient client) {
		String responseData = null;
		HttpUriRequest httpMethod = null;
		HttpResponse res = null;
		
		URI uri = null;
		
		try {
			// Only the two METHOD_TYPE constants are handled, and each case builds its own request
			// object.
			switch (methodType) {
				case METHOD_TYPE_GET: {
					uri = new URI(url);
					httpMethod = new HttpGet(uri);

					httpMethod.setHeader("Accept","application/json");
					httpMethod.setHeader("Content-type","application/json; charset=utf-8");
				}
				break;
				
				case METHOD_TYPE_POST : {
					uri = new URI(url);
					httpMethod = new HttpPost(uri);
					
					if (params != null) {
						// Jackson turns the map into JSON text, so a map holding id=1 is sent as
						// {"id":1}. With null params the POST goes out with no body but with the
						// same headers.
						String sendStr = mapper.writeValueAsString(params);
						byte[] sendData = sendStr.getBytes("UTF-8");
						ByteArrayEntity be = new ByteArrayEntity(sendData);
						((HttpPost) httpMethod).setEntity(be);
					}
										
					httpMethod.setHeader("Accept","application/json");
					httpMethod.setHeader("Content-type","application/json; charset=utf-8");
				}
				break;
				
				default:
					// An unrecognised method type returns null before any network call is made.
					return null;
			}
			
			res = client.execute(httpMethod);
			
		    if(res != null) {
		        // The status code is only logged. The body is read and returned for any code, so
		        // an error page's text comes back like a normal reply.
		        int stateCode = res.getStatusLine().getStatusCode();
		    	Logger.debug(TAG, "stateCode="+stateCode);

		        // A response with no entity makes this line throw a NullPointerException, which
		        // the RuntimeException branch catches, leaving the result null.
		        InputStream is = res.getEntity().getContent();
		        responseData = readResponseData(is);
		        is.close();
		    }
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (RuntimeException re){
			// Any runtime failure, including one from Jackson serialization or execution, is
			// logged and leads to a null result.
			Logger.debug(TAG, "dev_test");
			re.printStackTrace();
		}
	
		return responseData;
    }
    
    /**
     * Http Request Function
     * 
     * @param url 요청 Url
     * @param methodType Http Method Type
     * @param params 요청 파라미터
     * @param client HttpClient
     */    
    private String request(String url, int methodType, String params, HttpClient client) {
		String responseData = null;
		HttpUriRequest httpMethod = null;
		HttpResponse res = null;
		
		URI uri = null;
		
		try {
			switch (methodType) {
				case METHOD_TYPE_GET: {
					uri = new URI(url);
					httpMethod = new HttpGet(uri);

					httpMethod.setHeader("Accept","application/json");
					httpMethod.setHeader("Content-type","application/json; charset=utf-8");
				}
				break;
				
				case METHOD_TYPE_POST : {
					uri = new URI(url);
					httpMethod = new HttpPost(uri);
					
					if (params != null) {
						// The string is sent unchanged, so the caller must supply valid JSON to
						// match the Content-type header.
						byte[] sendData = params.getBytes("UTF-8");
						ByteArrayEntity be = new ByteArrayEntity(sendData);
						((HttpPost) httpMethod).setEntity(be);
					}
										
					httpMethod.setHeader("Accept","application/json");
					httpMethod.setHeader("Content-type","application/json; charset=utf-8");
				}
				break;
				
				default:
					return null;
			}
			
			res = client.execute(httpMethod);
			
		    if(res != null) {
		        int stateCode = res.getStatusLine().getStatusCode();
		    	Logger.debug(TAG, "stateCode="+stateCode);

		        InputStream is = res.getEntity().getContent();
		        responseData = readResponseData(is);
		        is.close();
		    }
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (RuntimeException re){
			Logger.debug(TAG, "dev_test");
			re.printStackTrace();
		}
	
		// As in the Map overload, the result is null on any caught exception.
		return responseData;
    }

    /**
     * 서버로 부터오는 스트림 문자열로 변환함수
     * 
     * @param is InputStream
     */
    private static String readResponseData (InputStream is) {
		String ret = null;
		StringBuilder builder = new StringBuilder();    
    	
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// The buffer holds 20480 chars per read, so a body of 45000 chars is read in three
			// passes of 20480, 20480 and 4040.
			char[] buf = new char[DEFAULT_RECEIVE_BUF_SIZE];
			int readByte = 0;
			
			// read returns -1 only at end of stream, and each chunk is appended for exactly the
			// count read.
			while((readByte = br.read(buf)) != -1){
				builder.append(buf, 0 , readByte);
			}
			ret = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		
		// The method returns null if reading or decoding fails, and an empty string for an empty
		// body.
		return ret;
    }
}
