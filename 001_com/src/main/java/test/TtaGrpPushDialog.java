/*
 * When shown, the dialog registers itself as the AppServerManager device sync listener and asks
 * for the device count. The count callback displays the total and requests the ids in pages, and
 * each page callback appends its ids to mDeviceIds. The group button sends repeated multicast
 * custom pushes to fixed-size slices of a shuffled copy of those ids, pausing between sends. The
 * broadcast button sends one push with no device list. Group sending relies on the dialog having
 * been shown, because mDeviceIds is created only then, and on setMsg having supplied the message
 * text.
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
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class TtaGrpPushDialog extends JDialog implements ActionListener, DeviceSyncListener, ComponentListener {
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
	 * Holds the device ids gathered by onDeviceIdResult. It is recreated each time the dialog is
	 * shown.
	 */
	ArrayList<String> mDeviceIds;
	
	/**
	 * Create the dialog.
	 */
	public TtaGrpPushDialog(ServerView parant) {
		super(parant, "tta 그룹푸시", false);
		// The dialog listens to its own component events, so that being shown starts the device
		// fetch.
		addComponentListener(this);
		mServerView = parant;
		setLocationRelativeTo(parant);
		setSize(400, 270);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridLayout(5, 2, 20, 10));
		
		mGrpDeviceCntTxt = new JTextField();
		mMilliSecTxt = new JTextField();
		mCntTxt = new JTextField();
		contentPanel.add(new JLabel("전체 단말앱(실행단말앱)"));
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
		
		mGrpBtn = new JButton("그룹푸시 발신");
		buttonPane.add(mGrpBtn);
		
		mBroadBtn = new JButton("전체 발신");
		buttonPane.add(mBroadBtn);

		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		mGrpBtn.addActionListener(this);
		mBroadBtn.addActionListener(this);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		System.out.println("actionPerformed src=" + src);
		if (src == mGrpBtn) {
			sendGrpMsg();
		} else if (src == mBroadBtn) {
			sendBroadMsg();
		}
	}
	
	private void sendGrpMsg() {
		int num = Integer.parseInt(mGrpDeviceCntTxt.getText());
		// The interval is turned into nanoseconds by multiplying by 1000, so it is read as
		// microseconds. Values above 2,147,483 overflow the int product.
		int secInterval = Integer.parseInt(mMilliSecTxt.getText());
		int cnt = Integer.parseInt(mCntTxt.getText());
		
		int deviceSize = mDeviceIds.size();
		
		ArrayList<String> deviceRegIds;
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("tta", 1);
		data.put("notiTitle", "TTA 커스텀푸시 테스트");
		// For example, 2500 gives nano 2,500,000, which is 2 ms plus 500,000 ns, and 1000 gives
		// exactly 1 ms.
		int nano = secInterval*1000;
		int mil = nano/1000000;
		int remainNano = nano%1000000;
		
		int idx = 0;
		// A shallow copy is shuffled, so mDeviceIds keeps its arrival order. The shuffle happens
		// once per click, so the same slices repeat after each wrap.
		ArrayList<String> shuffleList = (ArrayList<String>) mDeviceIds.clone();
		Collections.shuffle(shuffleList);
		System.out.println("start");
		long curTime = System.currentTimeMillis();
		for (int i = 0; i < cnt; i++) {
			// Wraps to the start when the next slice would run past the end. For example, with
			// 250 devices and num=100, sends use 0-100, then 100-200, then restart at 0. subList
			// needs num no greater than the list size.
			if (idx+num > deviceSize) {
				idx = 0;
			}
			// subList is a view backed by shuffleList, so the slice is copied before being handed
			// to the send.
			deviceRegIds = new ArrayList<String>(shuffleList.subList(idx, idx+num));
			// Each send gets its own map, with the message text plus a 1-based counter, so the
			// bodies can be told apart: the request is serialised later, on the SDK's pool.
			data = new HashMap<String, Object>(data);
			data.put("notiBody", mMsg + (i+1));
			AppServerManager mgr = AppServerManager.getInstance();
			mgr.sendMulticastCustomPush(data, deviceRegIds);
			
			idx += num;
			// The pause happens only when more than one device is targeted. With num 1 the sends
			// run back to back and progress is printed every second send.
			if (num > 1) {
				System.out.println((i+1));
				try {
					// Sleeping here blocks the Swing event thread for roughly cnt times the
					// interval. remainNano is below 1,000,000 because of the modulo, as sleep
					// requires.
					Thread.sleep(mil, remainNano);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if ((i+1)% 2 == 0) {
				System.out.println((i+1));
			}
		}
		// The elapsed time is in milliseconds and covers every send and pause.
		long postTime = System.currentTimeMillis();
		
		System.out.println("end: elapsed time" + (postTime-curTime));
	}
	
	/**
	 * Sets the base text: group sends append a counter to it, and the broadcast sends it
	 * unchanged.
	 */
	void setMsg(String msg) {
		mMsg = msg;
	}

	private void sendBroadMsg() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("tta", 1);
		data.put("notiTitle", "TTA 커스텀푸시 테스트");
		data.put("notiBody", mMsg);
		AppServerManager mgr = AppServerManager.getInstance();
		mgr.sendBroadcastCustomPush(data);
	}

	@Override
	public void onDevicesUnregisterResult(int resultCode, String resultMsg, ArrayList<String> unregDevices,
			String requestId) {
		
	}

	@Override
	public void onDeviceIdResult(int resultCode, String resultMsg, int totalDeviceSize, int startIndex,
			int fetchDeviceSize, ArrayList<String> deviceIds, String requestId) {
		// Pages are appended in the order their callbacks arrive. The result code is not
		// consulted.
		mDeviceIds.addAll(deviceIds);
		Logger.test("onDeviceIdResult", "onDeviceIdResult " + deviceIds.size());
		Logger.test("total", "total " + mDeviceIds.size());
	}


	@Override
	public void onDeviceSizeResult(int resultCode, String resultMsg, int totalDeviceSize, String requestId) {
		Logger.debug("hi", "" + totalDeviceSize);
		mDeviceLabel.setText("" + totalDeviceSize);
		AppServerManager mgr = AppServerManager.getInstance();
		// fetch the device ids in pages of 20000
		for (int i=0; i < totalDeviceSize; i+=20000) {
			// For example, a total of 45000 requests offsets 0, 20000 and 40000, which is three
			// calls; a total of 0 requests nothing.
			mgr.getDeviceIds(i, 20000);
		}
	}

	@Override
	public void onGroupDeviceIdResult(int resultCode, String resultMsg, String deviceGroupId, int totalDeviceSize,
			int startIndex, int fetchDeviceSize, ArrayList<String> deviceIds, String requestId) {
		
	}

	@Override
	public void componentResized(ComponentEvent e) {
		
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// A fresh list on each show keeps a reopened dialog from adding the ids to those of an
		// earlier fetch.
		mDeviceIds = new ArrayList<String>();
		AppServerManager mgr = AppServerManager.getInstance();
		// Registering before asking for the size makes the size and id results arrive at this
		// dialog's callbacks.
		mgr.setDeviceSyncListener(this);
		mgr.getDeviceSize();
		
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}
}
