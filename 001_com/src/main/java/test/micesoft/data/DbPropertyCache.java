/*
 * Reads database connection settings from the JSON file data/db_properties.dat when constructed
 * and exposes host, port, name, user id and password through getters. load requires all five keys
 * and ends the process if the file is missing, two bytes or shorter, unreadable, or lacks any key,
 * so a constructed object has every key present. The parsed map is kept and written back by
 * release; nothing in the class changes it, so the rewrite carries the same keys in compact JSON.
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
import java.util.LinkedHashMap;
import java.util.Map;

public class DbPropertyCache {
    
    private static final String TAG = "DbPropertyCache";

    /**
     * These key strings must match the JSON file exactly, since load checks for each one.
     */
    private static final String JSON_test_db_host = "test_db_host";
    private static final String JSON_test_db_port = "test_db_port";
    private static final String JSON_test_db_name = "test_db_name";
    private static final String JSON_test_db_user_id = "test_db_user_id";
    private static final String JSON_test_db_user_pass = "test_db_user_pass";    
    public static final String PROPERTY_FILE = "db_properties.dat";
    
    private ObjectMapper mMapper = new ObjectMapper();
    
    /**
     * Holds the whole parsed map, including any extra keys, so save writes them back too.
     */
    private Map<String, Object> mJsonPrp;
    
    private String mTestDbHost;
    private int mTestDbPort;
    private String mTestDbName;
    private String mTestDbUserId;
    private String mTestDbUserPass;
    
    public DbPropertyCache() {
        mJsonPrp = new LinkedHashMap<String, Object>();
        load();
    }
    
    /**
     * The map is null afterwards, so release should be the last call; the getters still work
     * because they read the fields.
     */
    public void release() {
        save();
        mJsonPrp.clear();
        mJsonPrp = null;
    }
    
    public String getTestDbHost() {
        return mTestDbHost;
    }
    
    public int getTestDbPort() {
        return mTestDbPort;
    }
    
    public String getTestDbName() {
        return mTestDbName;
    }
    
    public String getTestDbUserId() {
        return mTestDbUserId;
    }
    
    public String getTestDbUserPass() {
        return mTestDbUserPass;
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

            // An empty file, as freshly created above, has length 0 and so ends the process here
            // rather than yielding default settings.
            if (fileSize > 2) {
                fr = new FileReader(propertyFile);

                BufferedReader br = new BufferedReader(fr);

                char[] buf = new char[(int) fileSize];
                char[] tmpBuf = new char[1024 * 1024];

                int read;
                int accumSize = 0;

                // Each read copies up to one megabyte of chars into buf at the running offset;
                // accumSize counts chars and is compared with the byte length below.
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

                isContain = mJsonPrp.containsKey(JSON_test_db_host);
                // containsKey is true even for a JSON null value, in which case the field is set
                // to null without exiting.
                if (isContain)
                {
                    mTestDbHost = (String)mJsonPrp.get(JSON_test_db_host);
                }
                else {
                    Logger.error(TAG, "db property JSON_test_db_host exist!!!");
                    System.exit(1);
                }
                
                isContain = mJsonPrp.containsKey(JSON_test_db_port);
                if (isContain)
                {
                    // The port must be a JSON integer in int range, which Jackson reads as
                    // Integer; a quoted "1234" arrives as a String and the cast throws
                    // ClassCastException, which is not caught here.
                    mTestDbPort = (Integer)mJsonPrp.get(JSON_test_db_port);
                }
                else {
                    Logger.error(TAG, "db property JSON_test_db_port exist!!!");
                    System.exit(1);
                }
                
                isContain = mJsonPrp.containsKey(JSON_test_db_name);
                if (isContain)
                {
                    mTestDbName = (String)mJsonPrp.get(JSON_test_db_name);
                }
                else {
                    Logger.error(TAG, "db property JSON_test_db_name exist!!!");
                    System.exit(1);
                }
                
                isContain = mJsonPrp.containsKey(JSON_test_db_user_id);
                if (isContain)
                {
                    mTestDbUserId = (String)mJsonPrp.get(JSON_test_db_user_id);
                }
                else {
                    Logger.error(TAG, "db property JSON_test_db_user_id exist!!!");
                    System.exit(1);
                }
                
                isContain = mJsonPrp.containsKey(JSON_test_db_user_pass);
                if (isContain)
                {
                    // Last required key; once past it all five fields are filled from the map.
                    mTestDbUserPass = (String)mJsonPrp.get(JSON_test_db_user_pass);
                }
                else {
                    System.exit(1);
                }

            } else {
                Logger.error(TAG, "db property file not exist!!!");
                System.exit(1);
            }
        } catch (IOException e) {
            // Any read or parse failure ends the process; Jackson's parse errors are IOException
            // subtypes, so malformed JSON lands here too.
            e.printStackTrace();
            System.exit(1);
        }

    }
    
    private void save() {
        Logger.debug(TAG, "save enter");
        try {
            String privateDir = "data";
            File propertyFile = new File(privateDir, PROPERTY_FILE);
            // Truncates the file and writes the map as one line of JSON, so any hand formatting in
            // the file is lost.
            FileWriter fw = new FileWriter(propertyFile, false);
            BufferedWriter bw = new BufferedWriter(fw);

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
