/*
 * Keeps one process-wide instance that loads a JSON map from data/dicesoft_test.dat, requires the
 * last-insert time pivot key in it, and writes the whole map back whenever the pivot changes and
 * on release. The message and device calls pass straight through to a DBDataCache built in the
 * constructor. load ends the process when the file is missing, too short, unreadable or lacks the
 * pivot key, so getInstance should only be reached once that file holds valid JSON.
 */
package test.micesoft.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppData {    
    private static final String TAG = "DbPropertyCache";
    
    /**
     * Key spelling as stored in the JSON file; if it changes, existing files fail the mandatory
     * check in load.
     */
    private static final String JSON_LAST_INSERT_TIME_PIVOT = "last_inset_time_pivot";
    public static final String PROPERTY_FILE = "dicesoft_test.dat";    
    private ObjectMapper mMapper = new ObjectMapper();
    private static AppData instance;
    
   
    /**
     * Holds every key read from the file, not just the pivot, so save writes any other keys back
     * unchanged.
     */
    private Map<String, Object> mJsonPrp;    
    
    public int mTime;
    public int mInsertCnt;
    public int mSentCnt;
    public int mReadCnt;
    public int mTrackCnt;
    public int mCommitCnt;
    private long mLastInsertTimePivot;
  
    DBDataCache mDbCache;

    /**
     * Mutable record returned by the query methods and handed back to the update methods; this
     * class neither reads nor sets its fields.
     */
    public static class SampleMsg {
       public String mMsgId;
       public long mInsertTime;
       public String mMsgData;
       public int mOs;
       public String mRoDeviceId;
       public long mSendTime;       
       public int mMiceState;
       public String mRoMsgId; 
       public int mRoState;
       public long mRoNotiTime;
       public long mRoReadTime;
    }
    /**
     * Creates the instance on first call, which runs load and may end the process.
     */
    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }
    
    private AppData() {
        mJsonPrp = new LinkedHashMap<String, Object>();
        mDbCache = new DBDataCache();
        load();
    }
    
    public void release() {
        // Saves before clearing so the file keeps the last pivot; a later setLastInsertTimePivot
        // would find the map null.
        save();
        mJsonPrp.clear();
        mJsonPrp = null;
    }
    
    public long getLastInsertTimePivot() {
        return mLastInsertTimePivot;
    }
    
    public void setLastInsertTimePivot(long lastInsertTimePivot) {
        mLastInsertTimePivot = lastInsertTimePivot;
        // Putting the value in the map as well as the field is what lets save serialise it; the
        // whole file is rewritten on each call.
        mJsonPrp.put(JSON_LAST_INSERT_TIME_PIVOT, lastInsertTimePivot);
        save();        
    }
    
    public int insertSampleDevices() {
        return mDbCache.insertSampleDevices();
    }
    
    public int insertSampleDeviceGrp() {
        return mDbCache.insertSampleDeviceGrp();
    }
    
    public int insertSampleMsg(int anSize, int iosSize) {
        return mDbCache.insertSampleMsg(anSize, iosSize);
    }
    
    public ArrayList<SampleMsg> getUnsentMsg(long lastInsertTimeIdxPivot) {
        return mDbCache.getUnsentMsg(lastInsertTimeIdxPivot);
    }
    
    public ArrayList<SampleMsg> getAllUnsentMsg() {
        return mDbCache.getAllUnsentMsg();
    }
    
    public ArrayList<SampleMsg> getUnTrackMsg() {
        return mDbCache.getUnTrackMsg();
    }
    
    public void updateSentMsg(Collection<SampleMsg> updatedMsgs) {
        mDbCache.updateSentMsg(updatedMsgs);
    }
    
    public void updateTrackedMsg(Collection<SampleMsg> trackedMsgs) {
        mDbCache.updateTrackedMsg(trackedMsgs);
    }
    
    private void load() {
        FileReader fr = null;
        File propertyFile = null;
        long fileSize = 0;

        Logger.debug(TAG, "load enter");
        
        try {

            File dir = new File("data");
            if (!dir.exists()) {
                dir.mkdir();
            }
            propertyFile = new File(dir, PROPERTY_FILE);

            if (!propertyFile.exists()) {
                propertyFile.createNewFile();
            }

            fileSize = propertyFile.length();

            // Files of two bytes or less, such as the empty file just created above or a bare
            // "{}", are treated as missing and end the process.
            if (fileSize > 2) {
                fr = new FileReader(propertyFile);

                BufferedReader br = new BufferedReader(fr);

                // buf is sized by byte length while read counts chars, so the size check below
                // matches only when each byte decodes to one char under the default charset.
                char[] buf = new char[(int) fileSize];
                char[] tmpBuf = new char[1024 * 1024];

                int read;
                int accumSize = 0;

                while ((read = br.read(tmpBuf)) != -1) {
                    System.arraycopy(tmpBuf, 0, buf, accumSize, read);
                    accumSize += read;
                    if (accumSize > fileSize) {
                        Logger.debug(TAG, "loadData error");
                    }
                }

                if (accumSize != fileSize) {
                    Logger.debug(TAG, "loadData error 2");
                }

                br.close();
                fr.close();

                String propertyStr = new String(buf);
                propertyStr.trim();

                boolean isContain = false;

                mJsonPrp = mMapper.readValue(propertyStr, new TypeReference<Map<String, Object>>() {
                });

                isContain = mJsonPrp.containsKey(JSON_LAST_INSERT_TIME_PIVOT);
                if (isContain)
                {
                    // Jackson reads small JSON integers as Integer and larger ones as Long, so
                    // going through Number handles both, for example 1500 or 5000000000.
                    Number n = (Number)mJsonPrp.get(JSON_LAST_INSERT_TIME_PIVOT);
                    mLastInsertTimePivot = n.longValue();
                }
                else {
                    Logger.error(TAG, "mandatory field not exist!!!");
                    System.exit(1);
                }    
            } else {
                Logger.error(TAG, "data file not exist!!!");
                System.exit(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

    }
    
    private void save() {
        Logger.debug(TAG, "save enter");
        try {
            String privateDir = "data";
            File propertyFile = new File(privateDir, PROPERTY_FILE);
            // Append is false, so the file is truncated and replaced by the full map as compact
            // JSON.
            FileWriter fw = new FileWriter(propertyFile, false);
            BufferedWriter bw = new BufferedWriter(fw);

            String jsonStr = mMapper.writeValueAsString(mJsonPrp);

            bw.write(jsonStr);
            bw.flush();
            bw.close();
            fw.close(); 
        } catch (IOException e) {
            // Write failures are only printed; unlike load, the process keeps running and the
            // in-memory pivot can be newer than the file.
            e.printStackTrace();
        }
    }
}
