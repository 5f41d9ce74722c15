package com.miledor.minerva.appserver.protocol;

import java.util.Map;

/** Abstract class base for Response
 *  Result 
 *  
 *  For Event Send 
 * 
 */
public abstract class EventRes extends Response {
	// JSON String key 정의
	// {"st":1, "cId":1002, "rc" :1, "pm":{ param map }}
	
	public  EventRes(int resultCode) {
		// Outgoing response with no request attached; cId and st stay out of the JSON until they
		// are set.
		super(resultCode);
	}
	
	public EventRes(Event evt, int resultCode) {
		super(evt, resultCode);		
	}	
	
	public EventRes(String resJSON) {
		super(resJSON);
	}
	public EventRes(Map<String, Object> resJSON) {
		super(resJSON);
	}
}
