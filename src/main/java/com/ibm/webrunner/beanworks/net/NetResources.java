/*
 * Supplies the dialog title, dialog message and OK button label as a list resource bundle;
 * InetProtocolClient and MessageDialog load it by name through ResourceBundle.getBundle.
 */
package com.ibm.webrunner.beanworks.net;

import java.util.ListResourceBundle;

public class NetResources extends ListResourceBundle {
	/**
	 * Returns the static key and value table that ListResourceBundle uses for its lookups.
	 */
	public Object[][] getContents() {
		return contents;
	}

  static final Object[][] contents = {
  {"EvaluationDialogTitle", "VisualAge Webrunner Bean Tools"},
  {"EvaluationDialogMessage", "This is an evaluation version of Bean Tools and can be used only for the\npurposes you agreed to in the License Agreement stored in the same folder\nas this evaluation version.\n\nThe commercially licensed product version is available for purchase by\nfollowing the instructions on the WebRunner Toolkit's home page.\n\nCopyright (C) 1996-1998 Example Software Ltd. - All Rights Reserverd."},
  {"OK", "OK"}
  };
}
