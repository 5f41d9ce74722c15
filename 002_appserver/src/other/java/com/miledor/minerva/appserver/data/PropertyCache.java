/*
 * Keeps the library's settings as one JSON object in the file data/appserver_lib.properties,
 * resolved against the process working directory. The constructor loads the file into a map and
 * copies the known keys into typed fields. Each setter updates both the map and its field, then
 * rewrites the whole file from the map. Keys in the file that no field uses stay in the map, so
 * each save writes them back. Getters read only the fields and never touch the file.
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

public class PropertyCache {
  private static final String TAG = "PropertyCache";

  private static String DATA_DIR = "data";
  public static final String PROPERTY_FILE = "appserver_lib.properties";

  // JSON Key
  private static final String JSON_PUSH_SERVER_URL_KEY = "gate_url";
  private static final String JSON_CHANNEL_URL_KEY = "channel_url";
  private static final String JSON_PRIVATE_CHANNEL_URL_KEY = "private_channel_url";
  private static final String JSON_KEEP_ALIVE_INTERVAL_KEY = "keep_alive_interval";
  private static final String JSON_SERVER_REG_ID_KEY = "server_reg_id";
  private static final String JSON_SERVICE_ID_KEY = "service_id";

  // Default values
  private static final int DEFAULT_KEEP_ALIVE_INTERVAL = 30;

  private ObjectMapper mMapper = new ObjectMapper();
  /**
   * Replaced by the parsed map when load reads a non-empty file; otherwise it stays this empty map
   * plus the default keep-alive entry.
   */
  private Map<String, Object> mJsonPrp = new LinkedHashMap<String, Object>();	

  private String mPushServerUrl;
  private String mChannelUrl;
  private String mPrivateChannelUrl;
  private int mKeepAliveInterval;
  private String mAppServerRegId;
  private String mServiceId;


  public PropertyCache() {
    load();
  }

  public void release() {
  }

  /* setters and getters */

  public void setGateServerUrl(String url) {
    mJsonPrp.put(JSON_PUSH_SERVER_URL_KEY,  url);
    mPushServerUrl = url;
    save();
  }
  
  public String getGateServerUrl() {
    return mPushServerUrl;
  }

  public void setChannelUrl(String url) {
    mJsonPrp.put(JSON_CHANNEL_URL_KEY, url);
    mChannelUrl = url;
    save();		
  }
  
  public String getChannelUrl() {
    return mChannelUrl;
  }
  
  public void setPrivateChannelURL(String url) {
    mPrivateChannelUrl = url;
    mJsonPrp.put(JSON_PRIVATE_CHANNEL_URL_KEY, url);
    save();
  }
  
  public String getPrivateChannelURL() {
    return mPrivateChannelUrl;
  }

  public void setKeepAliveInterval(int interval) {
    mJsonPrp.put(JSON_KEEP_ALIVE_INTERVAL_KEY, interval);
    mKeepAliveInterval = interval;
    save();
  }
  
  public int getKeepAliveInterval() {
    return mKeepAliveInterval;
  }
  
  public void setAppServerRegId(String serverRegId) {
    mJsonPrp.put(JSON_SERVER_REG_ID_KEY, serverRegId);
    mAppServerRegId = serverRegId;
    save();
  }
  
  public String getAppServerRegId() {
    return mAppServerRegId;
  }
  
  public void setServiceId(String serviceId) {
    mJsonPrp.put(JSON_SERVICE_ID_KEY, serviceId);
    mServiceId = serviceId;
    save();
  }
  
  public String getServiceId() {
    return mServiceId;
  }

  private void load() {
    Logger.debug(TAG, "load enter");
    boolean isFileExist = false;
    long fileSize = 0;
    File propertyFile = null;
    FileReader fr = null;

    try {

      // A missing directory and file are created here, so a first run ends with an empty file and
      // takes the setDefault path.
      File dataDir = new File(DATA_DIR);
      if(!dataDir.exists()) {
        boolean test = dataDir.mkdir();
        Logger.debug(TAG, test + "");
      }
      
      propertyFile = new File(dataDir, PROPERTY_FILE);
      if(!propertyFile.exists()) {
        boolean test = propertyFile.createNewFile();
        Logger.debug(TAG, test + "");
      }

      fileSize = propertyFile.length();

      if(fileSize > 0) {
        isFileExist = true;
      }

      if(isFileExist) {
        fr = new FileReader(propertyFile);
        BufferedReader br = new BufferedReader(fr);

        // buf is sized by the file's length in bytes and filled by reads of up to 1048576
        // characters each; accumSize marks where the next chunk is copied.
        char[] buf = new char[(int) fileSize];
        char[] tmpBuf = new char[1024*1024];

        int read = 0;
        int accumSize = 0;

        while ((read = br.read(tmpBuf)) != -1) {
          System.arraycopy(tmpBuf, 0, buf, accumSize, read);
          accumSize += read;
          if(accumSize > fileSize) {
            Logger.debug(TAG, "loadData error");
          }
        }

        // A mismatch is only logged; parsing still goes ahead with buf as it is.
        if(accumSize != fileSize) {
          Logger.debug(TAG, "loadData error 2");
        }

        br.close();
        fr.close();

        String propertyStr = new String(buf);
        boolean isContain = false;

        // Jackson's parse exceptions extend IOException, so a malformed file lands in the catch
        // below and falls through to setDefault with the map still empty. The next save then
        // overwrites the file with only the default and whatever was set since.
        mJsonPrp = mMapper.readValue(propertyStr, new TypeReference<Map<String, Object>>(){});

        isContain = mJsonPrp.containsKey(JSON_PUSH_SERVER_URL_KEY);
        if(isContain) mPushServerUrl = (String) mJsonPrp.get(JSON_PUSH_SERVER_URL_KEY);

        isContain = mJsonPrp.containsKey(JSON_CHANNEL_URL_KEY);
        if(isContain) mChannelUrl = (String) mJsonPrp.get(JSON_CHANNEL_URL_KEY);
        
        isContain = mJsonPrp.containsKey(JSON_PRIVATE_CHANNEL_URL_KEY);
        if(isContain) mPrivateChannelUrl = (String) mJsonPrp.get(JSON_PRIVATE_CHANNEL_URL_KEY);
        
        isContain = mJsonPrp.containsKey(JSON_KEEP_ALIVE_INTERVAL_KEY);
        if(isContain) { 
          // Jackson reads a JSON integer that fits in an int as Integer, so the cast holds for a
          // value such as 45; a file without this key gets 30.
          mKeepAliveInterval = (Integer) mJsonPrp.get(JSON_KEEP_ALIVE_INTERVAL_KEY);
        }
        else {
          mKeepAliveInterval = DEFAULT_KEEP_ALIVE_INTERVAL;
        }
        
        isContain = mJsonPrp.containsKey(JSON_SERVER_REG_ID_KEY);
        if(isContain) mAppServerRegId = (String) mJsonPrp.get(JSON_SERVER_REG_ID_KEY);
        
        isContain = mJsonPrp.containsKey(JSON_SERVICE_ID_KEY);
        if(isContain) mServiceId = (String) mJsonPrp.get(JSON_SERVICE_ID_KEY);
        
        // Returning here skips setDefault, so each field whose key is absent stays null.
        return;
      }

    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    // Only the keep-alive interval gets a default; the URL and id fields stay null.
    setDefault();

  }

  /**
   * Called by load when the file is empty or cannot be read.
   */
  private void setDefault() {
    Logger.debug(TAG, "setDefault enter");
    mKeepAliveInterval = DEFAULT_KEEP_ALIVE_INTERVAL;
    mJsonPrp.put(JSON_KEEP_ALIVE_INTERVAL_KEY, mKeepAliveInterval);
  }

  private void save() {
    Logger.debug(TAG, "save enter");
    try {
      File propertyFile = new File(DATA_DIR, PROPERTY_FILE);
      // The false argument opens the file for overwrite, so each save replaces the whole file with
      // the current map. For example, after setKeepAliveInterval(60) on a fresh file, the file
      // holds {"keep_alive_interval":60}.
      FileWriter fw = new FileWriter(propertyFile, false);
      BufferedWriter bw = new BufferedWriter(fw);

      bw = new BufferedWriter(fw);

      String jsonStr = mMapper.writeValueAsString(mJsonPrp);

      bw.write(jsonStr);
      bw.flush();
      bw.close();
      fw.close();
    }

    catch(IOException e) {
      // A failed write is only printed. The field and map already hold the new value, so the
      // getter reports it even though the file does not.
      e.printStackTrace();
    }

  }
}
