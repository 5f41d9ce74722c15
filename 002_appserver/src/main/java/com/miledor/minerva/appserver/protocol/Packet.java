package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base class for Event , Request, Response 
 * JSON String Object 생성, 해석을 위한 ObjectMapper 선언
 * 
 */
public abstract class Packet {
	
	/**
	 * One mapper shared by every packet subclass; Jackson's ObjectMapper can be shared across
	 * threads once it is configured.
	 */
	protected static ObjectMapper mMapper = new ObjectMapper();
	
	abstract public String describe();
}
