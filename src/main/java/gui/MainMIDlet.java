/*
 * Runs the card game's MIDlet lifecycle. The constructor reads the version and the extra-countries
 * flag from the application properties and builds the country table. startApp either shows a
 * splash alert and then exits, or loads saved data, starts sound, builds the menu, about, help and
 * play screens, and hands control to a loading splash. Other screens reach the shared objects
 * through the getters. A pause, Exit or a dismissed alert ends the app through destroyApp, which
 * stops the game and saves data.
 */
package gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.CountryTable;
import unnamed.DataStore;
import unnamed.DeviceCheck;
import unnamed.DeviceControl;
import unnamed.SoundPlayer;
import unnamed.SplashAlert;
import unnamed.TextPainter;

public class MainMIDlet extends MIDlet implements CommandListener {	
	private Display display;
	private MenuCanvas menuCanvas;
	private CardGameCanvas playScreen;
	private AboutForm aboutForm;
	private HelpScreen helpScreen;
	private SoundPlayer soundPlayer;
	private DataStore dataStore;
	private CountryTable countryTable;
	private SplashCanvas splashScreen;
	private Thread mainThread = null;
	public static String version = "";
	/**
	 * Both statics are filled in the constructor, before any screen reads them, for example
	 * AboutForm when it builds its text.
	 */
	public static boolean includeExtraCountries = false;

	public MainMIDlet() {
		// execute MIDlet specific code here before MIDlet is started

		version = getAppProperty("MIDlet-Version");
		String includeExtra = getAppProperty("Include-Extra-Countries");
		// Only the text "true", in any case, turns the flag on; a missing property gives null,
		// which equalsIgnoreCase treats as false.
		includeExtraCountries = "true".equalsIgnoreCase(includeExtra);
		
		// Create resources
		countryTable = new CountryTable();
	}
	
	// called to get the country table
	public final CountryTable getCountryTable() {
		return countryTable;
	}
	
	
	public void startApp() {
		// Kept so commandAction can interrupt the thread that ran startApp.
		mainThread = Thread.currentThread();
		
		// Intro splash alert
		SplashAlert splash = new SplashAlert(this);
		splash.setCommandListener(this);
		if (splash.shouldExit()) {
			// show the splash alert for a while, then exit
			display = Display.getDisplay(this);
			display.setCurrent(splash);
			// Holds the startup thread for 60000 ms before exiting; an Exit command or the alert's
			// dismiss command interrupts this thread through commandAction.
			TextPainter.sleep(60000);
			destroyApp(true);
			return;
		} 

		// raw resources
		display = Display.getDisplay(this);
		// The store is given the play screen's unset best-time value before load, and keeps it as
		// the best time when nothing is saved.
		dataStore = new DataStore(CardGameCanvas.unsetBestTime());
		dataStore.load();
		soundPlayer = new SoundPlayer(display);
		soundPlayer.start();

		// setup device for play
		DeviceControl.setKeyMode(8);
		if (DeviceCheck.isTouchScreen()) DeviceControl.setScreenMode(4);
		else DeviceControl.setScreenMode(8);
		
		// menu canvas
		menuCanvas = new MenuCanvas(this);
		
		// form for showing about information
		aboutForm = new AboutForm(this, menuCanvas);
		
		// other forms
		helpScreen = new HelpScreen(this, menuCanvas);

		// playscreen
		playScreen = new CardGameCanvas(this);
		
		// Now determine menu data
		menuCanvas.resetMode(0);
		
		// Determine welcome screen, then show it
		menuCanvas.resetCount(6);		
		menuCanvas.markMatched(0, true);
		menuCanvas.markMatched(1, true);
		menuCanvas.setOpen(0, true);
		menuCanvas.setOpen(1, false);
		menuCanvas.setPaused(true);
		System.out.println("showing StartPage");

		Canvas next = menuCanvas;
		// A store with no records, such as on first run, makes the splash lead to the help slides
		// instead of the menu.
		if (dataStore != null && dataStore.getRecordCount() <= 0 && helpScreen != null) {
				next = helpScreen;
		}
		splashScreen = new SplashCanvas(this, next);

		// The loading splash switches to next on its own, so startApp returns without setting the
		// display to the menu.
		splashScreen.startLoading();
		System.out.println("Finished showing StartPage");
	}
	
	
	// called to get the data store
	public final DataStore getDataStore() {
		return dataStore;
	}

	
	// called to show the about form
	public final void showAboutForm(Displayable returnScreen) {
		aboutForm.show(returnScreen);
	}
	
	
	// called to show a help screen
	public final void showHelpScreen(Displayable returnScreen) {
		helpScreen.setReturnScreen(returnScreen);
		helpScreen.show();
	}

	// called to get the start page screen
	public final SplashCanvas getSplashScreen() {
		return splashScreen;
	}
	
	/* called when the MIDlet is paused */
	public void pauseApp() {
		// Pausing is treated as termination, so returning to the app means a fresh start with
		// saved data reloaded.
		destroyApp(true);
	}

	
	/* called when MIDlet is terminated */
	public void destroyApp(boolean unconditional) {
		// hide current display
		display.setCurrent(null);
		
		// tell play screen to end its game
		if (playScreen != null) playScreen.endGame();
		
		// save persistent data
		if (dataStore != null) dataStore.save();
		
		// say that we are done
		notifyDestroyed();
	}
	
	
	// called to get the main menu canvas
	public final MenuCanvas getMenuCanvas() {
		return menuCanvas;
	}
	
	
	// called to show and start the play screen
	public final void showPlayScreen() {
		// The game is started before it is shown, unlike the Play command, which only switches the
		// display to the play screen.
		playScreen.startGame();
		display.setCurrent(playScreen);
	}

	/* for command listener */
	public void commandAction(Command command, Displayable screen) {
		String label = command.getLabel();
		if (label.equals("Play")) {
			display.setCurrent(playScreen);
			return;
		} else if (label.equals("Exit") || command == Alert.DISMISS_COMMAND) {
			// Ends any wait on the startup thread, such as the splash sleep, before destroyApp
			// saves and notifies.
			mainThread.interrupt();
			destroyApp(true);
			return;
		}
	}
	
}
