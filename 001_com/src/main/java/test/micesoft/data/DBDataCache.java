/*
 * Builds a DBWrapper at construction and forwards each insert, query and update call to it
 * unchanged, returning its results as they come; release passes through the same way.
 */
package test.micesoft.data;

import com.miledor.minerva.appserver.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

public class DBDataCache
{
    private static final String TAG = "DBDataFetcher";
    private DBWrapper mDBWrapper;

    /**
     * Package-private, so only classes in this package, such as AppData, can create one; the
     * wrapper exists as soon as this returns.
     */
    DBDataCache()
    {
        Logger.debug(TAG, "Constructor enter");
        initialize();
    }

    public void release()
    {
        Logger.debug(TAG, "release enter");
        // Clean-up is left to the wrapper; this class holds no other state to release.
        mDBWrapper.release();
    }
    
    public int insertSampleDevices()
    {
        return mDBWrapper.insertSampleDevices();
    }
    
    public int insertSampleDeviceGrp()
    {
        return mDBWrapper.insertSampleDeviceGrp();
    }
    
    public int insertSampleMsg(int anSize, int iosSize)
    {
        return mDBWrapper.insertSampleMsg(anSize, iosSize);
    }
    
    public ArrayList<AppData.SampleMsg> getUnsentMsg(long lastInsertTimeIdxPivot)
    {
        return mDBWrapper.getUnsentMsg(lastInsertTimeIdxPivot);
    }
    
    public ArrayList<AppData.SampleMsg> getAllUnsentMsg() {
        return mDBWrapper.getAllUnsentMsg();
    }
    
    public ArrayList<AppData.SampleMsg> getUnTrackMsg() {
        return mDBWrapper.getUnTrackMsg();
    }
    
    public void updateSentMsg(Collection<AppData.SampleMsg> updatedMsgs)
    {
        mDBWrapper.updateSentMsg(updatedMsgs);
    }
    
    public void updateTrackedMsg(Collection<AppData.SampleMsg> trackedMsgs)
    {
        mDBWrapper.updateTrackedMsg(trackedMsgs);
    }
    
    private void initialize()
    {
        Logger.debug(TAG, "initialize enter");
        mDBWrapper = new DBWrapper();
    }

}
