/*
 * Swing dialog that sends a numbered message repeatedly to a hand-entered list of device ids, or
 * sends one fixed broadcast text. Unlike TtaRealDialog it fetches nothing from AppServerManager:
 * the ids come from the comma-separated text field, and the queueing checkbox sets the third
 * sendMulticastMsg argument. Call setMsg before a group send; otherwise each message starts with
 * "null".
 */
package test;

import com.miledor.minerva.appserver.AppServerManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class TtaRealSelDialog extends JDialog implements ActionListener, ComponentListener
{
    private static final long serialVersionUID = 1L;
    private JLabel mDeviceLabel;
	private JTextField mGrpDeviceCntTxt;
    private JTextField mMilliSecTxt;
    private JTextField mCntTxt;
    private JButton mGrpBtn;
    private JButton mBroadBtn;
    private ServerView mServerView;
    private String mMsg;
   
    /**
     * Read at each group send and passed as the third sendMulticastMsg argument.
     */
    JCheckBox supportQCheck;

    public TtaRealSelDialog(ServerView parant)
    {
        super(parant, "tta 실시간 지정 발신", false);
        
        // Registered as its own component listener, but every ComponentListener method here is
        // empty, so showing or hiding the dialog triggers nothing.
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
        
        supportQCheck = new JCheckBox("큐잉지원");
        supportQCheck.setSelected(false);
        contentPanel.add(supportQCheck);
        mDeviceLabel = new JLabel();
        contentPanel.add(mDeviceLabel);
        contentPanel.add(new JLabel("단말앱 지정"));
        contentPanel.add(mGrpDeviceCntTxt);
        contentPanel.add(new JLabel("발신간격시간(1/1,000,000초)"));
        contentPanel.add(mMilliSecTxt);
        contentPanel.add(new JLabel("발신횟수"));
        contentPanel.add(mCntTxt);
        
        // The id field starts empty; sending with it empty still produces a list holding one empty
        // id, because "".split(",") returns the whole string.
        mGrpDeviceCntTxt.setText("");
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
    
    private void sendGrpMsg()
    {
        // device ids are entered comma-separated
        String deviceStr = mGrpDeviceCntTxt.getText();
        // Splitting "a, b,,c" gives a, b, an empty entry and c after trimming; inner empty entries
        // are kept, while String.split drops trailing empty pieces.
        String[] deviceArr = deviceStr.split(",");
        ArrayList<String> deviceList = new ArrayList<String>();
        for (String device : deviceArr)
        {
            deviceList.add(device.trim());
        }
        
        boolean supportMsgQ = supportQCheck.isSelected();
        
        int secInterval = Integer.parseInt(mMilliSecTxt.getText()); 
        int cnt = Integer.parseInt(mCntTxt.getText());
        // interval is given in microseconds; split it into millis and remaining nanos for Thread.sleep
        int nano = 1000 * secInterval;
        // 1000 microseconds gives nano 1,000,000, so mil is 1 and remainNano is 0; 250 gives mil 0
        // and remainNano 250,000.
        int mil = nano/1000000;
        int remainNano =  nano%1000000;
       
        // Every round, including the last, is followed by a sleep, so 20 rounds at 1000
        // microseconds take at least about 20 ms. The loop runs on the Swing event thread that
        // delivered the click, so the dialog stays blocked until it ends.
        for (int i = 0; i < cnt; i++)
        {
            String data = mMsg + (i+1);
            AppServerManager mgr = AppServerManager.getInstance();
            mgr.sendMulticastMsg(data, deviceList, supportMsgQ, null, null);
            try
            {
                Thread.sleep(mil, remainNano);
            } 
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    void setMsg(String msg)
    {
        mMsg = msg;
    }

    private void sendBroadMsg()
    {
        // The broadcast ignores mMsg and sends this fixed text, always passing false as the third
        // argument whatever the checkbox shows.
        String data = "동해불과 백두산이 마르고 닳도록 하느님이 보우하사 우리나라 만세 무궁화 삼천리 화려강산 대한사람 대한으로 길이 보전하세";
        AppServerManager mgr = AppServerManager.getInstance();
        mgr.sendBroadcastMsg(data, false, null, null);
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
        
    }
    @Override
    public void componentHidden(ComponentEvent e)
    {
    }
}
