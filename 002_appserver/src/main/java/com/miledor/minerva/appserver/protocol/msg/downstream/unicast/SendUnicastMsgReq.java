/*
 * Carries a unicast push request from one server registration to one device registration as a
 * parameter map under short JSON keys. Each field is kept twice: once in the inherited mParams map
 * and once in its own member. The no-argument constructor starts an empty request to fill through
 * the setters. The two parsing constructors read every member back out of mParams once super has
 * built it.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.unicast;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public
class  SendUnicastMsgReq
extends Request
{
  /**
   * These are the keys for each field in the parameter map. The setters and both parsing
   * constructors share them, so renaming one changes what is written and what is read.
   */
  public static final String JSON_KEY_SERVICE_ID = "sId";
  public static final String JSON_KEY_SERVER_REG_ID = "sRId";
  public static final String JSON_KEY_DEVICE_REG_ID = "dRId";
  public static final String JSON_KEY_DATA = "data";
  public static final String JSON_KEY_SUPPORT_MSG_Q = "q";
  public static final String JSON_KEY_NOTI_STR = "noti";
  
  private String mServiceId;
  private String mServerRegId;
  private String mDeviceRegId;
  private String mData;
  private int mSupportMsgQ;
  private String mNotiStr;

  public
  SendUnicastMsgReq()
  {
    // This passes command number 501 to Request, the same value SendUnicastMsgRes assigns to its
    // own command id.
    super(501);
  }

  public
  SendUnicastMsgReq( Map<String,Object> reqJSON, boolean isRead )
  {
    super(reqJSON);
    
    // Each member is cast straight from mParams after super has run, so a value of another type
    // throws ClassCastException here.
    mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
    mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
    mDeviceRegId = (String)mParams.get(JSON_KEY_DEVICE_REG_ID);
    mData = (String)mParams.get(JSON_KEY_DATA);
    // q is required and must be an Integer, because a missing key gives null and unboxing it
    // throws NullPointerException.
    mSupportMsgQ = (Integer)mParams.get(JSON_KEY_SUPPORT_MSG_Q);
    // noti is optional, and when the key is absent mNotiStr stays null.
    if ( mParams.containsKey(JSON_KEY_NOTI_STR) == true )
      mNotiStr = (String)mParams.get(JSON_KEY_NOTI_STR);
  }

  public
  SendUnicastMsgReq( String reqJSON, boolean isRead )
  {
    super(reqJSON);
    
    // This does the same extraction as the map constructor, with the same required q key; only the
    // input handed to super differs.
    mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
    mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
    mDeviceRegId = (String)mParams.get(JSON_KEY_DEVICE_REG_ID);
    mData = (String)mParams.get(JSON_KEY_DATA);
    mSupportMsgQ = (Integer)mParams.get(JSON_KEY_SUPPORT_MSG_Q);
    if ( mParams.containsKey(JSON_KEY_NOTI_STR) == true )
      mNotiStr = (String)mParams.get(JSON_KEY_NOTI_STR);
  }

  @Override
  public String
  describe()
  {
    StringBuffer strBuf = new StringBuffer();
    // The summary shows only the service and the two registration ids, not the data, the queue
    // flag or the notification text.
    strBuf.append("[unicast 요청] "+
                  "serviceId:"+mServiceId+
                  ", server:"+mServerRegId+
                  ", target device:"+mDeviceRegId+"");
    return strBuf.toString();
  }

  public String 
  getServiceId() 
  {
    return mServiceId;
  }

  public void 
  setServiceId(String serviceId) 
  {
    // Each setter updates mParams before the member, so the pair stays in step for requests built
    // through the no-argument constructor.
    mParams.put(JSON_KEY_SERVICE_ID, serviceId);
    this.mServiceId = serviceId;
  }

  public String 
  getServerRegId() 
  {
    return mServerRegId;
  }

  public void 
  setServerRegId(String serverRegId) 
  {
    mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
    this.mServerRegId = serverRegId;
  }

  public String 
  getDeviceRegId() 
  {
    return mDeviceRegId;
  }

  public void 
  setDeviceRegId(String deviceRegId) 
  {
    mParams.put(JSON_KEY_DEVICE_REG_ID, deviceRegId);
    this.mDeviceRegId = deviceRegId;
  }

  public String 
  getData() 
  {
    return mData;
  }

  public void 
  setData(String data) 
  {
    mParams.put(JSON_KEY_DATA, data);
    this.mData = data;
  }

  public int 
  getSupportMsgQ() 
  {
    return mSupportMsgQ;
  }

  public void 
  setSupportMsgQ(int supportMsgQ) 
  {
    mParams.put(JSON_KEY_SUPPORT_MSG_Q, supportMsgQ);
    this.mSupportMsgQ = supportMsgQ;
  }

  public String 
  getNotiStr() 
  {
    return mNotiStr;
  }

  public void 
  setNotiStr(String notiStr) 
  {
    mParams.put(JSON_KEY_NOTI_STR, notiStr);
    this.mNotiStr = notiStr;
  }
}
