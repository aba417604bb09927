/*
 * Static helpers for waiting and for drawing text blocks. drawText breaks the text at '\n' and
 * wraps words to lines no wider than the given width in the Graphics' current font, then places
 * the block at (x, y) by the anchor: HCENTER, LEFT or RIGHT for each line and VCENTER, TOP or
 * BOTTOM for the block. MIDP's drawString refuses VCENTER, so the lines are placed here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPainter {
    private static final int HORIZONTAL = Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT;

    private TextPainter() {}

    /** Sleeps for the given milliseconds; an interrupt ends the sleep at once. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // woken early on purpose
        }
    }

    /** The part of a path after its last '/'. */
    public static String stripPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The lines of the text: broken at '\n', and words wrapped so that no line is wider than width
     * in the font. A word wider than width stands alone on its line.
     */
    public static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            StringBuffer line = new StringBuffer();
            int wordStart = start;
            while (wordStart < end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                if (line.length() > 0
                        && font.stringWidth(line.toString() + " " + word) > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                wordStart = wordEnd + 1;
            }
            lines.addElement(line.toString());
            start = end + 1;
        }
        return lines;
    }

    public static void drawText(Graphics g, String text, int x, int y, int width, int anchor) {
        Font font = g.getFont();
        Vector lines = wrap(text, font, width);
        int lineHeight = font.getHeight();
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top = y - lines.size() * lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - lines.size() * lineHeight;
        }
        int horizontal = anchor & HORIZONTAL;
        if (horizontal == 0) {
            horizontal = Graphics.LEFT;
        }
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, top + i * lineHeight, horizontal | Graphics.TOP);
        }
    }

    /** The text in color over its shadow, one pixel down and right. */
    public static void drawShadowText(Graphics g, String text, int x, int y, int width, int anchor,
            int color, int shadowColor) {
        g.setColor(shadowColor);
        drawText(g, text, x + 1, y + 1, width, anchor);
        g.setColor(color);
        drawText(g, text, x, y, width, anchor);
    }

    /** The text in color, outlined one pixel round in outlineColor, over a shadow two pixels down and right. */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int width, int anchor,
            int color, int outlineColor, int shadowColor) {
        g.setColor(shadowColor);
        drawText(g, text, x + 2, y + 2, width, anchor);
        g.setColor(outlineColor);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                drawText(g, text, x + dx, y + dy, width, anchor);
            }
        }
        g.setColor(color);
        drawText(g, text, x, y, width, anchor);
    }
}
