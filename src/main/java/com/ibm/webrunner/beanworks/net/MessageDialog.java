/*
 * Builds a modal message dialog with the message on top, a separator line in the middle and one OK
 * button. The OK text comes from NetResources, and the dialog is centered on its parent frame.
 * DialogAdapter is registered both as the window listener and as the OK button's action listener.
 */
package com.ibm.webrunner.beanworks.net;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.util.ResourceBundle;

class MessageDialog extends Dialog {

	public MessageDialog(Frame parent, String title, String message) {
		super(parent, title, true);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout(0, 0));
		setResizable(false);
		DialogAdapter adapter = new DialogAdapter(this);
		addWindowListener(adapter);
		int start = 0, end, lines = 1, maxLineLength = 0;

		Container mssgContainer = new Panel();
		mssgContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));

		// Counts lines by newlines and tracks the longest segment before each newline; for
		// "ab\ncdef", lines is 2 and maxLineLength is 2, because the segment after the last
		// newline is not measured.
		while ((end = message.indexOf('\n', start)) != -1) {
			lines++;
			maxLineLength = Math.max(maxLineLength, end - start);
			start = end + 1;
		}

		Component mssgComponent;
		// A single line uses a Label; several lines use a read-only TextArea without scroll bars,
		// sized in rows and columns from the counts above.
		if (lines == 1)
			mssgComponent = new Label(message);
		else {
			mssgComponent = new TextArea(message, lines, maxLineLength, TextArea.SCROLLBARS_NONE);
			((TextComponent) mssgComponent).setEditable(false);
		}

		mssgContainer.add(mssgComponent);

		// Get NLS resources for the following UI bits
		ResourceBundle desktopResources = ResourceBundle.getBundle("com.ibm.webrunner.beanworks.net.NetResources");

		// Initialize GUI Objects
		Button okButton = new Button(desktopResources.getString(("OK")));
		okButton.addActionListener(adapter);

		Container buttonContainer = new Panel();
		buttonContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));
		buttonContainer.add(okButton);

		// Add the components in the container.
		add(mssgContainer, "North");
		add(new MessageDialogSeparator(), "Center");
		add(buttonContainer, "South");
		pack();

		// Centers the packed dialog over the parent using the gap between the parent's size and
		// the dialog's size.
		setLocation(parent.getLocation().x + (parent.getSize().width - this.getSize().width) / 2, parent.getLocation().y + (parent.getSize().height - this.getSize().height) / 2);

	}

	/**
	 * The dialog never reports a minimum size smaller than 200 by 100 pixels.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(200, 100);
	}

}
