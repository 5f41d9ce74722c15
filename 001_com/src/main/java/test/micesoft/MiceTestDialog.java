/*
 * Swing dialog that drives a push-message stress test against the shared AppData singleton and
 * AppServerManager. The insert button starts a thread that asks AppData to insert sample messages,
 * using counts read from the two text fields. The send button zeroes the counters and starts two
 * threads: one prints the AppData counters once per second, and one polls AppData for messages,
 * sends each as a multicast custom push to its single device, and records the message id. The
 * server then calls onSendMulticastCustomPushResult, which matches the id, stores the message and
 * queues it for MsgStateHandler. The stop button interrupts both loops and zeroes every counter.
 */
package test.micesoft;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.MessageListener;
import com.miledor.minerva.appserver.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

import test.ServerView;
import test.micesoft.data.AppData;
import test.micesoft.handler.MsgStateHandler;
import test.micesoft.handler.MsgStateQue;

public class MiceTestDialog extends JDialog implements ActionListener, MessageListener {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "MiceTestDialog";

	/**
	 * Worker that performs a single insert call and then ends.
	 */
	class SampleMsgInserter extends Thread {
		SampleMsgInserter() {
			super("SampleMsgInserter");
		}

		public void stopT() {
			this.interrupt();
		}

		@Override
		public void run() {
			// Non-numeric text throws NumberFormatException here, which ends this thread before
			// any insert happens.
			int anSize = Integer.parseInt(mAnNumTxt.getText());
			int iosSize = Integer.parseInt(mIosNumTxt.getText());

			AppData appData = AppData.getInstance();
			appData.insertSampleMsg(anSize, iosSize);
		}

	}

	/**
	 * Polling loop that sends messages as they are read. It runs until it is interrupted or hits
	 * any exception other than a per-message failure.
	 */
	class DbReader extends Thread {
		private static final int UNSENT_MSG_CHECK_INTERVAL = 10;
		private static final int UNTRACK_MSG_CHECK_INTERVAL = 30;
		int mCheckCnt;

		DbReader() {
			super("DbReader");
		}

		@Override
		public void run() {
			while (!this.isInterrupted()) {
				try {
					int cnt = 0;
					// Choose the query for this pass from the pass count. For example, pass 1 uses
					// the pivot query, passes 10 and 20 use the all-unsent query, and pass 30 uses
					// the untracked query.
					mCheckCnt = (mCheckCnt + 1) % 1000000;
					AppData appData = AppData.getInstance();
					AppServerManager serverMgr = AppServerManager.getInstance();
					ArrayList<AppData.SampleMsg> msgs = null;
					// The 30 test must come first, because every multiple of 30 is also a multiple
					// of 10 and would otherwise take the branch below.
					if ((mCheckCnt % UNTRACK_MSG_CHECK_INTERVAL) == 0) {
						msgs = appData.getUnTrackMsg();
					} else if ((mCheckCnt % UNSENT_MSG_CHECK_INTERVAL) == 0) {
						msgs = appData.getAllUnsentMsg();
					} else {
						// The pivot is the largest insert time among messages already sent. It is
						// raised after each successful send further down.
						long lastInsertTimePivot = appData.getLastInsertTimePivot();
						msgs = appData.getUnsentMsg(lastInsertTimePivot);
					}

					AppData.SampleMsg msg = null;
					// A null list throws here, and the outer generic catch then ends the thread.
					int size = msgs.size();
					if (size == 0) {
						Thread.sleep(5 * 1000);
					} else {
						// This counts every message read, before any send, so the read count can
						// exceed the sent count when individual sends fail.
						appData.mReadCnt += size;

						Map<String, Object> msgJson = null;
						for (int i = 0; i < size; i++) {
							try {
								msg = msgs.get(i);
								// Each send gets its own list: the request is serialised later,
								// on the SDK's pool.
								ArrayList<String> targetDevices = new ArrayList<String>();
								targetDevices.add(msg.mRoDeviceId);
								// Message data must parse as a JSON object. If parsing fails, the
								// message is skipped by the inner catch and is neither recorded
								// nor counted, and the pivot does not move.
								msgJson = mapper.readValue(msg.mMsgData, new TypeReference<Map<String, Object>>() {
								});
								String msgId = serverMgr.sendMulticastCustomPush(msgJson, targetDevices);
								// The message id is stored only after the send returns, so the
								// result callback can arrive before this entry exists.
								mRequestMsgHash.put(msgId, msg);
								appData.mSentCnt++;
								// The pivot only moves forward, so messages returned out of
								// insert-time order cannot pull it back.
								if (appData.getLastInsertTimePivot() < msg.mInsertTime) {
									appData.setLastInsertTimePivot(msg.mInsertTime);
								}

								cnt++;
								// Yield for 1 ms after every fifth send. A batch of 12, for
								// example, pauses after the 5th and 10th sends.
								if ((cnt % 5) == 0) {
									Thread.sleep(1);
								}
							} catch (InterruptedException e) {
								throw e;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Fixed 2 s pause after a non-empty batch, compared with 5 s after an
						// empty one.
						Thread.sleep(2000);
					}
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			Logger.test("DbReader", "DbReader bye");
		}

	}

	/**
	 * Status printer: each loop adds one to mTime and prints every counter, so mTime counts
	 * elapsed seconds since the last reset.
	 */
	class MsgStateUpdater extends Thread {
		MsgStateUpdater() {
			super("MsgStateUpdater");
		}

		public void stopT() {
			this.interrupt();
		}

		@Override
		public void run() {
			while (!this.isInterrupted()) {
				AppData appData = AppData.getInstance();
				appData.mTime++;
				output(appData.mTime + "초" + "   db insert:" + appData.mInsertCnt + " db read:" + appData.mReadCnt + " msg send:" + appData.mSentCnt + " msg track:"
						+ appData.mTrackCnt + " msg db update:" + appData.mCommitCnt);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			;

			Logger.test("MsgStateUpdater", "MsgStateUpdater bye");
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// UI - START
	//
	// ////////////////////////////////////////////////////////////////////////
	private JButton mInstBtn, mTestBtn, mCancelBtn;
	private JTextField mAnNumTxt, mIosNumTxt;
	JTextArea display;
	// ////////////////////////////////////////////////////////////////////////
	//
	// UI - END
	//
	// ////////////////////////////////////////////////////////////////////////

	static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Maps a message id to its message from the time of sending until the send result arrives.
	 */
	Hashtable<String, AppData.SampleMsg> mRequestMsgHash = new Hashtable<String, AppData.SampleMsg>();
	/**
	 * Holds results that arrived before their message id was recorded, keyed by message id.
	 */
	Hashtable<String, AppData.SampleMsg> mHastyCallbackHash = new Hashtable<String, AppData.SampleMsg>();
	/**
	 * Held only around the put into mHastyCallbackHash in the result callback.
	 */
	Object mMsgApiLock = new Object();
	/**
	 * Filled by the result callback with messages whose result matched a recorded id, keyed by
	 * message id.
	 */
	Hashtable<String, AppData.SampleMsg> mSentMsgHash = new Hashtable<String, AppData.SampleMsg>();
	Object mSentMsgHashLock = new Object();

	MsgStateUpdater mMsgStateUpdater;
	SampleMsgInserter mSampleMsgDbInserter;
	DbReader mSampleMsgDbReader;

	/**
	 * Starts the state handler and registers this dialog as the server's message listener before
	 * building the UI, so results go to this dialog from construction on.
	 */
	public MiceTestDialog(ServerView parant) {
		super(parant, "스트레스 테스트", false);

		MsgStateHandler handler = MsgStateHandler.getInstance();
		handler.start();

		AppServerManager serverMgr = AppServerManager.getInstance();
		serverMgr.setMsgListener(this);

		setLocationRelativeTo(parant);

		setSize(800, 1000);
		getContentPane().setLayout(new BorderLayout());

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new GridLayout(1, 4, 20, 10));
		northPanel.add(new JLabel("안드로이드 발신 메시지"));
		mAnNumTxt = new JTextField();
		mAnNumTxt.setText("10");
		northPanel.add(mAnNumTxt);

		northPanel.add(new JLabel("IOS 발신 메시지"));
		mIosNumTxt = new JTextField();
		mIosNumTxt.setText("10");
		northPanel.add(mIosNumTxt);

		contentPanel.add(northPanel, BorderLayout.NORTH);

		display = new JTextArea();
		JScrollPane displayScroll = new JScrollPane(display);
		DefaultCaret caret = (DefaultCaret) display.getCaret();
		// ALWAYS_UPDATE moves the caret on every append, including appends made from the worker
		// threads, so the view keeps scrolling to the newest line.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		contentPanel.add(displayScroll, BorderLayout.CENTER);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		this.getContentPane().add(contentPanel, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));

		// 등록 버튼 추가
		mInstBtn = new JButton("메시지 insert");
		buttonPane.add(mInstBtn);

		// 전송 버튼 추가
		mTestBtn = new JButton("테스트폰 발신");
		buttonPane.add(mTestBtn);

		// 취소 버튼 추가
		mCancelBtn = new JButton("중지");
		buttonPane.add(mCancelBtn);
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// 버튼 핸들러 등록
		mInstBtn.addActionListener(this);
		mTestBtn.addActionListener(this);
		mCancelBtn.addActionListener(this);

		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == mInstBtn) {
			// 메시지 생성기 기동
			testInsert();
		} else if (src == mTestBtn) {
			testSend();
		} else if (src == mCancelBtn) {
			// 처리기 중지
			if (mMsgStateUpdater != null) {
				mMsgStateUpdater.interrupt();
				mMsgStateUpdater = null;
			}

			if (mSampleMsgDbReader != null) {
				mSampleMsgDbReader.interrupt();
				mSampleMsgDbReader = null;
			}

			AppData appData = AppData.getInstance();
			appData.mInsertCnt = 0;
			appData.mTime = 0;
			appData.mReadCnt = 0;
			appData.mSentCnt = 0;
			appData.mTrackCnt = 0;
			appData.mCommitCnt = 0;

		}
	}

	void realSend() {
	}

	/**
	 * Appends one line to the display. It is called from the worker threads as well as from button
	 * handlers.
	 */
	public void output(String s) {
		display.append(s + "\n");
	}

	/**
	 * Stops the reader and status threads first so that no sending runs during the insert. It
	 * resets only the insert counter, then replaces any earlier inserter after interrupting it.
	 */
	void testInsert() {
		AppData appData = AppData.getInstance();
		appData.mInsertCnt = 0;
		output("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		output("stop previous operation!");
		if (mMsgStateUpdater != null) {
			mMsgStateUpdater.interrupt();
			mMsgStateUpdater = null;
		}
		if (mSampleMsgDbReader != null) {
			mSampleMsgDbReader.interrupt();
			mSampleMsgDbReader = null;
		}

		output("start sample msg insert operation!");

		if (mSampleMsgDbInserter != null) {
			mSampleMsgDbInserter.stopT();
			mSampleMsgDbInserter = null;
		}

		mSampleMsgDbInserter = new SampleMsgInserter();
		mSampleMsgDbInserter.start();
	}

	/**
	 * Zeroes every counter except the insert count. Each thread is started only if it is not
	 * already running, so pressing send again resets the numbers but keeps the existing threads.
	 */
	void testSend() {
		AppData appData = AppData.getInstance();
		appData.mTime = 0;
		appData.mReadCnt = 0;
		appData.mSentCnt = 0;
		appData.mTrackCnt = 0;
		appData.mCommitCnt = 0;
		;

		output(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		output("start msg db update operation!");
		if (mMsgStateUpdater == null) {
			mMsgStateUpdater = new MsgStateUpdater();
			mMsgStateUpdater.start();
		}

		output("start db read operation!");
		if (mSampleMsgDbReader == null) {
			mSampleMsgDbReader = new DbReader();
			mSampleMsgDbReader.start();
		}
	}

	/**
	 * This and the other result and receive callbacks below do nothing; only multicast custom push
	 * results are tracked.
	 */
	@Override
	public void onSendMulticastMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
	}

	@Override
	public void onSendBroadcastMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
	}

	@Override
	public void onSendGroupMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
	}

	@Override
	public void onSendS2SMsgResult(int resultCode, String resultMsg, String msgId, String requestId) {
	}

	/**
	 * Matches a send result to its message by message id, then queues it for state tracking under
	 * that id.
	 */
	@Override
	public void onSendMulticastCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId) {
		// req msg를 얻는다.
		AppData.SampleMsg msg = null;
		// Removing the entry means each id is matched at most once, even if a result is delivered
		// twice.
		msg = mRequestMsgHash.remove(msgId);
		if (msg == null) {
			Logger.error(TAG, "mssing callback!!");
			synchronized (mMsgApiLock) {
				// 콜백이 req 보다 조금 빨리 도착한 케이스는 별도 해쉬에 새 객체로 기록한다.
				msg = new AppData.SampleMsg();
				msg.mSendTime = System.currentTimeMillis();
				msg.mRoMsgId = msgId;
				mHastyCallbackHash.put(msgId, msg);
			}

			return;
		}

		// ro msg Id를 키값으로 하는 해쉬에 저장한다.
		msg.mSendTime = System.currentTimeMillis();
		msg.mRoMsgId = msgId;
		mSentMsgHash.put(msgId, msg);

		// MsgStateHandler로 저장된 msg객체를 enque한다.
		MsgStateQue.MsgSentMsg sentMsg = new MsgStateQue.MsgSentMsg();
		sentMsg.mType = MsgStateQue.MsgSentMsg.MSG_TYPE_SENT;
		sentMsg.mArgv = msg;
		MsgStateHandler handler = MsgStateHandler.getInstance();
		MsgStateQue q = handler.getMessageQueue();
		// Hands the message to the handler's queue; state tracking continues on the handler's
		// side.
		q.enque(sentMsg);
	}

	@Override
	public void onSendBroadcastCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId) {

	}

	@Override
	public void onSendGroupCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId) {

	}

	@Override
	public void onUpstreamMsgReceived(String sender, long sendTime, String msg) {

	}

	@Override
	public void onS2SMsgReceived(String sender, long sendTime, String msg) {

	}

}
