/*
 * Carries the reply to a unicast send, whose only own field is the message id under mId. It can be
 * built from a result code, from a request plus a result code, or parsed from a map or string. A
 * parsed reply reads the id out of the inherited mParams.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.unicast;

import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public
class  SendUnicastMsgRes
extends Response
{
  public static final String JSON_KEY_MSG_ID = "mId";
  
  private String mMsgId;

  public
  SendUnicastMsgRes(int resultCode)
  {
    super(resultCode);
    
    // Only this constructor sets the command id itself, using 501 to match SendUnicastMsgReq, and
    // copies it into mResultJson under cId.
    mCmdId = 501;
    mResultJson.put("cId", mCmdId);
  }

  public
  SendUnicastMsgRes(Request req, int resultCode)
  {
    super(req, resultCode);
  }

  public
  SendUnicastMsgRes( Map<String,Object> resJSON, boolean isRead )
  {
    super(resJSON);
    
    // mMsgId is null when the parsed reply has no mId key.
    mMsgId = (String)mParams.get(JSON_KEY_MSG_ID);
  }

  public
  SendUnicastMsgRes( String resJSON, boolean isRead )
  {
    super(resJSON);
    
    mMsgId = (String)mParams.get(JSON_KEY_MSG_ID);
  }

  @Override
  public String
  describe()
  {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("[unicast 요청 완료]");
    return strBuf.toString();
  }

  public String 
  getMsgId() 
  {
    return mMsgId;
  }

  public void 
  setMsgId(String msgId) 
  {
    // This keeps mParams and the member equal, like the request setters.
    mParams.put(JSON_KEY_MSG_ID, msgId);
    this.mMsgId = msgId;
  }
}
