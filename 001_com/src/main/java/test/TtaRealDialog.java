/*
 * Swing dialog for send tests: when shown it asks AppServerManager for the device count, then
 * gathers device ids page by page through the DeviceSyncListener callbacks. Its two buttons send
 * either repeated numbered multicasts to shuffled slices of those ids or one broadcast of mMsg.
 * The id list is rebuilt on every showing and grows as pages arrive, so a group send uses whatever
 * ids have arrived by the time it is clicked.
 */
package test;

import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.DeviceSyncListener;
import com.miledor.minerva.appserver.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class TtaRealDialog extends JDialog implements ActionListener, DeviceSyncListener, ComponentListener
{
    private static final long serialVersionUID = 1L;
    private JLabel mDeviceLabel;
	private JTextField mGrpDeviceCntTxt;
    private JTextField mMilliSecTxt;
    private JTextField mCntTxt;
    private JButton mGrpBtn;
    private JButton mBroadBtn;
    private ServerView mServerView;
    /**
     * Base text for sends; group sends append the 1-based round number, so "hi" becomes "hi1",
     * "hi2" and so on, and an unset value yields "null1".
     */
    private String mMsg;
    /**
     * Filled by onDeviceIdResult and created anew in componentShown, so it stays null until the
     * dialog has first been shown.
     */
    ArrayList<String> mDeviceIds;

    public TtaRealDialog(ServerView parant)
    {
        super(parant, "tta 실시간데이터", false);
        
        // Listening to itself lets componentShown start the device-id fetch each time the dialog
        // appears.
        addComponentListener(this);
        
        mServerView = parant;
        setLocationRelativeTo(parant);
        setSize(400, 270);
        getContentPane().setLayout(new BorderLayout());
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new java.awt.GridLayout(5, 2, 20, 10));
        
        mGrpDeviceCntTxt = new JTextField();
        mMilliSecTxt = new JTextField();
        mCntTxt = new JTextField();
        
        contentPanel.add(new JLabel("전체 단말앱"));
        mDeviceLabel = new JLabel();
        contentPanel.add(mDeviceLabel);
        contentPanel.add(new JLabel("그룹당 단말수"));
        contentPanel.add(mGrpDeviceCntTxt);
        contentPanel.add(new JLabel("발신간격시간(1/1,000,000초)"));
        contentPanel.add(mMilliSecTxt);
        contentPanel.add(new JLabel("발신횟수"));
        contentPanel.add(mCntTxt);
        
        mGrpDeviceCntTxt.setText("100");
        mMilliSecTxt.setText("1000");
        mCntTxt.setText("20");
        
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        mGrpBtn = new JButton("그룹 발신");
        buttonPane.add(mGrpBtn);
        mBroadBtn = new JButton("전체 발신");
        buttonPane.add(mBroadBtn);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        mGrpBtn.addActionListener(this);
        mBroadBtn.addActionListener(this);
    
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    }
    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        System.out.println("actionPerformed src=" + src);
        
        if (src == mGrpBtn)
        {
            sendGrpMsg();
        }
        else if (src == mBroadBtn)
        {
            sendBroadMsg();
        }
    } 
    
    void setMsg(String msg)
    {
        mMsg = msg;
    }
    
    private void sendGrpMsg()
    {
        // parseInt throws NumberFormatException on blank or non-numeric text, which stops the send
        // before any message goes out.
        int num = Integer.parseInt(mGrpDeviceCntTxt.getText()); 
        int secInterval = Integer.parseInt(mMilliSecTxt.getText()); 
        int cnt = Integer.parseInt(mCntTxt.getText());
        int deviceSize = mDeviceIds.size();
        // interval is given in microseconds; split it into millis and remaining nanos for Thread.sleep
        int nano = 1000 * secInterval;
        // For example, 1500 gives nano 1,500,000, so mil is 1 and remainNano is 500,000.
        int mil = nano/1000000;
        int remainNano =  nano%1000000;
        System.out.println("interval:" + mil + " millisec " + remainNano + " nanosec"); 
        int idx = 0;
        // Shuffling a clone leaves mDeviceIds in arrival order while pages may still be appended
        // to it.
        ArrayList<String> shuffleList = (ArrayList<String>)mDeviceIds.clone();
        Collections.shuffle(shuffleList);
        long curTime = System.currentTimeMillis();
        System.out.println("start");
        for (int i = 0; i < cnt; i++)
        {
            // Wraps to the start once the next slice would reach the last id: with 250 ids and num
            // 100, rounds use 0-99 and then 100-199, and at idx 200 the check 300 > 249 restarts
            // at 0, so ids 200-249 are never used. subList needs num to be at most the number of
            // ids fetched.
            if (idx + num > deviceSize-1)
            {
                idx = 0;
            }
            ArrayList<String> deviceRegIds = new ArrayList<String>(shuffleList.subList(idx, idx+num));
            String data = mMsg + (i+1); 
            AppServerManager mgr = AppServerManager.getInstance();
            mgr.sendMulticastMsg(data, deviceRegIds, true, null, null);
            idx += num;
            // Pauses between rounds only when groups hold more than one device; with num 1 the
            // rounds go out back to back.
            if (num > 1)
            {
                try
                {
                    System.out.println("" + (i+1));
                    Thread.sleep(mil, remainNano);
                } 
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                System.out.println("" + (i+1));
            }
        }
        
        long postTime = System.currentTimeMillis();
        System.out.println("end: elapsed time" + (postTime - curTime));
    }
    
    private void sendBroadMsg()
    {
        AppServerManager mgr = AppServerManager.getInstance();
        // Sends mMsg once, without a number, with the third argument fixed to true;
        // TtaRealSelDialog fills that argument from its queueing checkbox.
        mgr.sendBroadcastMsg(mMsg, true, null, null);
    }
    @Override
    public void onDevicesUnregisterResult(int resultCode, String resultMsg, ArrayList<String> unregDevices,
            String requestId)
    {
    }
   
    @Override
    public void onDeviceIdResult(int resultCode, String resultMsg, int totalDeviceSize, int startIndex, int fetchDeviceSize,
            ArrayList<String> deviceIds, String requestId)
    {
        mDeviceIds.addAll(deviceIds);
        Logger.test("onDeviceIdResult", "onDeviceIdResult " + deviceIds.size());
        Logger.test("total", "total " + mDeviceIds.size());
    }
    @Override
    public void onDeviceSizeResult(int resultCode, String resultMsg, int totalDeviceSize, String requestId)
    {
        Logger.debug("hi", totalDeviceSize + "");
        
        mDeviceLabel.setText("" + totalDeviceSize);
        
        AppServerManager mgr = AppServerManager.getInstance();
        // Requests ids in pages of 20000: a total of 45000 issues calls starting at 0, 20000 and
        // 40000, and a total of 0 issues none.
        for (int i = 0; i < totalDeviceSize; i += 20000)
        {
            mgr.getDeviceIds(i, 20000);
        }
    }
    @Override
    public void onGroupDeviceIdResult(int resultCode, String resultMsg, String deviceGroupId, int totalDeviceSize,
            int startIndex, int fetchDeviceSize, ArrayList<String> deviceIds, String requestId)
    {
    }
    @Override
    public void componentResized(ComponentEvent e)
    {
    }
    @Override
    public void componentMoved(ComponentEvent e)
    {
    }
    @Override
    public void componentShown(ComponentEvent e)
    {
        mDeviceIds = new ArrayList<String>();
        AppServerManager mgr = AppServerManager.getInstance();
        mgr.setDeviceSyncListener(this);
        // Starts the chain: the count arrives in onDeviceSizeResult, which requests the id pages
        // that onDeviceIdResult collects.
        mgr.getDeviceSize();
        
    }
    @Override
    public void componentHidden(ComponentEvent e)
    {
    }
}
