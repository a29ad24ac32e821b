package com.ibm.webrunner.beanworks.net;

import java.awt.Canvas;
import java.awt.Graphics;

class MessageDialogSeparator extends Canvas {
	public MessageDialogSeparator() {
		super();
	}

	/**
	 * MessageDialogSeparator.paint() method. Paints a horizontal line on this Canvas.
	 * 
	 * @param g The graphics object used to paint the line on the Canvas object.
	 */
	public void paint(Graphics g) {
		g.setColor(getBackground());
		// A height of 1 gives a 2-pixel sunken line. Drawing in the background colour leaves only
		// the 3D shading visible, and width - 2 keeps the right edge inside the canvas.
		g.draw3DRect(0, 0, getSize().width - 2, 1, false);
	}
}
