/*
 * Runs a pair-matching card game on a full-screen canvas. Cards are opened either by codes from
 * the tracker listener (onTrackerReady) or by moving a keypad cursor and pressing fire. Each open
 * starts a CardOpenThread, which turns the index into a file name through seqToUri and then calls
 * the synchronized onCardTagged. That method moves the phase from PHASE_TAP to PHASE_GUESS and
 * back, or to PHASE_DONE once every pair is matched; it also sets the display fields that paint
 * reads and logs each tap. startGame must run before play: it reads the menu settings, builds a
 * new deck, resets counters and the logger session, and starts a RefreshThread that repaints until
 * the phase is done or none.
 */
package gui;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ButtonList;
import unnamed.Coded;
import unnamed.CountryTable;
import unnamed.DataStore;
import unnamed.DeckBuilder;
import unnamed.DeviceCheck;
import unnamed.DeviceControl;
import unnamed.KeyRegistry;
import unnamed.LogFormat;
import unnamed.MenuButton;
import unnamed.StatsLogger;
import unnamed.TextPainter;
import unnamed.TrackerListener;
import unnamed.UniqueStringSet;

/**
 * The CardGameCanvas class is the canvas for the main card game
 * where user tap on tags and match pairs.
 */
public final class CardGameCanvas extends Canvas implements CommandListener, TrackerListener {
    /**
     * Sentinel for "no card": clearFirstSelection stores it in firstIndex and startGame stores it
     * in currentCard.
     */
    public static final int CARD_UNKNOWN = -1;

    /**
     * Milliseconds that tutorial mode blocks after showing a card, before the tap is logged.
     */
    private static final int DWELLTIME_TUNE = 1400;
    /**
     * Milliseconds that match feedback, invalid-tap messages and the final results stay before the
     * game continues.
     */
    private static final int DWELLTIME_ALL = 750;

    /**
     * The keypad grid is 3 columns by 4 rows, so cursor positions map to card indices 0 to 11
     * through row * 3 + col.
     */
    private static final int GRID_COLUMNS = 3;
    private static final int GRID_ROWS = 4;

    // input mode
    private static final int INPUT_KEYPAD = 1;

    // game levels
    private static final int EASY_MODE = 0;
    /**
     * Compared with currentLevel(): HINT_MODE always shows the card image, EASY_MODE always shows
     * the description text, and in HARD_MODE a variant-0 card shows its image without a
     * description while a variant-1 card shows its description.
     */
    private static final int HINT_MODE = 1;
    private static final int HARD_MODE = 2;
    private static final int TUTORIAL_MODE = 3;

    /**
     * paint draws the results screen in PHASE_NONE and PHASE_DONE, and RefreshThread stops looping
     * in those two phases.
     */
    static final int PHASE_NONE = -1;
    static final int PHASE_TAP = 0;
    static final int PHASE_GUESS = 1;
    static final int PHASE_DONE = 2;

    /** Frames of the spinning image shown while the game is played */
    private Image spinFrames[];
    /** Animation: the animation index of the spinning image */
    private int frameIndex;

    private Image correctImage;
    private Image wrongImage;
    /**
     * Non-null only between showFeedbackImage and the end of the feedback dwell; paint draws it
     * over the card area.
     */
    private Image feedbackImage = null;

    /** Width/Height of the Canvas(fullscreen) */
    private int canvasWidth;
    /** Width/Height of the Canvas(fullscreen) */
    private int canvasHeight;
    /** The main midlet */
    private MainMIDlet midlet;
    /**
     * The phase of the game:
     *   PHASE_NONE (game ended)
     *   PHASE_TAP (select first tag)
     *   PHASE_GUESS (select second tag, given first tag)
     *   PHASE_DONE (game done, results are displayed)
     */
    private int phase = PHASE_TAP;
    /** Number of pairs of cards */
    private int pairCount = 6;
    /** Number of matches currently done by the child */
    private int matchCount = 0;
    /**
     * The first tag tapped in the current pair.
     * -- null when no tag has been tapped yet.
     * -- Reset to null once both tags are tapped.
     */
    private String firstTag;
    /**
     * The variant (0 or 1) of the first tapped card.
     * A negative number indicates no tag has been tapped yet.
     */
    private int firstIndex;
    /** The time of the first tap */
    private long firstTapTime;
    /**
     * The set of tags that have been already matched.
     * Each entry is the tag file name stripped by stripVariant().
     */
    private UniqueStringSet matches;
    /**
     * Message for the current status, such as feedback to the children.
     */
    private String statusMessage;

    /**
     * The image file of the card currently displayed.
     * "null" indicates that no card is displayed.
     */
    private String dataTag;
    /**
     * The title of the item currently displayed.
     * "null" indicates that no title is set.
     */
    private String pendingTitle;
    /**
     * Hint text, displayed on the lower half of the canvas.
     */
    private String hintText;
    /** Reference to the country table. */
    private CountryTable countryTable;
    /** Reference to the current card sequence */
    private DeckBuilder cardSequence;
    /** Menu screen holding the game settings */
    private MenuCanvas menuScreen;
    /** small font for labels */
    private Font labelFont;
    /** large font for numbers and messages */
    private Font numberFont;
    /** whether hints are enabled */
    private boolean hintsEnabled;
    /** number of tag taps */
    private int tapCount = 0;
    /** number of key taps */
    private int inputCount = 0;
    /** number of touch taps */
    private int eventCount = 0;
    /** inputCount at last card tap event */
    private int inputMarkAtLastTap = 0;
    /** eventCount at last card tap event */
    private int touchMarkAtLastTap = 0;
    /** time in millisec of last card tap event */
    private long lastTapMillis = 0;
    /** time in millisec of last key press */
    private long lastKeyMillis = 0;
    /** Event logger */
    private StatsLogger eventLogger;
    /** Maps tracked tags to card indices */
    private KeyRegistry tapMapper;
    /** Device tracker instance */
    private DeviceCheck tracker = DeviceCheck.getInstance();
    /** command to stop the game */
    private Command yesCommand;
    /** command to display help */
    private Command helpCommand;
    /** command to display about info */
    private Command aboutCommand;
    /** command to exit the app */
    private Command exitCommand;
    /** command to select a card */
    private Command selectCommand;
    /** row location of selection cursor */
    private int cursorRow = 0;
    /** column location of selection cursor */
    private int cursorCol = 0;
    /** index of card currently opened */
    private int currentCard = CARD_UNKNOWN;
    /** method of user input (INPUT_KEYPAD for key navigation) */
    private int inputMode = 0;
    /** true if matched cards are drawn smaller in the grid */
    private boolean gridMode = false;
    /** "Stop Playing?" confirmation */
    private Alert stopAlert;
    /** "No" button */
    private Command noCommand;
    /** "Options" button */
    private Command optionsCommand;
	/** Buttons in the bottom of the page for navigation */
    private ButtonList buttonGroup;
    /** options button */
    private MenuButton optionsButton;
    /** help button */
    private MenuButton helpButton;
    /** quit button */
    private MenuButton quitButton;
    /** replay button */
    private MenuButton replayButton;

    /** The best time of the current game setting (integer seconds) */
    private int bestTime = Integer.MAX_VALUE;
    /** Set to true when a new best time is achieved at the current setting. */
    private boolean newBest;
    /** The elapsed game time for the game just played (second) */
    private int elapsedSeconds;
    /** The best time store in the midlet. This is the reference for easy access */
    private DataStore bestTimeStore = null;

    /** used to periodically update the screen with refresh events */
    private RefreshThread refresher;
    /** true while an invalid-input message is shown */
    private boolean errorShown;

    /**
     * Main Constructor (the Canvas for cardgame only).
     *
     * Note that this does NOT display the first screen yet.
     * It simply creates all the components for the cardgame canvas.
     *
     * @param mlet The main midlet
     */
    public CardGameCanvas(MainMIDlet mlet) {
        midlet = mlet; // save the midlet for later reference
        // Read in startGame for the setting's best time, and written when a game ends faster than
        // the stored value.
        bestTimeStore = mlet.getDataStore();
        menuScreen = midlet.getMenuCanvas();
        // startGame reads this again, so a changed menu setting applies to the next game.
        pairCount = menuScreen.getPairCount();

        // Width and height are swapped here.
        canvasWidth = getHeight();
        // paint and sizeChanged overwrite both values, so these swapped values last only until the
        // first paint.
        canvasHeight = getWidth();

        // initialize the country table
        countryTable = midlet.getCountryTable();

        // startGame replaces both the match set and the tag mapping state at the start of each
        // game.
        matches  = new UniqueStringSet();
        tapMapper = new KeyRegistry();

        // initialize our device tracker
        tracker = DeviceCheck.getInstance();
        // The canvas registers as listener before tracking starts, so tag reads are forwarded to
        // onTrackerReady.
        tracker.setActive(true);
        tracker.setListener(this); // forward tracked tags to this canvas
        tracker.startTracking(); // start the device tracker

        eventLogger = StatsLogger.getInstance();

        labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        numberFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // load feedback images
        try{
            correctImage = Image.createImage("/check.png");
            wrongImage = Image.createImage("/x.png");
            Image.createImage("/Well_Done_Bg-01.png");
            }
        catch (IOException e)
            {
                // A failed load only prints the trace; a null correctImage or wrongImage then just
                // leaves no feedback image drawn.
                e.printStackTrace();
            }
        // command buttons for the javax.microedition.lcdui.Canvas
        aboutCommand = new Command( "About", Command.SCREEN, 1 );
        addCommand( aboutCommand );
        yesCommand = new Command( "Yes", Command.SCREEN, 2 ); // want to stop? YES
        addCommand( yesCommand );
        helpCommand = new Command( "Help", Command.SCREEN, 0 );
        addCommand( helpCommand );
        // Not added here: startGame adds Select only in keypad input mode.
        selectCommand = new Command( "Select", Command.OK, 0 );
        exitCommand = new Command( "Exit", Command.SCREEN, 3 );
        addCommand( exitCommand );
		// CommandListener for the javax.microedition.lcdui.Canvas
        setCommandListener( this );
        // set this Canvas to full-screen mode
        setFullScreenMode( true );
        
        // create the stop alert box
        stopAlert = new Alert( null, "Stop Playing?", null, AlertType.CONFIRMATION );
        // yesCommand is shared by the canvas, this alert and replayButton, and commandAction
        // always treats it as "end the game and return to the menu".
        stopAlert.addCommand( yesCommand );
        // FOREVER keeps the alert up until Yes or No is chosen.
        stopAlert.setTimeout( Alert.FOREVER );
        stopAlert.setCommandListener( this );
        noCommand = new Command( "No", Command.CANCEL, 0 );
        stopAlert.addCommand( noCommand );
        optionsCommand = new Command( "Options", Command.SCREEN, 0 );
        buttonGroup = new ButtonList();
        // Each MenuButton ties a command to an image. pointerReleased lets buttonGroup dispatch
        // taps on them. Options and help are shown during play (startGame); quit and replay are
        // shown after the last match.
        optionsButton = new MenuButton( optionsCommand, "/Stop-01.png", 20, 586, Graphics.LEFT | Graphics.VCENTER );
        helpButton = new MenuButton( helpCommand, "/Main_Btn_Help.png", 96, 586, Graphics.LEFT | Graphics.VCENTER );
        quitButton = new MenuButton( exitCommand, "/Well_Done_Btn_quit-01.png", 108, 586, Graphics.LEFT | Graphics.VCENTER );
        replayButton = new MenuButton( yesCommand, "/Replay.png", 184, 586, Graphics.LEFT | Graphics.VCENTER );

        // include 12 frames of the spinning image
        spinFrames = new Image[12];
        // Frames are numbered from 1 in the file names but stored from index 0; drawAnimCont
        // cycles through them modulo 12.
        for (int i = 0; i < 12; i++) {
            String filename = new StringBuffer().append("/Earth_").append(i+1).append("-01.png").toString();
            spinFrames[i] = DeviceControl.loadImage(filename);
        }
    }

    /**
     * Return the given file path without the prefix and
     * the suffix. Return null if the string after stripping is empty.
     * @param fn original file name
     * @return the stripped file name
     */
    private static String stripExtension(String fn) {
        // Cuts at the first dot after stripPath, so "cat-1.gif" becomes "cat-1" and "a.b.c"
        // becomes "a". A name such as ".gif" leaves an empty string and returns null.
        if (fn == null) {
            return null;
        }
        String result = TextPainter.stripPath(fn);
        int dotpos = result.indexOf('.');
        if (dotpos >= 0) {
            result = result.substring(0, dotpos);
        }
        if (result.length() == 0) {
            return null;
        }
        return result;
    }

    /**
     * Return the main part of the file name, i.e. the part before the
     * first '-'. Return null if the string after stripping is empty.
     * @param fn original file name
     * @return the stripped file name
     */
    private static String stripVariant (String fn) {
        // Keeps only the part before the first dash, so both cards of a pair share one base code:
        // "cat-1.gif" and "cat.gif" both give "cat". "-1.gif" gives null.
        String result = stripExtension(fn);
        if (result == null) {
            return null;
        }
        int dashpos = result.indexOf('-');
        if (dashpos >= 0) {
            result = result.substring(0, dashpos);
        }
        if (result.length() == 0) {
            return null;
        }
        return result;
    }

    /**
     * How much time has gone by in seconds.
     *
     * @return The time elapsed in seconds since the event logger session started.
     */
	private int elapsedSecs() {
        // Integer division truncates, e.g. 59999 ms gives 59 s.
        return (int) (eventLogger.elapsed() / 1000);
    }

    /**
     * Called by the system when a screen-size change is completed.
     * @param width Width of the screen
     * @param height Height of the screen
     */
    protected final void sizeChanged( int width, int height ) {
        canvasWidth = width;
        canvasHeight = height;
        // paint reads getWidth()/getHeight() again, so these values matter only until the next
        // paint.
        repaint();
    }

    /**
     * Draw the component of the Canvas to the graphics device.
     * @param g Graphics device
     */
    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        // Refreshed on every paint so the layout follows the current canvas size.
        canvasWidth = getWidth();
        canvasHeight = getHeight();

		if(phase == PHASE_NONE || phase == PHASE_DONE){
            DeviceControl.drawImage(g, "/Well_Done_Bg-01.png", 0, 0, (Graphics.TOP | Graphics.LEFT));
        } else {
            DeviceControl.drawImage(g, "/Background.png", 0, 0, (Graphics.TOP | Graphics.LEFT));        
        }

        // Drawn in every phase; startGame and game completion swap which buttons the group holds.
        buttonGroup.paint(g);

        // In the end phases only the results message is drawn, and the method returns before any
        // game element.
        if (phase == PHASE_NONE || phase == PHASE_DONE){
            if (statusMessage != null) {
                g.setColor(0x00bbf1);
                // Display the results message at the center
                g.setFont(numberFont);
                TextPainter.drawText(g, statusMessage, canvasWidth / 2, 413, 288, Graphics.HCENTER | Graphics.VCENTER);
                g.setFont(labelFont);
                g.setColor(0x000000);
            }
            return;
        }
        // draw the spinning animation
        drawAnimCont(g, spinFrames, canvasWidth / 2, 100, Graphics.HCENTER | Graphics.VCENTER);

        // draw the number of remaining cards
        g.setFont(numberFont);
        // Cards left is twice the unmatched pairs, e.g. 6 pairs with 2 matched shows "8".
        TextPainter.drawShadowText(g, ""+(((pairCount-matchCount)*2)), 180, 80, 60, Graphics.HCENTER | Graphics.VCENTER, 0xffffff, 0xbcbec0);
        g.setFont(labelFont);
        TextPainter.drawShadowText(g, "Cards Left", 180, 103, 60, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0xbcbec0);

        g.setColor(0xbcbec0);
        g.setFont(numberFont);
        int playTime = elapsedSecs();
        String gameText = "Time: " + playTime + " s";
        // bestTime equals the unsetBestTime() sentinel when no best is stored, so the "Best" line
        // appears only once a faster time exists.
        if (bestTime < unsetBestTime()) {
            gameText = gameText + "\nBest: " + bestTime + " s";
        }
        TextPainter.drawText(g, gameText, canvasWidth-20, 586, canvasWidth/2, (Graphics.VCENTER | Graphics.RIGHT));
        
        g.setColor(0x000000);
        g.setFont(labelFont);
        // Draw the image of the opened card
        if (dataTag != null) {
            String file = new StringBuffer().append("/Data/").append(dataTag).toString();
            
            DeviceControl.drawImage(g, file, canvasWidth/2, 314, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (hintText == null) {
            if (inputMode != 0) {
                drawGrid(g);
            }
        }
        // The hint text is drawn whether or not a card image is shown.
        if (hintText != null) {
            // draw the hint text in the lower half
            g.setFont(numberFont);
            TextPainter.drawText(g, hintText, canvasWidth/2, 469, 270, (Graphics.VCENTER | Graphics.HCENTER));
            g.setFont(labelFont);
        }
        // Display the feedback image, if any
        if (feedbackImage != null) {
            g.drawImage(feedbackImage, canvasWidth/2, 391, (Graphics.VCENTER | Graphics.HCENTER));
        }
        // Display the status message
        if (statusMessage != null) {
            g.setFont(numberFont);
            // errorShown is true only during onCardTagged's invalid-tap dwell, and selects the
            // outlined style for that message.
            if (errorShown) {
                TextPainter.drawOutlinedText(g, statusMessage, canvasWidth/2, 200-9, 288, Graphics.VCENTER | Graphics.HCENTER, 0xf12e9c, 0xffffff, 0xffffff);
            }else{
                g.setColor(0xbcbec0);
                TextPainter.drawText(g, statusMessage, canvasWidth/2, 200-9, 288, Graphics.VCENTER | Graphics.HCENTER);
            }
            g.setFont(labelFont);
            g.setColor(0x000000);
        }
    }

    /**
     * Draws the next frame of the spinning animation.
     *
     * @param g The graphics device into which the frame is drawn
     * @param frames The animation frames
     * @param x The x offset
     * @param y The y offset
     * @param anchorBitmask The anchor point for positioning the image
     */
    private void drawAnimCont(Graphics g, Image frames[], int x, int y, int anchorBitmask) {
        int width = getWidth();
        // draw the spinning earth animation
        int fi = (frameIndex++) % 12;
        g.drawImage(frames[fi], width / 2, 100, anchorBitmask);
    }

    /**
     * Test if a particular index has been matched already.
     * @param cardIndex The index
     * @return true if the card belongs to already matched pair.
     */
    private synchronized boolean isMatched(int cardIndex) {
        // Resolves the index through seqToUri and stripVariant to the same base code stored in
        // matches. A null base counts as not matched.
        String baseCode = stripVariant(seqToUri(cardIndex));

        if (baseCode == null) {
            return false;
        }
        return matches.contains(baseCode);
    }

    /**
     * Grid of all the cards displayed for grid mode.
     * @param g The graphics device which the image is drawn
     */
	private void drawGrid(Graphics g) {

        // Each cell unit is a tenth of the canvas. Cell centres sit at (col+1)/4 of the width and
        // (row+1)/5 of the height; with width 240, dispWidth is 24 and column 0 is centred at x
        // 60. Unmatched cards get a 2×2-unit box; matched cards in gridMode get a 1×1 box.
        int dispWidth = canvasWidth / 10;
        int dispHeight = canvasHeight / 10;

        for (int col = 0; col < GRID_COLUMNS; col++) {
            for (int row = 0; row < GRID_ROWS; row++) {
                // Same numbering as selectCurrent, so the highlighted cell is the card that fire
                // opens.
                int index = (row * GRID_COLUMNS) + col;
                int left = ((col + 1) * canvasWidth) / (GRID_COLUMNS+1);
                int top = ((row + 1) * canvasHeight) / (GRID_ROWS+1);

                if (gridMode && isMatched(index)) {
                    // matched card: small frame
                    if (col == cursorCol && row == cursorRow) {
                        g.setColor(0xff8080);
                    } else {
                        g.setColor(0xf0f0f0);
                    }
                    g.drawRoundRect(left - (dispWidth / 2), top - (dispHeight / 2),
                                    dispWidth, dispHeight, 8, 8);
                } else {
                    if (col == cursorCol && row == cursorRow) {
                        // selected card with red border
                        g.setColor(0xff0000);
                    } else {
                        // black card with round border
                        g.setColor(0x000000);
                    }
                    g.drawRoundRect(left - (dispWidth), top - (dispHeight),
                                    dispWidth*2, dispHeight*2, 8, 8);
                }
            }
        }
    }

    /**
     * This is a callback function that is invoked by the system when the used
     * releases a certain button.
     * @param keycode The keycode of that button
     */
    protected final void keyReleased(int keycode) {

        // Times are relative to the logger session. The first key after startGame logs an interval
        // of 0 because lastKeyMillis is reset there.
        long curMillis = eventLogger.elapsed();
        long millisSinceLast = 0;
        if (lastKeyMillis != 0) {
            millisSinceLast = curMillis - lastKeyMillis;
        }
        lastKeyMillis = curMillis;

        // Keys are handled and logged only in keypad mode; in every other mode they are ignored.
        if (inputMode == INPUT_KEYPAD) {
            int gameAction = getGameAction(keycode);
            // True for keys that are not a direction or fire, recorded as a flag in the log row.
            boolean actualKey = ((gameAction != LEFT)
                                 && (gameAction != RIGHT)
                                 && (gameAction != UP)
                                 && (gameAction != DOWN)
                                 && (gameAction != FIRE));
            inputCount++;

            // A comma-separated row for the log whose header startGame writes, so the order of the
            // fields sets the columns that readers of the log see.
            eventLogger.logMessage(curMillis+","+millisSinceLast+",KeyPress"+","+
                                   menuScreen.getUserId()+",,"+","+
                                   keycode+",,"+
                                   phase+",,"+",,"+
                                   LogFormat.flag(actualKey)+","+matchCount+","+
                                   menuScreen.getPairCount()+","+tapCount+","+
                                   menuScreen.getMode()+","+inputCount+",0"+
                                   ",0"+",0"+","+inputMode+","+
                                   canvasWidth+","+canvasHeight+","+
                                   LogFormat.flag(gridMode));
            switch (gameAction) {
                case UP:
                    // GRID_ROWS is added before subtracting so the operand never goes negative:
                    // row 0 going up gives (0+4-1)%4 = 3, wrapping to the bottom row.
                    cursorRow = (((cursorRow + GRID_ROWS) - 1) % GRID_ROWS);
                    break;
                case LEFT:
                    cursorCol = (((cursorCol + GRID_COLUMNS) - 1) % GRID_COLUMNS);
                    break;
                case RIGHT:
                    // Wraps to the left edge: column 2 going right gives (2+3+1)%3 = 0.
                    cursorCol = (((cursorCol + GRID_COLUMNS) + 1) % GRID_COLUMNS);
                    break;
                case DOWN:
                    cursorRow = (((cursorRow + GRID_ROWS) + 1) % GRID_ROWS);
                    break;
                case FIRE:
                    // Opens the card under the cursor on a separate CardOpenThread.
                    selectCurrent();
                    break;
            }
            repaint();
        }

    }

    private void selectCurrent() {
        // Row 1, column 2 opens index 5. CardOpenThread rejects indices at or above twice
        // pairCount, so grid cells beyond the deck only vibrate.
        openCard(cursorRow * GRID_COLUMNS + cursorCol);
    }

    /**
     * Handles a tapped card.
     *
     * @param uri The file name of the tapped card
     */
    public final synchronized void onCardTagged(String uri) {
        // for logging
        String lastMessage = null;
        // Saves the current message so an invalid-tap message can replace it for a moment and then
        // be restored.
        String savedMessage = statusMessage;
        long curMillis = eventLogger.elapsed();
        // Key presses since the previous card tap, for the log; the mark moves forward on every
        // tap.
        int tapsSinceLast = inputCount - inputMarkAtLastTap;
        inputMarkAtLastTap = inputCount;
        int touchesSinceLast = 0 - touchMarkAtLastTap;
        touchMarkAtLastTap = 0;
        long millisSinceLast = 0;
        // The first tap of a game logs an interval of 0 because startGame resets lastTapMillis.
        if (lastTapMillis != 0) {
            millisSinceLast = curMillis - lastTapMillis;
        }
        lastTapMillis = curMillis;
        long matchTime = 0;
        
        System.out.println("Tag with uri: "+uri);
        // Taps after the game has ended are answered only with a vibration and a one-second pause.
        if ( phase != PHASE_DONE && phase != PHASE_NONE){            
            String tagFile = TextPainter.stripPath(uri);
            // baseCode identifies the pair and is the value compared between the first and second
            // tap; tagFile is only logged.
            String baseCode = stripVariant(uri);
            
            // Determines which card of the pair was tapped.
            int cardId = 0;
            // Variant 1 if the name has a dash, else 0. Comparing variants tells a second card of
            // the same pair apart from a repeated tap on the same card.
            if(uri.indexOf("-") != -1)
            {
                cardId = 1;
            }
            
            // Tutorial mode only shows the card.
            if(currentLevel()==TUTORIAL_MODE)
            {
                String description = countryTable.lookup(baseCode);
                if (!hintsEnabled) {
                    description=null;
                }
                setPrompt(baseCode+".gif", null, description, "TUTORIAL MODE");
                // Pause to let the user see the card before logging
                TextPainter.sleep(DWELLTIME_TUNE);
                logCardTap(curMillis, millisSinceLast, tagFile,
                           baseCode, cardId, phase, false, false, 0,
                           false, tapsSinceLast, touchesSinceLast);
                return;
            }

            // Cleared for every tap so an earlier error does not mark this tap as invalid.
            errorShown=false;
            
            boolean clearFirstTag = false;
            boolean sameTag = false;
            boolean isAnswer = false;
            boolean isMatch = false;
            boolean isFirstTap = (cardId == 0);
            int mode = currentLevel();
            boolean isEasyMode = (mode == EASY_MODE);
            boolean isHintOnlyMode=(mode==HINT_MODE);
            boolean isHardMode=(mode==HARD_MODE);
            // Description text replaces the card image when not in hint mode and either the mode
            // is easy or the card is variant 1. Otherwise the image is shown, with a description
            // only when hints are on and the mode is not hard.
            if(!isHintOnlyMode && (!isFirstTap || isEasyMode)){
                // show the description text instead of the card image
                String description;
                // If lookup finds no description, no display field changes, and the previous card
                // or text stays on screen.
                if ((isEasyMode || !isFirstTap) && (description = countryTable.lookup(baseCode)) != null) {
                    String header = null;
                    if (phase == PHASE_TAP && matches.contains(baseCode)) {
                        header = "Already matched.";
                    }
                    String tag = dataTag;
                    // During a guess, the first card's image (still in dataTag) stays beside the
                    // description; on a first tap, no image is shown.
                    if (phase != PHASE_GUESS) {
                        tag = null;
                    }
                    setPrompt(tag, null, description, header);
                }
            }            
            else{
                // show the card image
                String description=hintText;
                // In hard mode or with hints off, the current hint text is kept during a guess and
                // cleared on a first tap.
                if( hintsEnabled &&! isHardMode) {
                    description = countryTable.lookup(baseCode);
                } else {
                    if (phase != PHASE_GUESS) {
                        description = null;
                    }
                }
                String header = null;
                if (phase == PHASE_TAP) {
                    if (matches.contains(baseCode)) {
                        header = "Already matched.";
                    }
                }
                setPrompt(baseCode + ".gif", null, description, header);            
            }
            
            // The phase on arrival is captured because the switch changes phase, and the log must
            // record the state the tap was made in.
            int curPhase = phase;
            switch(curPhase)
            {
                // A first tap
                case PHASE_TAP:
                    // A card of an already matched pair is an invalid tap.
                    if (matches.contains(baseCode)) {
                        lastMessage = "Already matched";
                        errorShown=true;
                        clearFirstTag = true;
                        break;
                    }

                    // Remember the first tag and prompt the child to tap the
                    // matching tag.
                    firstTag = baseCode;
                    firstIndex = cardId;

                    firstTapTime = curMillis;
                    phase = PHASE_GUESS;
                    statusMessage = "Tap the matching card";
                    repaint();  // show the immediate results
                    DeviceControl.playSound("/shortc.wav", "audio/wav");
                    break;

                case PHASE_GUESS:
                    // A same base code means the same pair; a same variant as well means the same
                    // physical card tapped twice.
                    if (baseCode.equals(firstTag)) {
                        // Check for a repeated tap on the same card
                        if (cardId == firstIndex) {
                            lastMessage = "Tap a DIFFERENT card";
                            sameTag = true;
                            errorShown=true;
                        }
                        else {
                            isAnswer = true;
                            isMatch = true;
                            // Milliseconds between the two taps of the attempt, logged as
                            // matchTime.
                            matchTime = curMillis - firstTapTime;
                            // Put it in the set containing all matching tags.
                            matches.addAndCount(baseCode);
                            matchCount++;
                            showMatchFeedback(true);
                        }
                    }
                    else {
                        // No match made
                        isAnswer = true;
                        isMatch = false;
                        // A wrong pair still counts as an answered attempt with its time; only a
                        // correct one raises matchCount.
                        matchTime = curMillis - firstTapTime;
                        showMatchFeedback(false);
                    }
                    // With 6 pairs, the sixth correct match ends the game. After a repeated tap on
                    // the same card, the phase stays PHASE_GUESS so the player can still choose
                    // the second card.
                    if(matchCount>=pairCount)
                    {
                        phase=PHASE_DONE;
                    }
                    else if(!sameTag)
                    {
                        // Don't change phases if the same card was tapped twice.
                        phase = PHASE_TAP; // waiting for the first card
                        clearFirstTag = true;
                    }
                    break;
            }
            // Logged after the state change, but with the phase the tap arrived in.
            logCardTap(curMillis, millisSinceLast, tagFile,
                   baseCode, cardId, curPhase, isAnswer, isMatch, matchTime,
                   errorShown, tapsSinceLast, touchesSinceLast);

            // Shows the error message for DWELLTIME_ALL with a vibration and then restores the
            // saved message. This blocks while the lock is held, so other card opens wait.
            if(errorShown)
            {
                System.out.println("Invalid input. this.message="+statusMessage);
                statusMessage = lastMessage;
                repaint();
                Display.getDisplay(midlet).vibrate(200);
                // Display the message for some time
                TextPainter.sleep(DWELLTIME_ALL);
                errorShown=false;
                statusMessage = savedMessage;
                System.out.println("Invalid input. this.message=curMessage="+statusMessage);
                repaint();
            }
            // Set after every finished attempt and after an already-matched tap: the first card is
            // forgotten and the board goes back to "Tap a card".
            if(clearFirstTag)
            {
                clearFirstSelection();
                clearDisplay();
            }
            // On completion, the game time is compared with the stored best for this pairCount and
            // level, the buttons change to quit and replay, and the results are shown, e.g. "42
            // seconds,\nfor 12 cards".
            if(phase==PHASE_DONE)
            {
                clearFirstSelection();
                // Record the game time.
                elapsedSeconds = elapsedSecs();
                // save best time if needed
                newBest = false;
                String key = bestTimeKey();
                int storeBest = bestTimeStore.getBestTime(key);
                // Only a strictly shorter time is stored; a tie does not count as a new best.
                if (elapsedSeconds < storeBest) {
                    bestTimeStore.setBestTime(key, elapsedSeconds);
                    bestTime = elapsedSeconds;
                    newBest = true;
                }
                buttonGroup.clear();
                buttonGroup.add(quitButton);
                buttonGroup.add(replayButton);
                dataTag=null;
                pendingTitle=null;
                statusMessage = elapsedSeconds + " seconds,\nfor " + 2 * pairCount + " cards";
                if (newBest) {
                    statusMessage = "NEW BEST TIME!\n" + statusMessage;
                } else {
                    statusMessage = statusMessage + "\n(Best: " + bestTime + " s)";
                }
                hintText = null;

                repaint();
                DeviceControl.playSound("/children_cheering_short.mp3", "audio/mp3");
                TextPainter.sleep(DWELLTIME_ALL);
                // PHASE_NONE ends the RefreshThread loop and keeps paint on the results screen.
                endGame();
            }
        }
        else {
            Display.getDisplay(midlet).vibrate(200);
            TextPainter.sleep(1000);
        }
    }

    /**
     * Gets the file name of the card at the given index.
     * @param cardIndex index of the card
     * @return The file name for the card
     */
    public final String seqToUri(int cardIndex) {
        System.out.println("seqCodeToURI: "+cardIndex);
        // Builds a deck on demand if a card is resolved before startGame has built one.
        if (cardSequence == null) {
            cardSequence = new DeckBuilder(pairCount, countryTable, currentLevel());
        }
        String baseURI = cardSequence.cardAt(cardIndex);
        System.out.println("base="+baseURI);

        // Codes the table knows get ".swf". Others become "<description>-<base>.mp3", so
        // stripVariant later yields the description part and the dash makes the card variant 1.
        if(countryTable.containsCode(baseURI))
        {
            baseURI+=".swf";
        }
        else {
                String fullDescription=countryTable.lookup(baseURI);

                baseURI=fullDescription+"-"+baseURI+".mp3";
                }

        System.out.println("converted to: "+baseURI);
        return baseURI;
    }

    /** Gets the current level.
     * @return The current level, or -1 without a menu screen
     */
    private int currentLevel()
    {
        // -1 matches none of the mode constants, so no mode-specific branch is taken.
        if (menuScreen != null)
            return menuScreen.getMode();
        return -1;
    }

    /** Clears the first selected card. */
    private void clearFirstSelection()
    {
        firstTag = null;
        firstIndex = CARD_UNKNOWN;
    }

    /**
     * Removes the displayed card so that the player can select the next one.
     */
    private void clearDisplay()
    {
        dataTag = null;
        pendingTitle=null;
        hintText = null;
        // "Tap a card" is set only in PHASE_TAP; in other phases the current status message is
        // left as it is.
        if(phase==PHASE_TAP)
        {
            statusMessage = "Tap a card";
        }
        feedbackImage = null;        
        repaint(); // we show right away
        System.gc();

    }

    /**
     * Display the match feedback with a short delay.
     * This function must be called with lock on (synchronized on).
     * @param success Whether the match was successful
     */
    private void showMatchFeedback(boolean success)
    {
        statusMessage = null;
        // The start time is taken first so the time spent starting the sound counts against the
        // dwell: if it took 300 ms, only 450 ms more is slept.
        long startTime = System.currentTimeMillis();

        // Show the "correct" or "wrong" image
        if (success) {
            statusMessage="Correct Match!";
            // A show time of 0 leaves the image up; it is cleared after the dwell below.
            showFeedbackImage(correctImage, 0);
            DeviceControl.playSound("/highc.wav", "audio/wav");
        } else {
            statusMessage="Not a Match!";
            showFeedbackImage(wrongImage, 0);
            Display.getDisplay(midlet).vibrate(200);
            DeviceControl.playSound("/lowc.wav", "audio/wav");
        }

        // Keep the feedback for the rest of the dwell time
        long sleepInterval=DWELLTIME_ALL-(System.currentTimeMillis()-startTime);
        if((sleepInterval)>0){
            TextPainter.sleep(sleepInterval);
        }
        feedbackImage = null;
        repaint();
    }

    /**
     * Show the given feedback image for the given time period.
     * This function must be called with lock on (synchronized on).
     * If time is not positive, the image stays until it is cleared.
     *
     * @param image The image to show
     * @param showTime Show time
     */
    private void showFeedbackImage(Image image, long showTime) {
        feedbackImage = image;
        repaint();
        // A positive time blocks the caller for that long and then clears the image; otherwise the
        // caller must clear it.
        if (showTime > 0) {
            TextPainter.sleep(showTime);
            feedbackImage = null;
            repaint();
        }
    }

    /**
     * Sets the displayed card, hint and message.
     *
     * @param tag Tag to set to
     * @param title String for title (unused)
     * @param prompt Prompt to display
     * @param message The message to display
     */
    private void setPrompt(String tag, String title, String prompt, String message)
    {
        // All display fields are replaced together, and any feedback image is dropped so an old
        // check or cross does not stay over the new card.
        dataTag=tag;
        pendingTitle=null;
        hintText=prompt;
        statusMessage=message;
        feedbackImage=null;
        System.gc();
        repaint();
        System.gc();
    }

    /**
     * Tells the system that this Displayable has been hidden.
     */
    protected final void hideNotify() {
        if (tracker != null) {
            // Tracking is paused while the canvas is hidden and resumed by showNotify.
            tracker.pause();
        }
    }

    /**
     * Tells the system that this Displayable has been made visible.
     */
    protected final void showNotify() {
        if (tracker != null) {
            tracker.resume();
        }
    }

    /**
     * Start the game.
     */
    public final void startGame() {
        // new mode settings
        pairCount = menuScreen.getPairCount();
        // Settings are read again for each game so menu changes take effect.
        gridMode = menuScreen.isRemoveMatches();
        inputMode = menuScreen.getInputMode();
        // Removing before the conditional add keeps Select present only in keypad mode and never
        // added twice across games.
        removeCommand( selectCommand );

        if (inputMode == INPUT_KEYPAD) {
            addCommand( selectCommand );
        }

        // isOpen(0) turns on description hints in onCardTagged.
        hintsEnabled = menuScreen.isOpen(0);

        // A new deck for the current pair count and level, so a replay gets a fresh card sequence.
        cardSequence = new DeckBuilder(pairCount, countryTable, currentLevel());
        // Stored per pairCount and level through bestTimeKey, so each setting keeps its own
        // record.
        bestTime = bestTimeStore.getBestTime(bestTimeKey());
        buttonGroup.clear();
        buttonGroup.add(optionsButton);
        buttonGroup.add(helpButton);
        // start device tracking
        tracker.reset();
        tapMapper.clear();
        // reset for game
        matches  = new UniqueStringSet();
        matchCount = 0;

        phase = PHASE_TAP;
        clearDisplay();  // clear the game text
        // The session must start before any tap is logged, because elapsed() times, the game time
        // and log intervals are measured from it; the header row fixes the column order of every
        // logged row.
        eventLogger = StatsLogger.getInstance();
        eventLogger.setGameUid(menuScreen.getSubtitle());
        eventLogger.setPlayerId(menuScreen.getUserId());
        eventLogger.startSession();
		eventLogger.logEvent("tapTime,timeSinceLast,eventType,userID,cardNum,tagFile,letter,tagType,state,isAnswer," +
                             "correct,matchTime,invalidTap,numMatches,gameLength,numTaps,gameType," +
                             "numKeyPress,keysSinceLast,numTouch,touchesSinceLast,inputMode,swidth,sheight,removeMatches");
        // Counters and time marks return to zero so the first tap and key of the game log zero
        // intervals.
        tapCount = 0;
        inputCount = 0;
        eventCount = 0;
        firstTapTime = 0;
        lastTapMillis = 0;
        lastKeyMillis = 0;
        inputMarkAtLastTap = 0;
        touchMarkAtLastTap = 0;
        cursorCol = 0;
        cursorRow = 0;
        currentCard = CARD_UNKNOWN;

        DeviceControl.preloadSound("/shortc.wav", "audio/wav");
        DeviceControl.preloadSound("/highc.wav", "audio/wav");
        DeviceControl.preloadSound("/cgc.wav", "audio/wav");

        // stop any previous refresh thread
        if (refresher != null) {
            refresher.requestStop();
            refresher = null;
        }
        // start new refresh thread
        refresher = new RefreshThread(this);
        refresher.start();
    }

    /**
     * End the game.
     */
    public final void endGame() {
        // The refresh loop ends on this phase, and paint shows only the results screen.
        phase = PHASE_NONE;  // ends the refresh thread

        if (eventLogger != null) {
            eventLogger.endSession();
        }
    }

    /**
     * Log a card tap event.
     */
    private void logCardTap(long tapTime, long msDiff,
            String tagFile, String letter, int tagType,
            int state, boolean isAnswer, boolean correct,
            long matchTime, boolean invalidTap,
            int keysSinceLast, int touchesSinceLast) {
        // Incremented before logging, so the first tap of a game is logged with numTaps 1.
        tapCount++;

        eventLogger.logMessage(tapTime+","+msDiff+",CardTap"+","+menuScreen.getUserId()+","+
                               currentCard+","+        
                               tagFile+","+        
                               letter+","+        
                               tagType+","+        
                               state+","+        
                               LogFormat.flag(isAnswer)+","+        
                               LogFormat.flag(correct)+","+        
                               matchTime+","+        
                               LogFormat.flag(invalidTap)+","+        
                               matchCount+","+        
                               menuScreen.getPairCount()+","+        
                               tapCount+","+        
                               menuScreen.getMode()+","+    
                               inputCount+","+        
                               keysSinceLast+
                               ",0"+","+
                               touchesSinceLast+","+
                               inputMode+","+        
                               canvasWidth+","+
                               canvasHeight+","+
                               LogFormat.flag(gridMode));
    }

    /**
     * Called when a command is triggered by the user
     * @param c The command that triggered this action
     * @param d The displayable
     */
    public final void commandAction( Command c, Displayable d ) {
        // Exit, the shared Yes command and the alert's No are told apart by identity, since the
        // same command objects are attached to the canvas, stopAlert and the buttons.
        if( c==exitCommand ){
            midlet.destroyApp(true);
        } else if ( c==yesCommand ){
            // End the game and go back to the menu screen.
            endGame();
            Display.getDisplay(midlet).setCurrent(menuScreen);
        } else if( c==aboutCommand ) {
            midlet.showAboutForm(this);
        } else if ( c==helpCommand ){
            midlet.showHelpScreen(this);
        } else if ( c==selectCommand ){
            selectCurrent();
        } else if ( c==noCommand ){
            // resume the game
            Display.getDisplay(midlet).setCurrent(this);
        } else if ( c==optionsCommand ){
            // ask whether to stop playing
            Display.getDisplay(midlet).setCurrent(stopAlert);
        }

    }

    /** Called by the tag tracker when a tag has been read. */
    public final void onTrackerReady() {
        Coded code = tracker.poll(2, -1);
        // Tracker codes open cards only in input mode 0; the index comes from
        // tapMapper.registerItem.
        if ( inputMode == 0 && code != null ){
            openCard(tapMapper.registerItem(code));
        }
    }

    /** Opens a card in a separate thread. */
    private void openCard(int cardIndex) {
        // A separate thread lets the key or tracker callback return at once while onCardTagged
        // blocks on its sleeps.
        CardOpenThread opener = new CardOpenThread(this, cardIndex);
        opener.start();
    }

    /**
     * Called when the pointer (e.g. finger or stylus) has been released.
     *
     * @param x X position
     * @param y Y position
     */
    protected final void pointerReleased(int x, int y){
            // The button group gets the tap first; the Canvas default runs only if no button
            // handled it.
            if(!buttonGroup.handleTap(x,y,this,this)) {
                super.pointerReleased(x,y);
            }
    }

    /**
     * Integer.MAX_VALUE marks "no best time"; any real time in seconds is smaller.
     */
    public static int unsetBestTime() {
        return Integer.MAX_VALUE;
    }

    /** Constructs the bestTime key */
    private String bestTimeKey() {
        // For 6 pairs at level 2 the key is "n=6,g=2".
        return new StringBuffer().append("n=").append(pairCount).append(",g=").append(currentLevel()).toString();
    }

    /**
     * Static accessors through which CardOpenThread and RefreshThread read and set the game's
     * private state.
     */
    static int getPhase(CardGameCanvas game) {
        return game.phase;
    }

    static int getPairCount(CardGameCanvas game) {
        return game.pairCount;
    }

    static MainMIDlet getMidlet(CardGameCanvas game) {
        return game.midlet;
    }

    static void setCurrentCard(CardGameCanvas game, int cardIndex) {
        game.currentCard = cardIndex;
    }
}
