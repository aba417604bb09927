/*
 * Draws the game-setup menu and turns button taps into actions: a card count that the minus and
 * plus buttons step by two, two mode buttons that start play, and exit, help and about buttons.
 * The constructor builds one Command per button and registers each MenuButton in a ButtonList.
 * pointerPressed hands taps to that list, and commandAction dispatches the Commands the buttons
 * hold by comparing references and calls into the MainMIDlet. cardCount and mode are the state
 * other screens read back through the getters. The background is fetched from the splash screen's
 * buffer each time the canvas is shown.
 */
package gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ButtonList;
import unnamed.DeviceControl;
import unnamed.MenuButton;
import unnamed.TextPainter;

/**
    The menu canvas consist of the menu components as defined in ButtonList
*/
public final class MenuCanvas extends Canvas implements CommandListener {
    private MainMIDlet midlet;
    private Command aboutCommand;
    private Command helpCommand;
    private Command exitCommand;
    private Command moreCommand;
    private Image backImage;
    
    private Command fewerCommand;
    
    private MenuButton exitMenuButton;
    private MenuButton helpMenuButton;
    private MenuButton aboutMenuButton;
    
    private MenuButton fewerMenuButton;
    private MenuButton moreMenuButton;
    
    private int cardCount;
    
    private ButtonList buttonList;
    
    /**
     * Two-slot flags read and written through isMatched/markMatched and isOpen/setOpen; indices
     * other than 0 and 1 throw ArrayIndexOutOfBoundsException. The constructor starts slot 0 false
     * and slot 1 true.
     */
    private boolean [] gameMatched = new boolean[2];
    private boolean [] gameSelection = new boolean[2];

    /**
     * Mode number for each mode button, indexed like flagCommands: pressing button i sets mode to
     * modeValues[i], so button 0 gives 1 and button 1 gives 2. Its length sets how many mode
     * buttons the constructor builds.
     */
    private static int [] modeValues = {1, 2};
    private Command[] flagCommands = new Command[modeValues.length];
    private String[] flagImageNames = {"/Btn_FlagtoFlag.png",
                              "/Btn_FlagtoCountry.png",
                              "/Btn_hard-01.png"
    };
    private boolean initialized = false;
    
    
    
    /**
     * Runs every time the canvas becomes visible, so the background is refetched on each showing
     * rather than cached once; paint falls back to a black fill when it is null.
     */
    protected void showNotify(){
        backImage = midlet.getSplashScreen().getBuffer();
    }
    
    public MenuCanvas(MainMIDlet midlet) { 
        setFullScreenMode(true);
        this.midlet = midlet;
        buttonList = new ButtonList();
     
        exitCommand = new Command("Exit", Command.SCREEN, 2);
        // Button positions are fixed pixel coordinates, not derived from getWidth() or
        // getHeight(): exit and help are left-anchored on the row at y 586, and about is
        // right-anchored at x 340 on the same row.
        exitMenuButton = new MenuButton(exitCommand, "/Stop-01.png", 20, 586, Graphics.LEFT | Graphics.VCENTER);
        buttonList.add(exitMenuButton);
        
        helpCommand = new Command("Help", Command.SCREEN, 0);
        helpMenuButton = new MenuButton (helpCommand, "/Main_Btn_Help.png", 96, 586, Graphics.LEFT | Graphics.VCENTER);
        buttonList.add(helpMenuButton);
             
        aboutCommand = new Command("About", Command.SCREEN, 1);
        aboutMenuButton = new MenuButton (aboutCommand, "/Btn_info.png", 340, 586, Graphics.RIGHT | Graphics.VCENTER);
        buttonList.add(aboutMenuButton);
        
        fewerCommand = new Command("Fewer Cards", Command.SCREEN, 0);
        // Minus at x 80 and plus at x 280 flank the count, which paint centres at getWidth()/2 on
        // the same row at y 135.
        fewerMenuButton = new MenuButton (fewerCommand, "/Btn_minus.png", 80, 135, Graphics.HCENTER | Graphics.VCENTER);
        buttonList.add(fewerMenuButton);
             
        moreCommand = new Command("More Cards", Command.SCREEN, 0);
        moreMenuButton = new MenuButton (moreCommand, "/Btn_plus.png", 280, 135, Graphics.HCENTER | Graphics.VCENTER);
        buttonList.add(moreMenuButton);
        
       
        // Each mode button gets its own Command labelled with its index, so commandAction can tell
        // them apart; rows are 120 pixels apart, putting the buttons at y 272 and 392.
        for (int i = 0; i < flagCommands.length; i++) {
            flagCommands[i] = new Command(Integer.toString(i), Command.SCREEN, 0);
            flagButtons[i] = new MenuButton (flagCommands[i], flagImageNames[i],180, 272+i*120, Graphics.HCENTER | Graphics.TOP);
            buttonList.add(flagButtons[i]);
        }
            
        gameSelection[0] = false;
        gameSelection[1] = true;
        
        gameMatched[0] = false;
        gameMatched[1] = true;
        this.setCommandListener(this);
    }
    
    /**returns the mode of the game */
    public final int getMode() {
        // Holds 0 until a mode button is pressed, then 1 or 2 from modeValues.
        return mode;
    }       
    public final void resetMode(int mode)  {
        this.mode = 0;
    }
    /**returns the round number of the game */
    public final int getRound() {
        return 0;
    }
    /**returns the status of the game, true if the game is over*/
    public final boolean isFinished() {
        return false;
    }
    public final void setPaused(boolean pause) {}
    public final boolean isMatched(int i) {
        return gameMatched[i];
    }
    public final void markMatched(int i, boolean val) {
        gameMatched[i] = val;
    }
    public final boolean isOpen(int i) {
        return gameSelection[i];
    }
    public final void setOpen(int i, boolean val) {
        gameSelection[i] = val;    
    } 
    
    public final String getTitle(){
        return null;
    }
   
    public final String getSubtitle(){
        return null;
    }
    public final int getPairCount() {
        // Returns the stored count halved with integer division; with 12 stored, callers get 6.
        return cardCount / 2;
    }
    /** Matched cards are drawn small in the keypad grid: the matched flag of slot 0. */
    public final boolean isRemoveMatches() {
        return isMatched(0);
    }
    /** 1 (keypad cursor) when the descriptor's Input-Mode is "keypad", else 0 (tag reads). */
    public final int getInputMode() {
        return "keypad".equalsIgnoreCase(midlet.getAppProperty("Input-Mode")) ? 1 : 0;
    }
    /** The player id from the descriptor's User-Id, or null without one. */
    public final String getUserId() {
        return midlet.getAppProperty("User-Id");
    }
    public final void resetCount(int count) {
        // Always sets the count to 12, the value the menu then shows and steps from.
        cardCount = 12;
    }
    
    /**
     * Layers back to front: background, the two heading images, the number's backdrop, the
     * buttons, then the count in white, so the text ends up over its backdrop.
     */
    public final void paint(Graphics g) {
        if (backImage != null) {
            g.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        else {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
            
        DeviceControl.drawImage(g, "/Btn_numberofcards.png", 180, 36, Graphics.HCENTER | Graphics.TOP);
        DeviceControl.drawImage(g, "/Btn_WhattoMatch.png", 180, 206, Graphics.HCENTER | Graphics.TOP);
           //button BG
        DeviceControl.drawImage(g, "/BG_forNumber.png", 180, 135, Graphics.HCENTER | Graphics.VCENTER);
        buttonList.paint(g);        
        //draw the number of cards
        g.setColor(0xffffff);
        TextPainter.drawText(g, Integer.toString(cardCount), getWidth()/2, 135,
            60, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public void commandAction(Command cmd, Displayable displayable) {
        System.out.println("in commandAction, cmd=" + cmd);

        // Commands are matched by reference, so only the instances created in the constructor
        // trigger these branches.
        if (cmd == exitCommand) {
            midlet.destroyApp(true);
        } else if (cmd == aboutCommand) {
            midlet.showAboutForm(MenuCanvas.this);
        } else if (cmd == helpCommand) {
           midlet.showHelpScreen(MenuCanvas.this);
        } else if (cmd == fewerCommand ) {
            // Stepping by two with this guard keeps the count from going below 2: from 4 it drops
            // to 2, and at 2 it stays.
            if(cardCount > 2) {
                cardCount -= 2;
            }
            repaint();
        } else if (cmd == moreCommand ) {
            // No upper bound is applied to the count here.
            cardCount += 2;
            repaint();
        } else {
            // Scans every mode Command; a match stores that button's mode value and then opens the
            // play screen, which can read it back through getMode.
            for(int i = 0; i<flagCommands.length;i++){
                if (cmd == flagCommands[i]) {
                    mode = modeValues[i];                    
                    if (mode == 3) {
                        gameMatched[0] = true;
                        gameMatched[1] = true;
                    }
                    midlet.showPlayScreen();
                }
            }
        }
    }
    
    protected void pointerPressed(int x, int y) {
        // Touches go to the button list with this canvas supplied for both trailing arguments;
        // menu actions then arrive in commandAction.
        buttonList.handleTap(x, y, this, this);
    }
    
    /**
     * Declared after the constructor but still allocated before its body runs, since Java runs
     * every field initializer first; the constructor loop then fills it.
     */
    private MenuButton[] flagButtons = new MenuButton[modeValues.length];
    private int mode;
}
