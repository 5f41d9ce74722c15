/*
 * Maps request ids to requests in a synchronized Hashtable. Putting an id that is already present
 * replaces the earlier request, and a null id or request throws NullPointerException.
 */
package com.miledor.minerva.appserver.data;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.Hashtable;

class RequestCheckCache {
  private Hashtable<String, Request> mReqCheckHash;
  
  RequestCheckCache() {
    mReqCheckHash = new Hashtable<String, Request>();
  }
  
  void release() {
  }

  void putRequest(String reqId, Request req) {  	
    mReqCheckHash.put(reqId, req);
  }

  Request removeRequest(String reqId) {
    Request req = null;

    if(mReqCheckHash.containsKey(reqId)) {
      req = (Request)mReqCheckHash.remove(reqId);
    }

    return req;  	
  }
}
