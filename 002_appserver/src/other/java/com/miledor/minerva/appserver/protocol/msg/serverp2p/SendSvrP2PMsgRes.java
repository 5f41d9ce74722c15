/*
 * Models the reply to a command-541 server p2p send, carrying only a pmi value in its params.
 */
package com.miledor.minerva.appserver.protocol.msg.serverp2p;

import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

/**
 * { 
	cId:541, // 서버 p2p 응답
	rId:1462941200475,
	params:{
		pmi:"q0009"
	} 
 }
 */
public class SendSvrP2PMsgRes extends Response {
	
	public final static String JSON_KEY_PMI = "pmi";

	
	private String mPmi;
	
	public SendSvrP2PMsgRes (int resultCode) {
		super(resultCode);
		// With no request, the command ID is set here and written under cId in mResultJson; the
		// request-based constructor leaves this to the superclass.
		mCmdId = 541;
		mResultJson.put("cId", mCmdId);
	}
	
	
	public SendSvrP2PMsgRes (Request req, int resultCode) {
		super(req, resultCode);
	}
	
	public SendSvrP2PMsgRes (Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		
		// A missing pmi leaves the field null.
		mPmi = (String)mParams.get(JSON_KEY_PMI);
	}
	
	public SendSvrP2PMsgRes (String resJSON, boolean isRead) {
		super(resJSON);
		
		mPmi = (String)mParams.get(JSON_KEY_PMI);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The description is fixed and shows neither the result code nor the pmi.
		strBuf.append("[p2p 요청 완료]");
		
		return strBuf.toString();
	}
	
	public String getPmi() {
		return mPmi;
	}


	public void setPmi(String mPmi) {
		mParams.put(JSON_KEY_PMI, mPmi);
		this.mPmi = mPmi;
	}
}
