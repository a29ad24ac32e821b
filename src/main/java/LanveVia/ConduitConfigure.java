package LanveVia;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import palm.conduit.ConfigureConduitInfo;

/**
 * A conduit configure dialog class for NewsToGo.
 */
public class    ConduitConfigure
		implements WindowListener, ActionListener {
	// ------------------------------------------------------------
	//  INSTANCE VARIABLES
	// ------------------------------------------------------------
	private String propsPath;

	private String name;

	private ConfigureConduitInfo info;

	private Dialog configureDialog;

	// We need a state for the checkbox list
	private CheckboxGroup syncState;

	// Constants for the label of the checkboxes, and to match user's input
	final static String SYNC_NOTHING = "Do Nothing";
	/**
	 * These labels double as the stored settings, so changing a label makes existing settings no
	 * longer match.
	 */
	final static String SYNC_SYNC = "Synchronize the files";
	final static String SYNC_HH_TO_PC = "HH overwrites Desktop";
	final static String SYNC_PC_TO_HH = "Desktop overwrites HH";


	// ------------------------------------------------------------
	//  METHODS
	// ------------------------------------------------------------
	/**
	 * Constructs the configure dialog.
	 *
	 * @param info ConfigureConduitInfo object reference provided by DockingConduit.
	 * @param name Name of the conduit as registered with PilotManager.
	 */
	public ConduitConfigure(ConfigureConduitInfo info, String name, String propsPath) {
		this.info = info;
		this.name = name;
		this.propsPath = propsPath;
	}

	public void actionPerformed(ActionEvent evt) {
		// Dispose of the dialog when OK or Cancel was pressed.
		Button b = (Button) evt.getSource();

		// Buttons are identified by label text, so these strings must match the ones given at
		// creation.
		if (b.getLabel().equals("Cancel")) {
			// The user did not press the OK button...
			configureDialog.dispose();
			return;
		} else 	if (b.getLabel().equals("Help")) {
			// Help does nothing.
		} else if (b.getLabel().equals("OK")) {
			// Update the state of our selected item...
			writeProps (syncState.getSelectedCheckbox().getLabel());
			configureDialog.dispose();
			return;
		}  // end if(spec == Cancel)
	}  // end actionPerformed method

	public int createDialog() {
		// Create the top-level frame.
		Frame frame = new Frame();

		// Create the dialog and set it up with a label, a list of checkboxes and a checkbox group to control them
		configureDialog = new Dialog(frame, this.name);
		configureDialog.setResizable (false);
		// Modal, so show() below blocks until the dialog is disposed.
		configureDialog.setModal (true);
		configureDialog.setBackground (SystemColor.control);
		configureDialog.setLayout (new GridBagLayout());

		// Constraints for the whole dialog
		GridBagConstraints g = new GridBagConstraints();
		g.fill = GridBagConstraints.BOTH;
		g.insets = new Insets(5, 5, 5, 5);

		// Panel for the dialog layout
		Panel body;					// Checkboxes for various options
		body = new Panel();

		// These are the buttons that we are using in the dialog
		Button ok, cancel, help;
		ok = new Button("OK");
		ok.addActionListener (this);

		cancel = new Button("Cancel");
		cancel.addActionListener (this);

		help = new Button("Help");
		help.addActionListener (this);

		// Create a label for the checkbox group
		Label l	= new Label ("Hotsync Action", Label.CENTER);

		// Create the checkbox group
		String prop = readProps ();

		// If the stored value matches neither label, no checkbox is selected and
		// getSelectedCheckbox() returns null, making OK throw.
		syncState = new CheckboxGroup();
		Checkbox c1 = new Checkbox (SYNC_SYNC, false, syncState);
		if (prop.equals (SYNC_SYNC)) {
			c1.setState (true);
		}
		Checkbox c2 = new Checkbox (SYNC_NOTHING, false, syncState);
		if (prop.equals (SYNC_NOTHING)) {
			c2.setState (true);
		}

		// Five rows are reserved though only three components are added.
		body.setLayout(new GridLayout (5, 1, 10, 10));
		body.add (l);
		body.add (c1);
		body.add (c2);

		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 4;
		g.gridheight = 4;
		g.weighty = 0;
		g.weightx = 0;

		this.configureDialog.add(body, g);

		g.gridx = 4;
		g.gridy = 0;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.weighty = 0;
		g.weightx = 0;
		this.configureDialog.add(ok, g);

		g.gridx = 4;
		g.gridy = 1;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.weighty = 0;
		g.weightx = 0;
		this.configureDialog.add(cancel, g);

		g.gridx = 4;
		g.gridy = 2;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.weighty = 0;
		g.weightx = 0;
		this.configureDialog.add(help, g);

		// Position the dialog
		Dimension d = configureDialog.getToolkit().getScreenSize();
		// The top-left corner is placed at screen centre, so the dialog sits in the lower-right
		// quarter, sized to a quarter of each dimension.
		this.configureDialog.setBounds(d.width / 2, d.height / 2, (int) (d.width * 0.25), (int) (d.height * 0.25));

		configureDialog.addWindowListener(this);

		configureDialog.show();
		frame.dispose();

		// Always returns 0.
		return 0;

	}

	/** Read the selected HotSync action from the private properties file.
	  */
	public String readProps() {
		// Variables
		String rtnValue = "";

		try (FileInputStream propertiesFile = new FileInputStream (this.propsPath)) {
			DataInputStream stream = new DataInputStream (propertiesFile);

			// Reads a string saved by writeUTF; a missing or unreadable file falls back to the
			// synchronize label.
			rtnValue = stream.readUTF ();
		} catch (IOException e) {
			// We assume the default -- 'Synchronize'.
			rtnValue = SYNC_SYNC;
		}

		return rtnValue;
	}

	/** Handle window events.
	  */
	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowClosing(WindowEvent event) {
		// Closing the window acts like Cancel: nothing is saved.
		configureDialog.dispose();
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	/** Write a String to the private properties file.
	  */
	public void writeProps (String out) {
		// Use a DataOutputStream for varying width encoding.
		try (FileOutputStream propertiesFile = new FileOutputStream (this.propsPath)) {
			DataOutputStream stream = new DataOutputStream (propertiesFile);

			stream.writeUTF (out);
		} catch (IOException e) {
			// Write errors are ignored.
		}
	}
}  // end ConduitConfigure class declaration
