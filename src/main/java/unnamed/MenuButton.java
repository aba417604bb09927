/*
 * An image button at a fixed point, placed by a Graphics anchor. Its tap area is its image's box;
 * a tap on it stands for its Command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuButton {
    private final Command command;
    private final String imagePath;
    private final int x;
    private final int y;
    private final int anchor;

    public MenuButton(Command command, String imagePath, int x, int y, int anchor) {
        this.command = command;
        this.imagePath = imagePath;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }

    public final Command getCommand() {
        return command;
    }

    public final void paint(Graphics g) {
        DeviceControl.drawImage(g, imagePath, x, y, anchor);
    }

    /** Whether the point lies in the image's box. */
    public final boolean contains(int px, int py) {
        Image image = DeviceControl.loadImage(imagePath);
        if (image == null) {
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            left -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left -= width;
        }
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top -= height;
        }
        return px >= left && px < left + width && py >= top && py < top + height;
    }
}
