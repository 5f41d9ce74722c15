/*
 * Reads one text field when the first button is pressed, splits it on commas and passes the
 * resulting list to ServerView.track. The second button disposes the dialog, which is non-modal.
 */
package test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Takes a comma-separated list of message ids and passes it to ServerView.track.
 */
public class TrackDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JTextField mMsgIdsTxt;
	
	private JButton mOkBtn;
	private JButton mCancelBtn;
	
	private ServerView mServerView;

	/**
	 * Create the dialog.
	 */
	public TrackDialog(ServerView parant) {
		super(parant, "스트레스 테스트", false);
		mServerView = parant;
		setLocationRelativeTo(parant);
		setSize(400, 180);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		// A single row holding the label and the id field.
		contentPanel.setLayout(new GridLayout(1, 2, 20, 10));
		
		mMsgIdsTxt = new JTextField();
		contentPanel.add(new JLabel("msg ids"));
		contentPanel.add(mMsgIdsTxt);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		mOkBtn = new JButton("스트레스!!");
		buttonPane.add(mOkBtn);
		
		mCancelBtn = new JButton("취소");
		buttonPane.add(mCancelBtn);

		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		mOkBtn.addActionListener(this);
		mCancelBtn.addActionListener(this);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		System.out.println("actionPerformed src=" + src);
		if (src == mOkBtn) {
			updateService();
		} else if (src == mCancelBtn) {
			dispose();
		}
	}
	
	private void updateService() {
		
		String msgIds = mMsgIdsTxt.getText();
		// No trimming is done, so "a, b" yields "a" and " b". A doubled comma keeps an empty id
		// between the commas, while trailing empty pieces are dropped. An empty field gives one
		// empty string.
		String[] msgIdArr = msgIds.split(",");
		// Arrays.asList returns a fixed-size view, so its contents are copied into a resizable
		// ArrayList for track.
		ArrayList<String> msgIdList = new ArrayList<String>(
			    Arrays.asList(msgIdArr));
		
		mServerView.track(msgIdList);
	}
}
