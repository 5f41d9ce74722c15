/*
 * Models the sync request that asks for a list of device registration IDs to be unregistered under
 * one service and server registration. The parsing constructors read the three values from the
 * inherited parameter map under the short JSON keys. The setters write both the map and the field,
 * so the two stay in step.
 */
package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerUnregDevicesReq extends Request {

  /**
   * serviceId - 단말앱이 푸쉬를 받는 서비스. String 형식.
   */
  public static final String JSON_KEY_SERVICE_ID = "sId";

  /**
   * serverRegId - 서비스 서버등록ID. String 형식.
   */
  public static final String JSON_KEY_SERVER_REG_ID = "sRId";

  /**
   * deviceRegIds - 단말 등록 ID 리스트. List<String> 형식.
   */
  public static final String JSON_KEY_DEVICE_IDS = "dRIds";
  
  private String mServiceId;
  private String mServerRegId;
  private ArrayList<String> mDeviceIds;


  /**
   * Builds an outgoing request; the fields stay null until the setters are called.
   */
  public ServerUnregDevicesReq() {
    super(MinervaProtocol.CS_SYNC_UNREG_DEVICES_CMD_ID);
  }
  
  public ServerUnregDevicesReq(HashMap<String, Object> reqJSON, boolean isRead) {
    super(reqJSON);

    // Each cast throws ClassCastException if the stored value has a different type.
    mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
    mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
    mDeviceIds = (ArrayList<String>)mParams.get(JSON_KEY_DEVICE_IDS);
  }

  public ServerUnregDevicesReq(String reqJSON, boolean isRead) {
    super(reqJSON);

    mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
    mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
    mDeviceIds = (ArrayList<String>)mParams.get(JSON_KEY_DEVICE_IDS);
  }

  @Override
  public String describe() {
    StringBuffer strBuf = new StringBuffer();

    // Only the service ID appears in the label.
    strBuf.append("[단말앱 삭제 동기화] 서비스:")
    .append(mServiceId);

    return strBuf.toString();
  }

  public String getServiceId() {
    return mServiceId;
  }

  public void setServiceId(String serviceId) {
    this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
    this.mServiceId = serviceId;
  }

  public String getServerRegId() {
    return mServerRegId;
  }

  public void setServerRegId(String serverRegId) {
    this.mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
    this.mServerRegId = serverRegId;
  }
  
  public ArrayList<String> getDeviceIds() {
    return mDeviceIds;
  }

  /**
   * The same list reference goes into the map and the field, so later edits to the caller's list
   * show in both.
   */
  public void setDeviceIds(ArrayList<String> mDeviceIds) {
    this.mParams.put(JSON_KEY_DEVICE_IDS, mDeviceIds);
    this.mDeviceIds = mDeviceIds;
  }
}
