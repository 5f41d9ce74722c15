/*
 * Holds one shared DataManager that fronts two caches: an in-memory map of pending requests keyed
 * by request id, and a PropertyCache whose values are written to disk on every set. Callers reach
 * both only through getInstance. release drops the shared instance, so the next getInstance builds
 * new caches, which reloads the stored properties from file.
 */
package com.miledor.minerva.appserver.data;

import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.util.Logger;

public class DataManager {
  private static final String TAG = "DataManager";

  // single instance
  private static DataManager instance = null;

  // private/temporary data cache
  private RequestCheckCache mRequestCheckCache;

  // public/persistable data cache 
  private PropertyCache mPropertyCache;
  
  /**
   * Creates the instance on the first call, or on the first call after release; later calls return
   * that same object.
   */
  public static DataManager getInstance() {
    if(instance == null) {
      instance = new DataManager();
    }

    return instance;
  }

  private DataManager() {
    Logger.debug(TAG, "constructor enter");
    mPropertyCache = new PropertyCache();	
    mRequestCheckCache = new RequestCheckCache();
  }

  /**
   * References obtained before this call keep pointing at the released object; only later
   * getInstance calls see a new one.
   */
  public void release() {
    mPropertyCache.release();
    mRequestCheckCache.release();
    
    instance = null;
  }

  /* Private/temporary data cache functions  */

  public void putRequest(String reqId, Request req) {  	
    mRequestCheckCache.putRequest(reqId, req);
  }

  /**
   * Returns null when no request is stored under reqId. A returned request is removed from the
   * cache, so a second call with the same id gets null.
   */
  public Request removeRequest(String reqId) {	
    return mRequestCheckCache.removeRequest(reqId);
  }

  
  /* Public/persistable data cache functions  */  

  public void setGateServerUrl(String url) {
    mPropertyCache.setGateServerUrl(url);
  }

  public String getGateServerUrl() {
    return mPropertyCache.getGateServerUrl();
  }	

  public void setChannelUrl(String url) {
    mPropertyCache.setChannelUrl(url);
  }

  public String getChannelUrl() {
    return mPropertyCache.getChannelUrl();
  }	
  
  public void setPrivateChannelUrl(String url) {
    mPropertyCache.setPrivateChannelURL(url);
  }

  public String getPrivateChannelUrl() {
    return mPropertyCache.getPrivateChannelURL();
  }

  public void setChannelCount(int cnt) {
    mPropertyCache.setChannelCount(cnt);
  }

  public int getChannelCount() {
    return mPropertyCache.getChannelCount();
  }

  public void setKeepAliveInterval(int interval) {
    mPropertyCache.setKeepAliveInterval(interval);
  }
  
  public int getKeepAliveInterval() {
    return mPropertyCache.getKeepAliveInterval();
  }	
  
  public void setAppServerRegId(String serverRegId) {
    mPropertyCache.setAppServerRegId(serverRegId);
  }

  public String getAppServerRegId() {
    return mPropertyCache.getAppServerRegId();
  }
  
  public void setServiceId(String serviceId) {
    mPropertyCache.setServiceId(serviceId);
  }
  
  public String getServiceId() {
    return mPropertyCache.getServiceId();
  }
  
}
