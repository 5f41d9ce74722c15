/*
 * A Swing stress-test dialog that fills a store with sample push messages, then reads them back
 * and sends each one as a multicast custom push through AppServerManager. Buttons drive three
 * worker threads: an inserter sized by the two count fields, a reader that polls for unsent
 * messages and sends them, and a printer that appends the shared AppData counters to the text area
 * once a second. The constructor registers the dialog as the server manager's message and
 * auto-tracking listener, but only the auto-tracking callback does any work. Stopping interrupts
 * the threads and zeroes the counters.
 */
package test.micesoft;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.AutoMsgTrackingListener;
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
import javax.swing.JCheckBox;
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
import test.micesoft.data.AppData.SampleMsg;

public class TrackLsrDialog extends JDialog implements ActionListener, MessageListener, AutoMsgTrackingListener {
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "MiceTestDialog";

	/**
	 * One shared mapper, used by DbReader to parse each message's mMsgData JSON text into a Map
	 * before sending.
	 */
	static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Maps the request id returned by sendMulticastCustomPush to the message sent with it; the
	 * reader fills it, and Hashtable synchronises each put.
	 */
	Hashtable<String, SampleMsg> mRequestMsgHash = new Hashtable<String, SampleMsg>();	
	Hashtable<String, SampleMsg> mHastyCallbackHash = new Hashtable<String, SampleMsg>();
	
	Object mMsgApiLock = new Object();

	// 발송된 메시지 리스트
	Hashtable<String, SampleMsg> mSentMsgHash = new Hashtable<String, SampleMsg>();		
	Object mSentMsgHashLock = new Object();					

	// checker
	MsgStateUpdater mMsgStateUpdater;		// thread for printing progress status 	
	
    // insertor
	SampleMsgInserter mSampleMsgDbInserter;	// thread for inserting sample message to db  	
	
    // reader
	DbReader mSampleMsgDbReader;					// thread for reading messages from db and sending them 

	/**
	 * SampleMsgInserter
	 * db insert용 샘플메시지 발송 스레드 
	*/	
	class SampleMsgInserter extends Thread {
		SampleMsgInserter() { super("SampleMsgInserter"); }
		
		/**
		 * Only sets the interrupt flag; run makes a single insertSampleMsg call and never checks
		 * the flag itself.
		 */
		public void stopT() {
			interrupt();
		}
		
		public void run() {
			// The counts are read when the thread starts; a non-numeric field throws
			// NumberFormatException, which ends the thread before anything is inserted.
			int anSize = Integer.parseInt(mAnNumTxt.getText());
			int iosSize = Integer.parseInt(mIosNumTxt.getText());
			AppData appData = AppData.getInstance();
			appData.insertSampleMsg(anSize, iosSize);
		}
	}
	
	/**
	 * DbReader
	 * db안의 안읽은 메시지를 주기적으로 읽어와서 푸시로 발송하는 스레드 
	 */
	class DbReader extends Thread {
		/**
		 * Both intervals are counted in loop passes, not seconds; a pass lasts about 2 s after a
		 * batch and about 5 s after an empty poll.
		 */
		private static final int UNSENT_MSG_CHECK_INTERVAL = 10;
		private static final int UNTRACK_MSG_CHECK_INTERVAL = 30;
		int mCheckCnt;
		DbReader() { super("DbReader"); }
		public void run() {
			while(true) {
				if(isInterrupted())	// 비정상 종료일때 
					break;
				try {
					int cnt = 0;
					// The pass counter picks the query: passes 30, 60, 90 fetch untracked
					// messages, while passes 10, 20, 40, 50 fetch all unsent ones. The untracked
					// test runs first because every multiple of 30 is also a multiple of 10.
					// Wrapping to 0 at 1,000,000 makes the next pass an untracked one.
					mCheckCnt = (mCheckCnt + 1) % 1000000;
					AppData appData = AppData.getInstance();
					AppServerManager serverMgr = AppServerManager.getInstance();
					
					ArrayList<SampleMsg> msgs = null;
					if(mCheckCnt % UNTRACK_MSG_CHECK_INTERVAL == 0) {  // test debug
						msgs = appData.getUnTrackMsg();
					} 
					else
					if(mCheckCnt % UNSENT_MSG_CHECK_INTERVAL == 0) {  // test debug
						msgs = appData.getAllUnsentMsg();
					}
					else {
						// On ordinary passes only the pivot limits the query, and the loop below
						// moves the pivot forward.
						long lastInsertTimePivot = appData.getLastInsertTimePivot();
						msgs = appData.getUnsentMsg(lastInsertTimePivot);
					}
					
					SampleMsg msg = null;
					int size = msgs.size();
					// An empty batch waits 5 s and polls again, skipping the 2 s pause at the end
					// of the block.
					if(size == 0) {
						Thread.sleep(5000);
						continue;
					}
					
					// Counts every fetched message, including any that later fail to parse or
					// send, so it can run ahead of mSentCnt.
					appData.mReadCnt += size;  // test debug

			    	Map<String, Object> msgJson = null; 
					for (int i = 0; i < size; i++) {					
        				// A failure on one message (bad JSON, send error) is printed and skipped,
        				// so the rest of the batch is still sent. An interrupt during the sleep at
        				// the end of this block is passed on and ends the thread.
        				try {
							msg = msgs.get(i);
							// Each send gets its own list: the request is serialised later, on
							// the SDK's pool.
							ArrayList<String> targetDevices = new ArrayList<String>();
							targetDevices.add(msg.mRoDeviceId);
							
							msgJson = mapper.readValue(msg.mMsgData, new TypeReference<Map<String, Object>>() {});
							String requestId = serverMgr.sendMulticastCustomPush(msgJson, targetDevices);

							mRequestMsgHash.put(requestId, msg);		
							appData.mSentCnt++;
							// Raises the pivot to the newest insert time sent so far; this is the
							// value the next ordinary pass hands to getUnsentMsg.
							if(appData.getLastInsertTimePivot() < msg.mInsertTime)
								appData.setLastInsertTimePivot(msg.mInsertTime);
							cnt++;
							// A 1 ms pause after every fifth send throttles the burst and gives an
							// interrupt a point to land.
							if(cnt % 5 == 0)
								Thread.sleep(1);
        				} catch (InterruptedException ie) {
        					throw ie;
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
					}
					// Wait 2 s between non-empty batches.
					Thread.sleep(2000);
				} catch (InterruptedException ie) {
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			Logger.test("DbReader", "DbReader bye");
		}  // end of run()    
	}
	
	/**
	 * MsgStateUpdater
	 * 1초마다 진행 상태를 출력하는 스레드 
	 */	
	class MsgStateUpdater extends Thread {
		MsgStateUpdater() { super("MsgStateUpdater"); }
		
		public void stopT() {
			interrupt();
		}
		
		public void run() {
			while(true) {
				if(isInterrupted())	// 비정상 종료일때 
					break;
				AppData appData = AppData.getInstance();
				// mTime is the number of loop passes, shown as seconds because each pass sleeps
				// 1000 ms.
				appData.mTime++;
				output(appData.mTime + "초   db insert:" + appData.mInsertCnt + " db read:" + appData.mReadCnt + " msg send:" + appData.mSentCnt + " msg track:" + appData.mTrackCnt + " msg db update:" + appData.mCommitCnt);
				try {
					Thread.sleep(1000);			
				} catch (InterruptedException ie) {
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			Logger.test("MsgStateUpdater", "MsgStateUpdater bye");
		}
	}
			
    JTextArea display;
	JCheckBox autoMsgTrackSet;
	private JTextField mAnNumTxt;
	private JTextField mIosNumTxt;
	private JButton mInstBtn;
	private JButton mTestBtn;
	private JButton mCancelBtn;
	private JButton autoMsgTrackBtn;

    public TrackLsrDialog(final ServerView parant) {
    	// The final false makes the dialog non-modal, so the parent window stays usable while the
    	// threads run.
    	super(parant, "스트레스 테스트", false);

		AppServerManager serverMgr = AppServerManager.getInstance();
		// Registered before any UI exists; the send-result and received-message callbacks below
		// are empty, so only onAutoMsgTracked reacts.
		serverMgr.setMsgListener(this);
		serverMgr.setAutoMsgTrackingListener(this);

		setLocationRelativeTo(parant);		
		setSize(800, 1000);

		//panel
		getContentPane().setLayout( new BorderLayout() );
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout( new BorderLayout() );
		
		JPanel northPanel = new JPanel();
		// A grid of 2 rows by 4 columns; the two blank labels fill out the first row so the
		// Android and iOS count fields sit together on the second.
		northPanel.setLayout(new GridLayout(2, 4, 20, 10));
		autoMsgTrackSet = new JCheckBox("Auto msg tracking");
		autoMsgTrackSet.setSelected(false);
        northPanel.add(autoMsgTrackSet);
        autoMsgTrackBtn = new JButton("설정");
        northPanel.add(autoMsgTrackBtn);
        northPanel.add(new JLabel());
        northPanel.add(new JLabel());
        
        northPanel.add(new JLabel("안드로이드 발신 메시지"));
        mAnNumTxt = new JTextField();
        mAnNumTxt.setText("10");
        northPanel.add(mAnNumTxt);
        northPanel.add(new JLabel("IOS 발신 메시지"));
        mIosNumTxt = new JTextField();
        mIosNumTxt.setText("10");
        northPanel.add(mIosNumTxt);
        
        
        contentPanel.add( northPanel, BorderLayout.NORTH );
		
		display = new JTextArea();
		JScrollPane displayScroll = new JScrollPane( display );
		DefaultCaret caret = (DefaultCaret)display.getCaret();
		// ALWAYS_UPDATE keeps the caret at the end of each append, including appends made from the
		// worker threads, so the view scrolls to the newest progress line.
		caret.setUpdatePolicy( DefaultCaret.ALWAYS_UPDATE ); 
		contentPanel.add( displayScroll, BorderLayout.CENTER );
		
		contentPanel.setBorder( new EmptyBorder( 5,5,5,5 ) );
		getContentPane().add( contentPanel, BorderLayout.CENTER );
	

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout( new FlowLayout( FlowLayout.CENTER ) );
		mInstBtn = new JButton("메시지 insert");
		buttonPane.add(mInstBtn);
		mTestBtn = new JButton("테스트폰 발신");
		buttonPane.add(mTestBtn);
		mCancelBtn = new JButton("중지");
		buttonPane.add(mCancelBtn);
		getContentPane().add( buttonPane, BorderLayout.SOUTH );

		//event
		autoMsgTrackBtn.addActionListener( this );
		mInstBtn.addActionListener( this );
		mTestBtn.addActionListener( this );
		mCancelBtn.addActionListener( this );
		
		// Closing the window calls dispose, which stops the worker threads.
		this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
	}

	public void actionPerformed( ActionEvent ae ) {
		Object src = ae.getSource();
		// The auto-tracking choice takes effect only when 설정 is pressed; ticking the checkbox
		// alone changes nothing on the server manager.
		if (src==autoMsgTrackBtn) {
			boolean set = autoMsgTrackSet.isSelected();
			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.setAutoMsgTracking(set);
		}
		else
		if (src==mInstBtn) {
			testInsert();
		}
		else
		if (src==mTestBtn) {
			testSend();
		}
		else
		if (src==mCancelBtn) {
			// 중지 stops the printer and the reader, but not a running inserter, and then clears
			// every counter, including the insert count.
			if(mMsgStateUpdater != null) {
				mMsgStateUpdater.interrupt();
				 mMsgStateUpdater = null;
			}
			
			if(mSampleMsgDbReader != null) {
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
	 * Closing the dialog stops its threads, as 중지 does for the reader and the progress printer.
	 */
	@Override
	public void dispose() {
		if(mMsgStateUpdater != null)
			mMsgStateUpdater.interrupt();
		if(mSampleMsgDbReader != null)
			mSampleMsgDbReader.interrupt();
		if(mSampleMsgDbInserter != null)
			mSampleMsgDbInserter.stopT();
		super.dispose();
	}

	/**********************************************************
	 * AutoMsgTrackingListener implementation
	 */
	
	public static int msgCnt = 0;
	/**
	 * These totals are static, so they are shared by every instance of this dialog, and nothing in
	 * this class ever resets them.
	 */
	public static int deviceCnt = 0;
	public static long startTime = 0;

	@Override
	public void onAutoMsgTracked(ArrayList<Map<String,Object>> msgs) {
		// Two tracked messages whose dIds lists hold 3 and 1 ids add 2 to msgCnt and 4 to
		// deviceCnt. Each entry is expected to hold a list under the key dIds.
		msgCnt += msgs.size();
		long curTime = System.currentTimeMillis();
		long totalTime = curTime - startTime;
		for (Map<String,Object> msg : msgs) {
			ArrayList<Object> dIds = (ArrayList<Object>) msg.get("dIds");
			deviceCnt += dIds.size();
		}
		Logger.test(TAG, "auto tracking msg size:" + msgCnt + " deviceSize:" + deviceCnt + " totalTime:" + totalTime);
		Logger.test(TAG, msgs.toString());
	}
	
	public void output(String s) { display.append( s+"\n" ); }
	
	/**
	 * Stops the printer and the reader before inserting, so sending never overlaps an insert run.
	 * The old inserter is only interrupted, not joined, so it can still be finishing while the new
	 * one starts.
	 */
	void testInsert() {
		AppData appData = AppData.getInstance();
		appData.mInsertCnt = 0;
		output("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		output("stop previous operation!");
		if(mMsgStateUpdater != null) {
			mMsgStateUpdater.interrupt();
			mMsgStateUpdater = null;
		}
				
		if(mSampleMsgDbReader != null) {
			mSampleMsgDbReader.interrupt();
			mSampleMsgDbReader = null;
		}
		
		output("start sample msg insert operation!");
		if(mSampleMsgDbInserter != null) {
			mSampleMsgDbInserter.stopT();
			mSampleMsgDbInserter = null;
		}
		mSampleMsgDbInserter = new SampleMsgInserter();
		mSampleMsgDbInserter.start();
	}

	/**
	 * Clears every counter except the insert count, then starts the printer and the reader only if
	 * none is running. Pressing 테스트폰 발신 twice therefore zeroes the counters but keeps the same
	 * threads.
	 */
	void testSend() {
		AppData appData = AppData.getInstance();
		appData.mTime = 0;
		appData.mReadCnt = 0;
		appData.mSentCnt = 0;
		appData.mTrackCnt = 0;
		appData.mCommitCnt = 0;
		output(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		output("start msg db update operation!");
		if(mMsgStateUpdater == null) {
			mMsgStateUpdater = new MsgStateUpdater();
			mMsgStateUpdater.start();		
		}

		output("start db read operation!");
		if(mSampleMsgDbReader == null) {
			mSampleMsgDbReader = new DbReader();
			mSampleMsgDbReader.start();		
		}
	}
		
    /**
     * Send results are ignored, so nothing marks a message in mRequestMsgHash as delivered or
     * failed.
     */
    @Override
	public void onSendMulticastMsgResult(int resultCode, String resultMsg,
			String msgId, String requestId) {
		
	}

	@Override
	public void onSendBroadcastMsgResult(int resultCode, String resultMsg,
			String msgId, String requestId) {
		
	}

	@Override
	public void onSendGroupMsgResult(int resultCode, String resultMsg,
			String msgId, String requestId) {
		
	}

	@Override
	public void onSendS2SMsgResult(int resultCode, String resultMsg,
			String msgId, String requestId) {
		
	}

	@Override
	public void onSendMulticastCustomPushResult(int resultCode,
			String resultMsg, String msgId, String requestId) {
		
	}

	@Override
	public void onSendBroadcastCustomPushResult(int resultCode,
			String resultMsg, String msgId, String requestId) {
		
	}

	@Override
	public void onSendGroupCustomPushResult(int resultCode, String resultMsg,
			String msgId, String requestId) {
		
	}

	/**
	 * Messages arriving from devices or other servers are accepted and discarded.
	 */
	@Override
	public void onUpstreamMsgReceived(String sender, long sendTime,
			String msg) {
		
	}

	@Override
	public void onS2SMsgReceived(String sender, long sendTime, String msg) {
		
	}

}
