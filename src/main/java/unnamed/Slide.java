/*
 * One slide of a slide show: a full-screen image. The slide show uses only the image; the other
 * arguments, null in the help slides, and the duration are taken and not kept.
 */
package unnamed;

public final class Slide {
    public static final int DEFAULT_DURATION = 1000;

    private final String imagePath;

    public Slide(String title, String text, String imagePath, String soundPath, String caption, int duration) {
        this.imagePath = imagePath;
    }

    public final String getImagePath() {
        return imagePath;
    }
}
