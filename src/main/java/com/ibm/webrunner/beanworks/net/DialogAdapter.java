package com.ibm.webrunner.beanworks.net;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes its dialog on the OK button and on the window's close.
 */
class DialogAdapter extends WindowAdapter implements ActionListener {
	private Dialog dialog;

	/**
	 * One adapter serves both as the OK button's listener and as the dialog's window listener.
	 */
	public DialogAdapter(Dialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}

	public void windowClosing(WindowEvent e) {
		dialog.dispose();
	}
}
