/*
 * Carries a request as a JSON map with the keys cId, st, rIdx and pm, plus typed copies of them in
 * mCmdId, mSrcTime, mReqIdx and mParams. It is built the same three ways as ConsoleEvent: from a
 * received map, from received JSON text, or from a command id for a new request. Received requests
 * keep their text, and toJsonString returns it unchanged; new ones are serialized from mReqJson on
 * each call. Because it uses HashMap, the key order of an outgoing request's JSON is not fixed.
 */
package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Request extends Packet
// ==============================================================================
{
    public static final String JSON_KEY_CMD = "cId";
    public static final String JSON_KEY_SRC_TIME = "st";
    public static final String JSON_KEY_REQ_IDX = "rIdx";
    public static final String JSON_KEY_PARAM = "pm";

    protected int mCmdId;
    protected long mSrcTime;
    protected int mReqIdx;
    protected Map<String, Object> mParams;
    protected Map<String, Object> mReqJson;

    protected boolean mIsRecive = false;
    protected String mRecvJson;

    public Request(Map<String, Object> reqJSON)
    // ------------------------------------------------------------------------------
    {
        try {

            mReqJson = reqJSON;

            // cId and st are required. If either is missing, unboxing throws NullPointerException,
            // which the IOException catch below does not handle.
            mCmdId = (Integer) mReqJson.get(JSON_KEY_CMD);

            Number n = (Number) mReqJson.get(JSON_KEY_SRC_TIME);
            mSrcTime = n.longValue();

            if (mReqJson.containsKey(JSON_KEY_REQ_IDX))
                mReqIdx = (Integer) mReqJson.get(JSON_KEY_REQ_IDX);

            mParams = (Map) mReqJson.get(JSON_KEY_PARAM);

            mIsRecive = true;
            // A text copy is kept so toJsonString works the same for map-built and text-built
            // requests. A serialization failure is only printed and leaves mRecvJson null, so
            // toJsonString then returns null.
            mRecvJson = mMapper.writeValueAsString(mReqJson);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Request(String reqJSON)
    // ------------------------------------------------------------------------------
    {
        try {
            // The top level is parsed as a HashMap. Jackson returns nested objects as
            // LinkedHashMap, a HashMap subclass, so the pm cast below holds. A pm that is not an
            // object throws ClassCastException.
            mReqJson = mMapper.readValue(reqJSON, new TypeReference<HashMap<String, Object>>() {
            });

            mCmdId = (Integer) mReqJson.get(JSON_KEY_CMD);

            Number n = (Number) mReqJson.get(JSON_KEY_SRC_TIME);
            mSrcTime = n.longValue();
            if (mReqJson.containsKey(JSON_KEY_REQ_IDX))
                mReqIdx = (Integer) mReqJson.get(JSON_KEY_REQ_IDX);

            mParams = (HashMap) mReqJson.get(JSON_KEY_PARAM);

            mIsRecive = true;
            mRecvJson = reqJSON;

        } catch (IOException e) {
            // Malformed text is passed to the caller as an IllegalArgumentException rather than
            // only printed.
            throw new IllegalArgumentException(e);
        }
    }

    public Request(int cId)
    // ------------------------------------------------------------------------------
    {
        mCmdId = cId;
        mSrcTime = System.currentTimeMillis();

        mParams = new HashMap<>();
        mReqJson = new HashMap<String, Object>();

        mReqJson.put(JSON_KEY_CMD, mCmdId);
        mReqJson.put(JSON_KEY_SRC_TIME, mSrcTime);
        // mParams is the same instance stored under pm, so parameters added through getReqParam
        // after construction are serialized with the request.
        mReqJson.put(JSON_KEY_PARAM, mParams);
    }

    public String toJsonString()
    // ------------------------------------------------------------------------------
    {
        String jsonStr = null;

        if (mIsRecive) {
            jsonStr = mRecvJson;
        } else {
            try {
                jsonStr = mMapper.writeValueAsString(mReqJson);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                Logger.test("what the...", mReqJson.toString());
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
        // mReqJson is written too, because a new request's JSON comes only from that map. On a
        // received request, toJsonString still returns the original text.
        mReqJson.put(JSON_KEY_SRC_TIME, srcTime);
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
        mReqJson.put(JSON_KEY_REQ_IDX, reqIDx);
        mReqIdx = reqIDx;
    }

    public Map<String, Object> getReqParam()
    // ------------------------------------------------------------------------------
    {
        return mParams;
    }

}
