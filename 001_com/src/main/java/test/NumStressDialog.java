/*
 * Collects three integers in a non-modal dialog and, when the first button is pressed, parses them
 * and passes them to ServerView.numStressTest. The second button disposes the dialog. The first
 * button does not close it, so a run can be repeated with the same or edited values.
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

public class NumStressDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "NumStressDialog";

	private JTextField mNumTxt;
	private JTextField mSecTxt;
	private JTextField mTotalTxt;
	
	private JButton mOkBtn;
	private JButton mCancelBtn;
	
	private ServerView mServerView;

	/**
	 * Create the dialog.
	 */
	public NumStressDialog(ServerView parant) {
		super(parant, "스트레스 테스트", false);
		mServerView = parant;
		setLocationRelativeTo(parant);
		setSize(400, 180);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		// Three rows of label and field, one row for each value parsed in updateService.
		contentPanel.setLayout(new GridLayout(3, 2, 20, 10));
		
		mNumTxt = new JTextField();
		mSecTxt = new JTextField();
		mTotalTxt = new JTextField();
		contentPanel.add(new JLabel("대상 단말 수"));
		contentPanel.add(mNumTxt);
		contentPanel.add(new JLabel("초당 발신 메시지 수"));
		contentPanel.add(mSecTxt);
		contentPanel.add(new JLabel("연속 발신 메시지 수"));
		contentPanel.add(mTotalTxt);
		
		// Starting values, so a run works without typing: 100, 10 and 1000.
		mNumTxt.setText("100");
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
		// parseInt throws NumberFormatException on empty text, letters or surrounding spaces, and
		// then numStressTest is not reached.
		int num = Integer.parseInt(mNumTxt.getText());
		int cntPerSec = Integer.parseInt(mSecTxt.getText());
		int total = Integer.parseInt(mTotalTxt.getText());
		
		// The argument order num, cntPerSec, total must match the parameter order of
		// numStressTest.
		mServerView.numStressTest(num, cntPerSec, total);
	}
}
