/*
 * Drives the app server library from a Swing window: the constructor lays out input fields, two
 * check-box tables and thirteen action buttons, and installs this window as the AppServerManager
 * singleton's register, message, tracking, device-sync, device-group and storage listener.
 * actionPerformed turns each button into a manager request or opens a dialog, and the answers come
 * back through the listener callbacks, which mostly just log. Loading devices is a chain:
 * getDeviceSize, then onDeviceSizeResult asks for the id pages, then onDeviceIdResult grows
 * mDeviceIds and refreshes the device table, and numStressTest later takes its targets from that
 * list. mDeviceIds and mGroups are each locked on themselves wherever they are read or written,
 * and every table or log update is posted with invokeLater.
 */
package test;

import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.AppServerRegisterResultListener;
import com.miledor.minerva.appserver.DeviceGroupListener;
import com.miledor.minerva.appserver.DeviceSyncListener;
import com.miledor.minerva.appserver.MessageListener;
import com.miledor.minerva.appserver.MsgTrackingListener;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.StorageManageListener;
import com.miledor.minerva.appserver.data.DataManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import test.data.DeviceGroupItem;
import test.data.DeviceItem;
import test.micesoft.MiceTestDialog;
import test.micesoft.TrackLsrDialog;
import test.micesoft.data.AppData;
import test.micesoft.handler.MsgStateHandler;
import test.ui.DeviceTableModel;
import test.ui.SeqCheckBoxTableCellRenderer;
import test.ui.SeqCheckBoxTableCellRenderer.SeqCheckValue;
import test.ui.SeqDeviceGrpTableModel;

/**
 * Main window of the test tool: registers the app server with the gate, shows its devices and
 * groups, opens the test dialogs and logs every result that reaches its listeners.
 */
public class ServerView extends JFrame implements ActionListener, AppServerRegisterResultListener, MessageListener,
		MsgTrackingListener, DeviceSyncListener, DeviceGroupListener, StorageManageListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Inputs read when a button is pressed; mMsgTxt is also the text handed to the TTA dialogs and
	 * the stress senders, and mGrpNameTxt names the group made from the checked devices.
	 */
	private JTextField mServiceIdTxt;
	private JTextField mRegNameTxt;
	private JTextField mGateHostTxt;
	private JTextField mGatePortTxt;
	private JTextField mMsgTxt;
	private JTextField mGrpNameTxt;

	/**
	 * mRegBtn is built by hand and wired in the constructor; the other thirteen come from
	 * button(), which wires this window as their listener.
	 */
	private JButton mRegBtn;
	private JButton mLoadDeviceBtn;
	private JButton mCreateGrpBtn;
	private JButton mSampleDeviceBtn;
	private JButton mSampleGrpBtn;
	private JButton mTtaRealBtn;
	private JButton mTtaRealSelBtn;
	private JButton mTtaGrpPushBtn;
	private JButton mStressBtn;
	private JButton mNumStressBtn;
	private JButton mTrackBtn;
	private JButton mFileMgrBtn;
	private JButton mMiceTestBtn;
	private JButton mTrackLsrBtn;

	/**
	 * Read-only for the user; it is filled only through log(), which appends on the event thread.
	 */
	private JTextArea mLogArea;

	/**
	 * Its seq model is what the left table shows and where the checked devices for a new group are
	 * read.
	 */
	private DeviceTableModel mDeviceModel;
	private SeqDeviceGrpTableModel mGrpModel;

	// device ids loaded page by page, and the groups this window created
	private ArrayList<String> mDeviceIds = new ArrayList<String>();
	/**
	 * Only groups whose creation answered RESULT_OK are added, and nothing removes them, so the
	 * right table keeps every group created while the window is open.
	 */
	private ArrayList<DeviceGroupItem> mGroups = new ArrayList<DeviceGroupItem>();

	// built once: its constructor starts the message state handler
	private MiceTestDialog mMiceTestDialog;

	public ServerView() {
		super("App Server 테스트");
		setSize(1000, 800);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JPanel regPanel = new JPanel();
		// With a nonzero row count GridLayout ignores the column count: the 13 components here
		// fill 2 rows of 7 cells.
		regPanel.setLayout(new GridLayout(2, 8, 10, 5));
		mServiceIdTxt = new JTextField("YOUR_SERVICE_ID");
		mRegNameTxt = new JTextField("server1");
		mGateHostTxt = new JTextField("127.0.0.1");
		mGatePortTxt = new JTextField("19000");
		mMsgTxt = new JTextField("테스트 메시지 ");
		mGrpNameTxt = new JTextField("group1");
		mRegBtn = new JButton("서버 등록");
		regPanel.add(new JLabel("서비스 ID"));
		regPanel.add(mServiceIdTxt);
		regPanel.add(new JLabel("등록 이름"));
		regPanel.add(mRegNameTxt);
		regPanel.add(new JLabel("게이트 호스트"));
		regPanel.add(mGateHostTxt);
		regPanel.add(new JLabel("게이트 포트"));
		regPanel.add(mGatePortTxt);
		regPanel.add(new JLabel("메시지"));
		regPanel.add(mMsgTxt);
		regPanel.add(new JLabel("그룹 이름"));
		regPanel.add(mGrpNameTxt);
		regPanel.add(mRegBtn);
		regPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(regPanel, BorderLayout.NORTH);

		mDeviceModel = new DeviceTableModel(null);
		mGrpModel = new SeqDeviceGrpTableModel();
		// Devices on the left and groups on the right; both tables get the SeqCheckValue renderer
		// and editor through seqTable.
		JSplitPane tables = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(seqTable(mDeviceModel.getSeqModel())),
				new JScrollPane(seqTable(mGrpModel)));
		tables.setResizeWeight(0.5);
		mLogArea = new JTextArea();
		mLogArea.setEditable(false);
		// Tables above, log below; a weight of 0.5 splits any extra height evenly between them.
		JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tables, new JScrollPane(mLogArea));
		center.setResizeWeight(0.5);
		getContentPane().add(center, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		// 13 buttons in 2 rows give 7 columns, with the last cell left empty.
		buttonPane.setLayout(new GridLayout(2, 7, 5, 5));
		mLoadDeviceBtn = button(buttonPane, "단말 조회");
		mCreateGrpBtn = button(buttonPane, "선택 단말 그룹 생성");
		mSampleDeviceBtn = button(buttonPane, "샘플 단말 insert");
		mSampleGrpBtn = button(buttonPane, "샘플 그룹 insert");
		mTtaRealBtn = button(buttonPane, "tta 실시간데이터");
		mTtaRealSelBtn = button(buttonPane, "tta 선택 단말");
		mTtaGrpPushBtn = button(buttonPane, "tta 그룹 푸시");
		mStressBtn = button(buttonPane, "스트레스");
		mNumStressBtn = button(buttonPane, "단말수 스트레스");
		mTrackBtn = button(buttonPane, "메시지 추적");
		mFileMgrBtn = button(buttonPane, "스토리지");
		mMiceTestBtn = button(buttonPane, "Mice 테스트");
		mTrackLsrBtn = button(buttonPane, "Auto 추적");
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// Needed here because mRegBtn is the one button not created through button().
		mRegBtn.addActionListener(this);

		// Installing every listener up front means answers that arrive before any button is
		// pressed are still logged.
		AppServerManager mgr = AppServerManager.getInstance();
		mgr.setRegisterResultListener(this);
		mgr.setMsgListener(this);
		mgr.setMsgTrackingListener(this);
		mgr.setDeviceSyncListener(this);
		mgr.setDeviceGroupListener(this);
		mgr.setStorageManageListener(this);
	}

	/**
	 * Components are added in call order, so the order of the button() calls in the constructor
	 * fixes each button's grid cell.
	 */
	private JButton button(JPanel panel, String label) {
		JButton btn = new JButton(label);
		btn.addActionListener(this);
		panel.add(btn);
		return btn;
	}

	/**
	 * JTable picks these by column class, so they apply only to columns whose model reports
	 * SeqCheckValue as their class.
	 */
	private static JTable seqTable(TableModel model) {
		JTable table = new JTable(model);
		table.setDefaultRenderer(SeqCheckValue.class, new SeqCheckBoxTableCellRenderer());
		table.setDefaultEditor(SeqCheckValue.class, new SeqCheckBoxTableCellRenderer.Editor());
		return table;
	}

	/**
	 * Safe to call from any thread: stdout gets the line at once, and the text area gets it later
	 * on the event thread, in the order the calls were made.
	 */
	void log(final String line) {
		System.out.println(line);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mLogArea.append(line + "\n");
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Buttons are matched by identity; most branches first set this window back as the
		// matching listener, because the Mice test branch redirects the message and tracking
		// listeners elsewhere.
		Object src = event.getSource();
		AppServerManager mgr = AppServerManager.getInstance();
		if (src == mRegBtn) {
			mgr.setRegisterResultListener(this);
			// Fields are trimmed; a port that is not a number makes parseInt throw before any
			// register call is made.
			mgr.registerAppServer(mServiceIdTxt.getText().trim(), mRegNameTxt.getText().trim(), mGateHostTxt.getText().trim(),
					Integer.parseInt(mGatePortTxt.getText().trim()));
		} else if (src == mLoadDeviceBtn) {
			// Ids left from an earlier load are dropped first, since each answered page is
			// appended to this list.
			synchronized (mDeviceIds) {
				mDeviceIds.clear();
			}
			mgr.setDeviceSyncListener(this);
			// The answer arrives in onDeviceSizeResult, which then asks for the id pages.
			mgr.getDeviceSize();
		} else if (src == mCreateGrpBtn) {
			// Checked devices give their reg ids; with none checked an empty list is still sent,
			// and the group name field is passed as both name and description.
			ArrayList<String> ids = new ArrayList<String>();
			for (DeviceItem device : mDeviceModel.getSeqModel().getSelDevices()) {
				ids.add(device.mDeviceRegId);
			}
			mgr.setDeviceGroupListener(this);
			mgr.createDeviceGroup(mGrpNameTxt.getText(), mGrpNameTxt.getText(), ids);
		} else if (src == mSampleDeviceBtn || src == mSampleGrpBtn) {
			// Inserting runs on its own thread so the window stays responsive; the flag is true
			// for the device button and false for the group button.
			new SampleInserter(src == mSampleDeviceBtn).start();
		} else if (src == mTtaRealBtn) {
			// Each TTA dialog gets the current message text before it is shown; its send results
			// are logged through this window.
			mgr.setMsgListener(this);
			TtaRealDialog dlg = new TtaRealDialog(this);
			dlg.setMsg(mMsgTxt.getText());
			dlg.setVisible(true);
		} else if (src == mTtaRealSelBtn) {
			mgr.setMsgListener(this);
			TtaRealSelDialog dlg = new TtaRealSelDialog(this);
			dlg.setMsg(mMsgTxt.getText());
			dlg.setVisible(true);
		} else if (src == mTtaGrpPushBtn) {
			mgr.setMsgListener(this);
			TtaGrpPushDialog dlg = new TtaGrpPushDialog(this);
			dlg.setMsg(mMsgTxt.getText());
			dlg.setVisible(true);
		} else if (src == mStressBtn) {
			new StressDialog(this).setVisible(true);
		} else if (src == mNumStressBtn) {
			new NumStressDialog(this).setVisible(true);
		} else if (src == mTrackBtn) {
			new TrackDialog(this).setVisible(true);
		} else if (src == mFileMgrBtn) {
			mgr.setStorageManageListener(this);
			new FileMgrDialog(this).setVisible(true);
		} else if (src == mMiceTestBtn) {
			// The dialog is built only once and reused afterwards; from here on message results go
			// to the dialog and tracking results to MsgStateHandler until another branch resets
			// them.
			if (mMiceTestDialog == null) {
				mMiceTestDialog = new MiceTestDialog(this);
			}
			mgr.setMsgListener(mMiceTestDialog);
			mgr.setMsgTrackingListener(MsgStateHandler.getInstance());
			mMiceTestDialog.setVisible(true);
		} else if (src == mTrackLsrBtn) {
			new TrackLsrDialog(this).setVisible(true);
		}
	}

	/**
	 * Runs one AppData insert off the event thread and logs what it returns under a label naming
	 * the kind of sample.
	 */
	class SampleInserter extends Thread {
		private boolean mDevices;

		SampleInserter(boolean devices) {
			super("SampleInserter");
			mDevices = devices;
		}

		@Override
		public void run() {
			log((mDevices ? "샘플 단말 insert: " : "샘플 그룹 insert: ")
					+ (mDevices ? AppData.getInstance().insertSampleDevices() : AppData.getInstance().insertSampleDeviceGrp()));
		}
	}

	/**
	 * Asks the statistics of the messages; blank ids are left out.
	 */
	void track(ArrayList<String> msgIds) {
		// Each id is trimmed and blank ones are dropped, e.g. [" m1 ", "", "  "] becomes ["m1"]; a
		// null entry throws here.
		ArrayList<String> ids = new ArrayList<String>();
		for (String id : msgIds) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		AppServerManager mgr = AppServerManager.getInstance();
		mgr.setMsgTrackingListener(this);
		// Logs the call's immediate return value; the statistics themselves arrive in
		// onMsgStatsTrackingResult.
		log("track " + ids + ": " + mgr.msgStatsTracking(ids));
	}

	/**
	 * Sends total broadcast messages, cntPerSec a second, on a worker thread.
	 */
	void stressTest(int cntPerSec, int total) {
		// A null target list makes StressSender broadcast instead of multicast.
		stress(cntPerSec, total, null);
	}

	/**
	 * Sends total multicast messages to num of the loaded devices, cntPerSec a second, on a
	 * worker thread.
	 */
	void numStressTest(int num, int cntPerSec, int total) {
		ArrayList<String> targets;
		// Copies the first num loaded ids under the lock so later loads cannot change the targets,
		// e.g. num 50 with 30 loaded gives 30 targets.
		synchronized (mDeviceIds) {
			targets = new ArrayList<String>(mDeviceIds.subList(0, Math.min(num, mDeviceIds.size())));
		}
		// Empty when no devices are loaded yet or num is 0; nothing is sent then.
		if (targets.isEmpty()) {
			log("단말 조회를 먼저 하세요");
			return;
		}
		stress(cntPerSec, total, targets);
	}

	/**
	 * The message text is read here on the event thread and handed to the sender as a plain
	 * string, and send results are routed to this window's log.
	 */
	private void stress(int cntPerSec, int total, ArrayList<String> targets) {
		AppServerManager.getInstance().setMsgListener(this);
		new StressSender(mMsgTxt.getText(), cntPerSec, total, targets).start();
	}

	/**
	 * Sends mTotal messages in sequence and logs the elapsed time once it is done.
	 */
	class StressSender extends Thread {
		private String mMsg;
		private int mCntPerSec;
		private int mTotal;
		private ArrayList<String> mTargets;

		StressSender(String msg, int cntPerSec, int total, ArrayList<String> targets) {
			super("StressSender");
			mMsg = msg;
			mCntPerSec = cntPerSec;
			mTotal = total;
			mTargets = targets;
		}

		@Override
		public void run() {
			AppServerManager mgr = AppServerManager.getInstance();
			long start = System.currentTimeMillis();
			// Each message gets a 1-based counter suffix: "msg" gives "msg1", "msg2" and so on.
			for (int i = 0; i < mTotal; i++) {
				if (mTargets == null) {
					mgr.sendBroadcastMsg(mMsg + (i + 1), true, null, null);
				} else {
					// Each multicast gets a fresh copy of the targets instead of sharing mTargets.
					mgr.sendMulticastMsg(mMsg + (i + 1), new ArrayList<String>(mTargets), true, null, null);
				}
				// Pauses 1000 / mCntPerSec ms after each send, e.g. 4 per second gives 250 ms;
				// above 1000 the integer division gives 0 ms, and 0 or less means no pause, so the
				// rate is at most the one asked for.
				if (mCntPerSec > 0) {
					try {
						Thread.sleep(1000 / mCntPerSec);
					} catch (InterruptedException e) {
						// An interrupt stops the run without the closing log line.
						return;
					}
				}
			}
			// Elapsed time covers every send and pause, measured from before the first send.
			log("stress end: " + mTotal + " messages in " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	// AppServerRegisterResultListener

	@Override
	public void onRegisterResult(int resultCode, String resultMsg, String appServerRegId, String serverRegName) {
		// Registration answers are only logged; the reg id is not stored anywhere in this window.
		log("onRegisterResult " + resultCode + " " + resultMsg + " regId=" + appServerRegId + " name=" + serverRegName);
	}

	@Override
	public void onUnregisterResult(int resultCode, String resultMsg) {
		log("onUnregisterResult " + resultCode + " " + resultMsg);
	}

	// MessageListener

	@Override
	public void onSendMulticastMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
		// The send callbacks log the result and message id; the request id is not shown.
		log("onSendMulticastMsgResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onSendBroadcastMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
		log("onSendBroadcastMsgResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onSendGroupMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
		log("onSendGroupMsgResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onSendMulticastCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId) {
		log("onSendMulticastCustomPushResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onSendBroadcastCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId) {
		log("onSendBroadcastCustomPushResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onSendGroupCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId) {
		log("onSendGroupCustomPushResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onSendS2SMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
		log("onSendS2SMsgResult " + resultCode + " " + resultMsg + " msgId=" + msgId);
	}

	@Override
	public void onUpstreamMsgReceived(String srcDeviceId, long sendTime, String msg) {
		log("onUpstreamMsgReceived " + srcDeviceId + " " + sendTime + " " + msg);
	}

	@Override
	public void onS2SMsgReceived(String srcServerRegId, long sendTime, String msg) {
		log("onS2SMsgReceived " + srcServerRegId + " " + sendTime + " " + msg);
	}

	// MsgTrackingListener

	@Override
	public void onMsgStatsTrackingResult(int resultCode, String resultMsg, ArrayList<Map<String, Object>> msgStats, String requestId) {
		log("onMsgStatsTrackingResult " + resultCode + " " + resultMsg + " " + msgStats);
	}

	@Override
	public void onMsgDevicesTrackingResult(int resultCode, String resultMsg, String msgId, int startIndex, int totalDeviceSize,
			int fetchDeviceSize, ArrayList<String> deviceIds, String requestId) {
		log("onMsgDevicesTrackingResult " + resultCode + " " + resultMsg + " msgId=" + msgId + " " + deviceIds);
	}

	@Override
	public void onMsgDeviceDetailTrackingResult(int resultCode, String resultMsg, String msgId, int startIndex,
			int totalDeviceSize, int fetchDeviceSize, ArrayList<Map<String, Object>> msgDetail, String requestId) {
		log("onMsgDeviceDetailTrackingResult " + resultCode + " " + resultMsg + " msgId=" + msgId + " " + msgDetail);
	}

	@Override
	public void onBatchMsgDevicesTrackingResult(int resultCode, String resultMsg, ArrayList<Map<String, Object>> msgs, String requestId) {
		log("onBatchMsgDevicesTrackingResult " + resultCode + " " + resultMsg + " " + msgs);
	}

	@Override
	public void onBatchMsgDeviceDetailTrackingResult(int resultCode, String resultMsg, ArrayList<Map<String, Object>> msgs,
			String requestId) {
		log("onBatchMsgDeviceDetailTrackingResult " + resultCode + " " + resultMsg + " " + msgs);
	}

	// DeviceSyncListener

	@Override
	public void onDeviceSizeResult(int resultCode, String resultMsg, int totalDeviceSize, String requestId) {
		// resultCode is not checked; any positive size leads to page requests.
		log("onDeviceSizeResult " + resultCode + " " + resultMsg + " size=" + totalDeviceSize);
		AppServerManager mgr = AppServerManager.getInstance();
		// pages of 20000, as TtaRealDialog asks them
		for (int i = 0; i < totalDeviceSize; i += 20000) {
			// All pages are asked at once without waiting, e.g. 45000 devices gives requests at 0,
			// 20000 and 40000; a size of 0 asks for nothing, and the table keeps its old rows.
			mgr.getDeviceIds(i, 20000);
		}
	}

	@Override
	public void onDeviceIdResult(int resultCode, String resultMsg, int totalDeviceSize, int startIndex, int fetchDeviceSize,
			ArrayList<String> devIds, String requestId) {
		log("onDeviceIdResult " + resultCode + " " + resultMsg + " from " + startIndex + ": " + fetchDeviceSize + " of " + totalDeviceSize);
		// A page without ids is only logged.
		if (devIds == null) {
			return;
		}
		// Rebuilt from every id gathered so far, so each answered page makes the table show all
		// loaded devices, in the order the pages arrived.
		final ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
		String serviceId = DataManager.getInstance().getServiceId();
		synchronized (mDeviceIds) {
			mDeviceIds.addAll(devIds);
			for (String id : mDeviceIds) {
				devices.add(new DeviceItem(serviceId, id, 0, id));
			}
		}
		// Only the copy built under the lock reaches the event thread, never mDeviceIds itself.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mDeviceModel.getSeqModel().setDevices(devices);
			}
		});
	}

	@Override
	public void onGroupDeviceIdResult(int resultCode, String resultMsg, String groupId, int totalDeviceSize, int startIndex,
			int fetchDeviceSize, ArrayList<String> devIds, String requestId) {
		log("onGroupDeviceIdResult " + resultCode + " " + resultMsg + " group=" + groupId + " " + devIds);
	}

	@Override
	public void onDevicesUnregisterResult(int resultCode, String resultMsg, ArrayList<String> devIds, String requestId) {
		log("onDevicesUnregisterResult " + resultCode + " " + resultMsg + " " + devIds);
	}

	// DeviceGroupListener

	@Override
	public void onDeviceGroupCreateResult(int resultCode, String resultMsg, String deviceGroupId, String groupName, int deviceSize,
			String groupDesc, ArrayList<String> failedDeviceIds, String requestId) {
		log("onDeviceGroupCreateResult " + resultCode + " " + resultMsg + " group=" + deviceGroupId + " name=" + groupName
				+ " size=" + deviceSize + " failed=" + failedDeviceIds);
		// A failed creation is only logged; the group table holds successes only.
		if (resultCode != Result.RESULT_OK) {
			return;
		}
		DeviceGroupItem grp = new DeviceGroupItem();
		grp.mDeviceGrpId = deviceGroupId;
		grp.mGrpName = groupName;
		grp.mDeviceSize = deviceSize;
		grp.mDesc = groupDesc;
		final ArrayList<DeviceGroupItem> groups;
		// Add and copy happen under one lock, so the event thread gets a complete list that later
		// callbacks do not change.
		synchronized (mGroups) {
			mGroups.add(grp);
			groups = new ArrayList<DeviceGroupItem>(mGroups);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mGrpModel.setDeviceGrps(groups);
			}
		});
	}

	@Override
	public void onDeviceGroupAddResult(int resultCode, String resultMsg, String deviceGroupId, int totalDeviceSize,
			int addedDeviceSize, ArrayList<String> failedDeviceIds, String requestId) {
		log("onDeviceGroupAddResult " + resultCode + " " + resultMsg + " group=" + deviceGroupId + " size=" + totalDeviceSize
				+ " added=" + addedDeviceSize + " failed=" + failedDeviceIds);
	}

	@Override
	public void onDeviceGroupSubtractResult(int resultCode, String resultMsg, String deviceGroupId, int totalDeviceSize,
			int subtractedDeviceSize, ArrayList<String> failedDeviceIds, String requestId) {
		log("onDeviceGroupSubtractResult " + resultCode + " " + resultMsg + " group=" + deviceGroupId + " size=" + totalDeviceSize
				+ " subtracted=" + subtractedDeviceSize + " failed=" + failedDeviceIds);
	}

	@Override
	public void onDeviceGroupDeleteResult(int resultCode, String resultMsg, String deviceGroupId, String requestId) {
		log("onDeviceGroupDeleteResult " + resultCode + " " + resultMsg + " group=" + deviceGroupId);
	}

	// StorageManageListener: FileMgrDialog's results

	@Override
	public void onMakeStorageDirResult(int resultCode, String resultMsg, String dirPath) {
		log("onMakeStorageDirResult " + resultCode + " " + resultMsg + " " + dirPath);
	}

	@Override
	public void onRenameStorageDirResult(int resultCode, String resultMsg, String oriDirPath, String newDirName) {
		log("onRenameStorageDirResult " + resultCode + " " + resultMsg + " " + oriDirPath + " " + newDirName);
	}

	@Override
	public void onDeleteStorageDirResult(int resultCode, String resultMsg, String dirPath) {
		log("onDeleteStorageDirResult " + resultCode + " " + resultMsg + " " + dirPath);
	}

	@Override
	public void onGetStorageDirInfoResult(int resultCode, String resultMsg, String dirPath, long usage, long createTime,
			int subDirCount, int fileCount) {
		log("onGetStorageDirInfoResult " + resultCode + " " + resultMsg + " " + dirPath + " " + usage + " "
				+ createTime + " dirs=" + subDirCount + " files=" + fileCount);
	}

	@Override
	public void onGetStorageDirListResult(int resultCode, String resultMsg, String dirPath, ArrayList<String> dirNameList,
			ArrayList<String> fileNameList) {
		log("onGetStorageDirListResult " + resultCode + " " + resultMsg + " " + dirPath + " " + dirNameList + " " + fileNameList);
	}

	@Override
	public void onRenameStorageFileResult(int resultCode, String resultMsg, String oriFilePath, String newFileName) {
		log("onRenameStorageFileResult " + resultCode + " " + resultMsg + " " + oriFilePath + " " + newFileName);
	}

	@Override
	public void onDeleteStorageFileResult(int resultCode, String resultMsg, String deletedFilePath) {
		log("onDeleteStorageFileResult " + resultCode + " " + resultMsg + " " + deletedFilePath);
	}

	@Override
	public void onMoveStorageFileResult(int resultCode, String resultMsg, ArrayList<String> oriFilePathList, String prevDirPath,
			String newDirPath) {
		// Lists are printed with ArrayList's toString, e.g. [a, b].
		log("onMoveStorageFileResult " + resultCode + " " + resultMsg + " " + oriFilePathList + " " + prevDirPath + " " + newDirPath);
	}

	@Override
	public void onGetStorageFileInfoResult(int resultCode, String resultMsg, String filePath, String fileName, int fileSize,
			long uploadTime) {
		log("onGetStorageFileInfoResult " + resultCode + " " + resultMsg + " " + filePath + " " + fileName + " " + fileSize + " "
				+ uploadTime);
	}

	@Override
	public void onGetStorageUsageResult(int resultCode, String resultMsg, long usedVolume, long totalVolume) {
		log("onGetStorageUsageResult " + resultCode + " " + resultMsg + " used=" + usedVolume + " total=" + totalVolume);
	}
}
