package com.miledor.minerva.appserver.protocol;

import java.util.Map;

/**
 * Base class for Event , message reporting system status
 * 
 */
public abstract class Event extends Request{

	/**
	 * The isRead flag is not used here; parsing is the same as in Request.
	 */
	public Event(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
	}

	public Event(String reqJSON, boolean isRead) {
		super(reqJSON);
	}
	
	public Event(int cId) {
		super(cId);
	}
}
