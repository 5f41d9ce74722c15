/*
 * Builds a non-modal window with two path fields and ten buttons, all handled by one
 * actionPerformed that finds the clicked button by comparing the event source with each stored
 * reference. Each branch gets the AppServerManager instance and makes one storage call, ignoring
 * any return value. path1 feeds every call except the usage query, and path2 is read only by the
 * rename-file and move-file branches.
 */
package test;

import com.miledor.minerva.appserver.AppServerManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for one-click storage calls through the AppServerManager singleton. Every action reads
 * the text fields at click time and sends to the storage host of the setting storage.host.
 */
public class FileMgrDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	private JTextField mPath1Txt;
	private JTextField mPath2Txt;
	
	private JButton mMkDirBtn;
	private JButton mRenameDirBtn;
	private JButton mDelDirBtn;
	private JButton mGetDirInfoBnt;
	private JButton mDirListBtn;
	
	private JButton mRenameFileBtn;
	private JButton mDeleteFileBtn;
	private JButton mMoveFileBtn;
	private JButton mGetFileInfoBnt;
	private JButton mStorageBtn;
	
	private ServerView mServerView;

	// the storage server's host, from the setting storage.host
	private static final String STORAGE_HOST = System.getProperty("storage.host", "127.0.0.1");

	/**
	 * Create the dialog.
	 */
	public FileMgrDialog(ServerView parant) {
		// The false argument makes the dialog non-modal, so the parent window stays usable while
		// it is open.
		super(parant, "스트레스 테스트", false);
		mServerView = parant;
		setLocationRelativeTo(parant);
		setSize(900, 180);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		// Two rows, each a label and its field, with 20 pixels between columns and 10 between
		// rows.
		contentPanel.setLayout(new GridLayout(2, 2, 20, 10));
		
		mPath1Txt = new JTextField();
		mPath2Txt = new JTextField();
		contentPanel.add(new JLabel("path1"));
		contentPanel.add(mPath1Txt);
		contentPanel.add(new JLabel("path2/name"));
		contentPanel.add(mPath2Txt);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		mMkDirBtn = new JButton("mkDir");
		buttonPane.add(mMkDirBtn);
		
		mRenameDirBtn = new JButton("renameDir");
		buttonPane.add(mRenameDirBtn);
		mRenameDirBtn.setEnabled(false);
		mDelDirBtn = new JButton("deleteDir");
		buttonPane.add(mDelDirBtn);
		mGetDirInfoBnt = new JButton("getDirInfo");
		buttonPane.add(mGetDirInfoBnt);
		mDirListBtn = new JButton("dirList");
		buttonPane.add(mDirListBtn);
		
		mRenameFileBtn = new JButton("renameFile");
		buttonPane.add(mRenameFileBtn);
		mDeleteFileBtn = new JButton("deleteFile");
		buttonPane.add(mDeleteFileBtn);
		mMoveFileBtn = new JButton("moveFile");
		buttonPane.add(mMoveFileBtn);
		mGetFileInfoBnt = new JButton("getFileInfo");
		buttonPane.add(mGetFileInfoBnt);
		mStorageBtn = new JButton("storage");
		buttonPane.add(mStorageBtn);

		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		mMkDirBtn.addActionListener(this);
		mRenameDirBtn.addActionListener(this);
		mDelDirBtn.addActionListener(this);
		mGetDirInfoBnt.addActionListener(this);
		mDirListBtn.addActionListener(this);
		
		mRenameFileBtn.addActionListener(this);
		mDeleteFileBtn.addActionListener(this);
		mMoveFileBtn.addActionListener(this);
		mGetFileInfoBnt.addActionListener(this);
		mStorageBtn.addActionListener(this);
		// Closing releases the dialog instead of only hiding it.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Buttons are told apart by reference equality against the fields, so each branch below
		// matches exactly one button.
		Object src = event.getSource();
		System.out.println("actionPerformed src=" + src);
		if (src == mMkDirBtn) {
			// getText gives whatever is typed, possibly an empty string, and it is passed on as
			// is.
			String path1 = this.mPath1Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.makeStorageDir(STORAGE_HOST, path1);
		} else if (src == mRenameDirBtn) {
			// renaming a directory is not supported; the button is disabled
		} else if (src == mDelDirBtn) {
			String path1 = this.mPath1Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.deleteStorageDir(STORAGE_HOST, path1);
			
		} else if (src == mGetDirInfoBnt) {
			String path1 = this.mPath1Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.getStorageDirInfo(STORAGE_HOST, path1);
			
		} else if (src == mDirListBtn) {
			String path1 = this.mPath1Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.getStorageDirList(STORAGE_HOST, path1);
			
		} else if (src == mRenameFileBtn) {
			String path1 = this.mPath1Txt.getText();
			String path2 = this.mPath2Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			// Both fields go to the call in the order path1, then path2.
			serverMgr.renameStorageFile(STORAGE_HOST, path1, path2);

		} else if (src == mDeleteFileBtn) {
			String path1 = this.mPath1Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.deleteStorageFile(STORAGE_HOST, path1);
			
		} else if (src == mMoveFileBtn) {
			String path1 = this.mPath1Txt.getText();
			String path2 = this.mPath2Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			// The list of file names is fixed at four entries, whatever the fields hold; only the
			// two paths come from the dialog.
			ArrayList<String> files = new ArrayList<String>();
			files.add("1.jpg");
			files.add("2.jpg");
			files.add("3.jpg");
			files.add("4.jpg");
			serverMgr.moveStorageFile(STORAGE_HOST, files, path1, path2);
			
		} else if (src == mGetFileInfoBnt) {
			String path1 = this.mPath1Txt.getText();

			AppServerManager serverMgr = AppServerManager.getInstance();
			serverMgr.getStorageFileInfo(STORAGE_HOST, path1);
			
		} else if (src == mStorageBtn) {

			AppServerManager serverMgr = AppServerManager.getInstance();
			// The usage query takes only the host, so neither text field is read here.
			serverMgr.getStorageUsage(STORAGE_HOST);
		}
	}
}
