/*
 * Holds a console event as a JSON map with the keys cId, st, rIdx and pm, plus typed copies of
 * them in mCmdId, mSrcTime, mReqIdx and mParams. An event is built one of three ways: from a
 * received map, from received JSON text, or from a command id for a new outgoing event. Received
 * events keep their JSON text, and toJsonString returns that text unchanged. An outgoing event is
 * serialized from mJson on each call, so setSrcTime and setReqIdx change the output only for
 * outgoing events.
 */
package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

// 외부, ***내부이벤트 공통
public abstract class ConsoleEvent extends Packet
//==============================================================================
{
    public static final String JSON_KEY_CMD = "cId";
    public static final String JSON_KEY_SRC_TIME = "st";
    public static final String JSON_KEY_REQ_IDX = "rIdx";
    public static final String JSON_KEY_PARAM = "pm";

    protected int mCmdId;
    protected long mSrcTime;
    protected int mReqIdx;
    protected Map<String, Object> mParams;
    protected Map<String, Object> mJson;
    protected boolean mIsRecive = false;
    protected String mRecvJson;

    // 서버로 부터 받은 이벤트
    public ConsoleEvent(Map<String, Object> json)
    //------------------------------------------------------------------------------
    {
        try {

            mJson = json;

            // cId and st are required. If either is missing, unboxing or dereferencing null throws
            // NullPointerException, which the IOException catch does not stop. rIdx is optional,
            // and without it mReqIdx stays 0.
            mCmdId = (Integer)mJson.get(JSON_KEY_CMD);

            // st is read through Number because Jackson gives Integer for small values and Long
            // for millisecond times.
            Number n = (Number)mJson.get(JSON_KEY_SRC_TIME);
            mSrcTime = n.longValue();

            if(mJson.containsKey(JSON_KEY_REQ_IDX))
                mReqIdx = (Integer)mJson.get(JSON_KEY_REQ_IDX);

            // If pm is absent, mParams stays null.
            mParams = (Map<String, Object>)mJson.get(JSON_KEY_PARAM);

            mIsRecive = true;
            // The map is serialized again so that toJsonString can return text for an event that
            // arrived as a map. If this fails, only the stack trace is printed and mRecvJson stays
            // null.
            mRecvJson = mMapper.writeValueAsString(mJson);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ConsoleEvent(String jsonStr)
    // ------------------------------------------------------------------------------
    {
        try {

            mJson = mMapper.readValue(jsonStr, new TypeReference<Map<String, Object>>() {});

            mCmdId = (Integer)mJson.get(JSON_KEY_CMD);

            Number n = (Number)mJson.get(JSON_KEY_SRC_TIME);
            mSrcTime = n.longValue();

            if(mJson.containsKey(JSON_KEY_REQ_IDX))
                mReqIdx = (Integer)mJson.get(JSON_KEY_REQ_IDX);

            mParams = (Map)mJson.get(JSON_KEY_PARAM);

            mIsRecive = true;
            mRecvJson = jsonStr;

        } catch (IOException e) {
            // Unlike the map constructor, this one reports malformed JSON text to the caller as an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    // 서버로 보낼 이벤트
    public ConsoleEvent(int cId)
    //------------------------------------------------------------------------------
    {
        // st is stamped with the current time. mParams is the same object stored under pm, so
        // entries added through getReqParam appear in toJsonString. Example: cId 301, then
        // setReqIdx(5), serializes as {"st":<now>,"cId":301,"pm":{},"rIdx":5}, with keys in
        // insertion order.
        mCmdId = cId;

        mParams = new LinkedHashMap<String, Object>();

        mJson = new LinkedHashMap<String, Object>();

        mSrcTime = System.currentTimeMillis();
        mJson.put(JSON_KEY_SRC_TIME, mSrcTime);

        mJson.put(JSON_KEY_CMD, mCmdId);

        mJson.put(JSON_KEY_PARAM, mParams);
    }

    public String toJsonString()
    // ------------------------------------------------------------------------------
    {
        String jsonStr = null;

        if(mIsRecive){
            jsonStr = mRecvJson;
        } else {
            try {
                jsonStr = mMapper.writeValueAsString(mJson);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    public int getCmdId()
    // ------------------------------------------------------------------------------
    {
        return mCmdId;
    }

    public long getSrcTime()
    // ------------------------------------------------------------------------------
    {
        return mSrcTime;
    }
    public void setSrcTime(long srcTime)
    // ------------------------------------------------------------------------------
    {
        // The map is updated as well as the field, because toJsonString for an outgoing event
        // reads only mJson.
        mJson.put(JSON_KEY_SRC_TIME, srcTime);
        mSrcTime = srcTime;
    }

    public int getReqIdx()
    // ------------------------------------------------------------------------------
    {
        return mReqIdx;
    }

    public void setReqIdx(int reqIDx)
    // ------------------------------------------------------------------------------
    {
        mJson.put(JSON_KEY_REQ_IDX, reqIDx);
        mReqIdx = reqIDx;
    }

    public Map<String, Object> getReqParam()
    // ------------------------------------------------------------------------------
    {
        return mParams;
    }

}
