package com.miledor.minerva.appserver.data;

import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.util.Logger;

/**
 * Lazy singleton fronting a temporary request cache and the persisted property cache.
 */
public class DataManager {
  private static final String TAG = "DataManager";

  // single instance
  private static DataManager instance = null;

  // private/temporary data cache
  private RequestCheckCache mRequestCheckCache;

  // public/persistable data cache 
  private PropertyCache mPropertyFetcher;
  
  public static DataManager getInstance() {
    // The null check is not synchronized, so two threads calling at once could each build an
    // instance and each load the file.
    if(instance == null) {
      instance = new DataManager();
    }

    return instance;
  }

  private DataManager() {
    Logger.debug(TAG, "constructor enter");
    mPropertyFetcher = new PropertyCache();	
    mRequestCheckCache = new RequestCheckCache();
  }

  /**
   * Clearing the instance makes the next getInstance build a new manager that reloads properties
   * from disk.
   */
  public void release() {
    mPropertyFetcher.release();
    mRequestCheckCache.release();
    
    instance = null;
  }

  /* Private/temporary data cache functions  */

  public void putRequest(String reqId, Request req) {  	
    mRequestCheckCache.putRequest(reqId, req);
  }

  public Request removeRequest(String reqId) {	
    return mRequestCheckCache.removeRequest(reqId);
  }

  
  /* Public/persistable data cache functions  */  

  public void setGateServerUrl(String url) {
    mPropertyFetcher.setGateServerUrl(url);
  }

  public String getGateServerUrl() {
    return mPropertyFetcher.getGateServerUrl();
  }	

  public void setChannelUrl(String url) {
    mPropertyFetcher.setChannelUrl(url);
  }

  public String getChannelUrl() {
    return mPropertyFetcher.getChannelUrl();
  }	
  
  public void setPrivateChannelUrl(String url) {
    mPropertyFetcher.setPrivateChannelURL(url);
  }

  public String getPrivateChannelUrl() {
    return mPropertyFetcher.getPrivateChannelURL();
  }

  public void setChannelCount(int cnt) {
    mPropertyFetcher.setChannelCount(cnt);
  }

  public int getChannelCount() {
    return mPropertyFetcher.getChannelCount();
  }

  public void setKeepAliveInterval(int interval) {
    mPropertyFetcher.setKeepAliveInterval(interval);
  }
  
  public int getKeepAliveInterval() {
    return mPropertyFetcher.getKeepAliveInterval();
  }	
  
  public void setAppServerRegId(String serverRegId) {
    mPropertyFetcher.setAppServerRegId(serverRegId);
  }

  public String getAppServerRegId() {
    return mPropertyFetcher.getAppServerRegId();
  }
  
  public void setServiceId(String serviceId) {
    mPropertyFetcher.setServiceId(serviceId);
  }
  
  public String getServiceId() {
    return mPropertyFetcher.getServiceId();
  }
  
}
