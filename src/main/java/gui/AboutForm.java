/*
 * Shows a scrolling text screen with the game's title, version, credits and disclaimer, and an OK
 * command that returns to whichever screen opened it. The text is built once in the constructor.
 * An extra note about the included flags is added only when the extra countries are not included.
 */
package gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener {
	private Command okCommand;
	private MainMIDlet midlet;
	private Displayable returnScreen;
	private StringItem textItem;
	private String aboutText;
	private String flagsNote;
	private String disclaimer;
	
	/* constructor */
	public AboutForm(MainMIDlet midlet, Displayable returnScreen) {
		/* call form constructor */
		super("Acme World Flags NFC Game");
		
		// create the text item
		textItem = new StringItem(null, null);
		// The item starts empty and is filled once the text has been assembled below.
		append(textItem);

		/* set the about text */
		aboutText = 
			"Acme World Flags NFC Game " + MainMIDlet.version + "\n" +
			"by Acme Research Center\n" +
			"\n" +
			"Copyright (c) 2011-2012, Acme.\n" + 
			"\n" + 
			"For more info on Acme NFC Games, visit:\n" +
			"http://labs.vendor.example/apps/nfcgames\n" +
			"\n" +
			"Contributors:\n" +
			"Concept, Game Design, and Code by Jordan Example.\n" + 
			"Visual Design by Sam Sample.\n";
			
		// note for extra flags
		flagsNote =
			"\n" +
			"Flags included are of UN member states as of October 2011.\n";

		// disclaimer
		disclaimer = 
			"\n" +
			"DISCLAIMER\n" + 
			"This software is experimental and is published for demonstration and feedback purposes.  By installing it you agree to the Acme Labs Terms & Conditions\n" + 
			"http://labs.vendor.example/terms.\n" +
			"\n" +
			"This app does NOT collect or send data to Acme or any other parties.\n" +
			"\n" +
			"We welcome your feedback at:\n" + 
			"http://labs.vendor.example/apps/nfcgames/\n" +
			"\n" +
			"THANK YOU.\n" +
			"\n" +
			"Acme is a registered trademark of Acme Corporation. Other product and company names mentioned herein may be trademarks or tradenames of their respective owners."
			;
			
		// set form string
		if (!MainMIDlet.includeExtraCountries) aboutText += flagsNote;
		// The disclaimer always comes last, after the optional flags note.
		aboutText += disclaimer;
		textItem.setText(aboutText);		
		
		// store reference to parent midlet
		this.midlet = midlet;
		
		/* set up commands and command lister */
		okCommand = new Command("OK", Command.OK, 0);
		addCommand(okCommand);
		// The form is its own listener, so OK is handled here and not by the MIDlet.
		setCommandListener(this);
		
		// set the return screen
		this.returnScreen = returnScreen;
	}
	
	/* for command listener */
	public final void commandAction(Command command, Displayable screen) {
		// OK is the only command handled; any other command is ignored.
		if (command == okCommand) {
			/* get display reference and go back to return screen */
			Display display = Display.getDisplay(midlet);
			// returnScreen is the menu passed at construction until show replaces it with a later
			// caller.
			display.setCurrent(returnScreen);
		}
	}	

	
	// called to show the about form
	public final void show(Displayable returnScreen) {
		// Each call replaces the return target, so OK goes back to the screen of the most recent
		// caller.
		this.returnScreen = returnScreen;
		Display display = Display.getDisplay(midlet);
		display.setCurrent(this);
	}
}
