/*
 * A screen that shows itself, such as the help slide show, which the loading splash asks to show.
 */
package unnamed;

public interface Returnable {
    /** For a screen's command fields: no soft command. */
    int NONE = 0;

    void show();
}
