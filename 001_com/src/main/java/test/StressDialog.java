/*
 * Reads two integers from a non-modal dialog and, when the first button is pressed, passes them to
 * ServerView.stressTest. The second button disposes the dialog. Running a test leaves the dialog
 * open, so it can be started again.
 */
package test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class StressDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JTextField mSecTxt;
	private JTextField mTotalTxt;
	
	private JButton mOkBtn;
	private JButton mCancelBtn;
	
	private ServerView mServerView;

	/**
	 * Create the dialog.
	 */
	public StressDialog(ServerView parant) {
		super(parant, "스트레스 테스트", false);
		mServerView = parant;
		setLocationRelativeTo(parant);
		setSize(400, 180);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		// Two rows, each a label beside its field, matching the two values read in updateService.
		contentPanel.setLayout(new GridLayout(2, 2, 20, 10));
		
		mSecTxt = new JTextField();
		mTotalTxt = new JTextField();
		contentPanel.add(new JLabel("초당 발신 메시지 수"));
		contentPanel.add(mSecTxt);
		contentPanel.add(new JLabel("연속 발신 메시지 수"));
		contentPanel.add(mTotalTxt);
		
		// Default values of 10 and 1000 let a test start without typing.
		mSecTxt.setText("10");
		mTotalTxt.setText("1000");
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
		// Empty or non-numeric text, including text with spaces, makes parseInt throw, and no test
		// starts.
		int cntPerSec = Integer.parseInt(mSecTxt.getText());
		int total = Integer.parseInt(mTotalTxt.getText());
		
		// The per-second count goes first and the total second, in the order stressTest declares
		// them.
		mServerView.stressTest(cntPerSec, total);
	}
}
