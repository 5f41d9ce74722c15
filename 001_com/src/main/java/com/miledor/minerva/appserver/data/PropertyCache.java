/*
 * Keeps the app server's connection settings (gate URL, channel URL, private channel URL, channel
 * count, keep-alive interval, server registration id, service id) both in typed fields and in one
 * JSON map that mirrors them on disk. The constructor runs load, which makes sure
 * data/appserver_lib.properties exists, parses its JSON into the map and copies each known key
 * into its field. Each setter writes the new value to the map and the field, then save rewrites
 * the whole file from the map. Keys in the file that no field knows are kept, since the parsed map
 * is what gets written back.
 */
package com.miledor.minerva.appserver.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyCache
//==============================================================================
{
    private final static String TAG = "PropertyCache";

    private static String  DATA_DIR = "data";
    public  static final String PROPERTY_FILE = "appserver_lib.properties";

    /**
     * These key names are what the JSON file holds; renaming one leaves values saved under the old
     * name in the map, but load no longer copies them into any field.
     */
    private static final String JSON_PUSH_SERVER_URL_KEY = "gate_url";
    private static final String JSON_CHANNEL_URL_KEY = "channel_url";
    private static final String JSON_PRIVATE_CHANNEL_URL_KEY = "private_channel_url";
    private static final String JSON_CHANNEL_CNT_KEY = "channel_cnt";
    private static final String JSON_KEEP_ALIVE_INTERVAL_KEY = "keep_alive_interval";
    private static final String JSON_SERVER_REG_ID_KEY = "server_reg_id";
    private static final String JSON_SERVICE_ID_KEY = "service_id";

    /**
     * Applied by load only when the file has content but no keep_alive_interval key.
     */
    private static final int DEFAULT_KEEP_ALIVE_INTERVAL = 30;

    private String mPushServerUrl;

    private String mChannelUrl;
    private String mPrivateChannelUrl;

    /**
     * Kept in step with the channel_cnt entry of mJsonPrp by setChannelCount; load fills it from
     * the file, or with 1 when the key is absent.
     */
    private int mChannelCnt;

    private int mKeepAliveInterval;

    private String mAppServerRegId;

    private String mServiceId;

    // json
    private ObjectMapper mMapper = new ObjectMapper();
    /**
     * This map is what save serializes. load replaces this instance with the map Jackson parses,
     * which by Jackson's default is a LinkedHashMap, so the file's key order is kept on the next
     * save.
     */
    private Map<String, Object> mJsonPrp = new LinkedHashMap<String, Object>();


    /**
     * Loading here means the fields reflect the file as soon as the object exists; an IOException
     * during load is only printed and leaves the fields at their Java defaults.
     */
    public PropertyCache()
    //------------------------------------------------------------------------------
    {
        this.load();
    }

    public void release()
    //------------------------------------------------------------------------------
    {

    }

    /**
     * The order is map, then field, then save. save serializes only the map, so a value set only
     * on the field would never reach the file, and each setter call rewrites the whole file once.
     */
    public void setGateServerUrl(String url)
    //------------------------------------------------------------------------------
    {
        mJsonPrp.put(JSON_PUSH_SERVER_URL_KEY, url);
        mPushServerUrl = url;
        this.save();
    }

    public String getGateServerUrl()
    //------------------------------------------------------------------------------
    {
        return mPushServerUrl;
    }

    public  void setChannelUrl(String url)
    // ------------------------------------------------------------------------------
    {
        mJsonPrp.put(JSON_CHANNEL_URL_KEY, url);
        mChannelUrl = url;
        this.save();
    }

    public String getChannelUrl()
    // ------------------------------------------------------------------------------
    {
        return mChannelUrl;
    }

    public void setChannelCount(int cnt)
    // ------------------------------------------------------------------------------
    {
        // The int is boxed to Integer in the map, which matches the Integer cast load applies when
        // reading the file back.
        mJsonPrp.put(JSON_CHANNEL_CNT_KEY, cnt);
        mChannelCnt = cnt;
        this.save();
    }

    public int getChannelCount()
    // ------------------------------------------------------------------------------
    {
        return mChannelCnt;
    }

    public void setPrivateChannelURL(String url)
    // ------------------------------------------------------------------------------
    {
        mPrivateChannelUrl = url;
        mJsonPrp.put(JSON_PRIVATE_CHANNEL_URL_KEY, mPrivateChannelUrl);
        this.save();
    }

    public String getPrivateChannelURL()
    // ------------------------------------------------------------------------------
    {
        return mPrivateChannelUrl;
    }

    public void setKeepAliveInterval(int interval)
    // ------------------------------------------------------------------------------
    {
        mJsonPrp.put(JSON_KEEP_ALIVE_INTERVAL_KEY, interval);
        mKeepAliveInterval = interval;
        this.save();
    }

    /**
     * Example: a file holding {"gate_url":"u"} yields 30 here, 1 from getChannelCount and null
     * from getChannelUrl; a zero-length file yields 0 for both counts, because load returns before
     * any defaults are set.
     */
    public int getKeepAliveInterval()
    // ------------------------------------------------------------------------------
    {
        return mKeepAliveInterval;
    }

    public void setAppServerRegId(String serverRegId)
    // ------------------------------------------------------------------------------
    {
        mJsonPrp.put(JSON_SERVER_REG_ID_KEY, serverRegId);
        mAppServerRegId = serverRegId;
        this.save();
    }

    public String getAppServerRegId()
    // ------------------------------------------------------------------------------
    {
        return mAppServerRegId;
    }

    public void setServiceId(String serviceId)
    // ------------------------------------------------------------------------------
    {
        mJsonPrp.put(JSON_SERVICE_ID_KEY, serviceId);
        mServiceId = serviceId;
        this.save();
    }

    public String getServiceId()
    {
        return mServiceId;
    }

    private void load()
    // ------------------------------------------------------------------------------
    {
        Logger.debug(TAG, "load enter");

        boolean test = false;
        boolean isFileExist = false;
        FileReader fr = null;
        File propertyFile = null;
        long fileSize = 0;
        try {
            File dataDir = new File(DATA_DIR);
            // The mkdir result is only logged. If the directory cannot be made, createNewFile
            // below throws an IOException, which the catch at the end prints.
            if(!dataDir.exists()){
                test = dataDir.mkdir();
                Logger.debug(TAG, test + "");
            }
            propertyFile = new File(dataDir, PROPERTY_FILE);
            // On a first run this creates an empty file, so load then sees length 0 and takes the
            // early return below.
            if(!propertyFile.exists()){
                test = propertyFile.createNewFile();
                Logger.debug(TAG, test + "");
            }

            fileSize = propertyFile.length();
            // Zero length means nothing has been saved yet, so load returns with every field still
            // null or 0.
            if(fileSize > 0){
                isFileExist = true;
            }

            if(isFileExist){

            } else {
                return;
            }

            // FileReader decodes the bytes with the platform's default charset.
            fr = new FileReader(propertyFile);
            BufferedReader br = new BufferedReader(fr);

            // 파일사이즈 만큼 메모리 할당해서 읽기
            char[] buf = new char[(int)fileSize];

            // 1M byte 버퍼 임시 사용
            char[] tmpBuf = new char[1024 * 1024];

            // 읽은size 누적
            int accumSize = 0, read;

            // 읽어서 tmpBuf 저장 후 arraycopy
            while( (read = br.read(tmpBuf)) != -1){
                // Each chunk read into tmpBuf is copied onto the end of what buf already holds, so
                // buf receives the file in order.
                System.arraycopy(tmpBuf, 0, buf, accumSize, read);
                accumSize += read;
                // fileSize is the byte length from File.length while accumSize counts decoded
                // chars. These checks only log when the two differ; reading carries on either way.
                if(accumSize > fileSize){
                    Logger.debug(TAG, "loadData error");
                }
            }

            // 에러 체크
            if(accumSize != fileSize)
                Logger.debug(TAG, "loadData error 2");

            br.close();
            fr.close();

            String propertyStr = new String(buf);
            boolean isContain = false;

            // A parse failure throws a Jackson exception, which is an IOException. It lands in the
            // catch below and leaves every field unset.
            mJsonPrp = mMapper.readValue(propertyStr, new TypeReference<Map<String, Object>>() {});

            isContain = mJsonPrp.containsKey(JSON_PUSH_SERVER_URL_KEY);
            if(isContain){
                // The String casts hold for values written by the setters. A non-string value
                // under one of these keys would throw ClassCastException, which the IOException
                // catch does not cover, so it escapes the constructor.
                mPushServerUrl = (String)mJsonPrp.get(JSON_PUSH_SERVER_URL_KEY);
            }
            isContain = mJsonPrp.containsKey(JSON_CHANNEL_URL_KEY);
            if(isContain){
                mChannelUrl = (String)mJsonPrp.get(JSON_CHANNEL_URL_KEY);
            }
            isContain = mJsonPrp.containsKey(JSON_PRIVATE_CHANNEL_URL_KEY);
            if(isContain){
                mPrivateChannelUrl = (String)mJsonPrp.get(JSON_PRIVATE_CHANNEL_URL_KEY);
            }
            isContain  = mJsonPrp.containsKey(JSON_CHANNEL_CNT_KEY);
            if(isContain){
                // Jackson reads a JSON whole number that fits in an int as an Integer, so this
                // cast works for values saved by setChannelCount.
                mChannelCnt = (Integer)mJsonPrp.get(JSON_CHANNEL_CNT_KEY);
            } else {
                mChannelCnt = 1;
            }
            isContain = mJsonPrp.containsKey(JSON_KEEP_ALIVE_INTERVAL_KEY);
            if(isContain){
                mKeepAliveInterval = (Integer)mJsonPrp.get(JSON_KEEP_ALIVE_INTERVAL_KEY);
            } else {
                mKeepAliveInterval = DEFAULT_KEEP_ALIVE_INTERVAL;
            }
            isContain = mJsonPrp.containsKey(JSON_SERVER_REG_ID_KEY);
            if(isContain){
                mAppServerRegId = (String)mJsonPrp.get(JSON_SERVER_REG_ID_KEY);
            }
            isContain = mJsonPrp.containsKey(JSON_SERVICE_ID_KEY);
            if(isContain){
                mServiceId = (String)mJsonPrp.get(JSON_SERVICE_ID_KEY);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save()
    // ------------------------------------------------------------------------------
    {
        Logger.debug(TAG, "save enter");

        try {

            File propertyFile = new File(DATA_DIR, PROPERTY_FILE);

            // With append set to false the file is truncated, so each save replaces the whole
            // content with the current map.
            FileWriter fw = new FileWriter(propertyFile, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw = new BufferedWriter(fw);

            // The whole map is serialized, including keys load read that no field uses. A write
            // failure is only printed, so the in-memory value and the file can differ until the
            // next successful save.
            String jsonStr = mMapper.writeValueAsString(mJsonPrp);
            bw.write(jsonStr);
            bw.flush();
            bw.close();
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
