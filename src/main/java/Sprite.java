import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One picture from /res/, drawn whole or by a region of it.
 */
public final class Sprite {

	public final Image image;
	public final int width;
	public final int height;

	public Sprite(Image image) {
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	/** The region (sx, sy, w, h), turned by transform, with its top left at (x, y). */
	public void drawRegion(Graphics g, int x, int y, int sx, int sy, int w, int h, int transform) {
		g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Gives back the clip of the whole area, e.g. after a list drawn inside its box. */
	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/** The screens' dark blue background over the area; the drawing colour is kept. */
	public static void drawBackground(Graphics g, int x, int y, int w, int h) {
		int color = g.getColor();
		g.setColor(0x102040);
		g.fillRect(x, y, w, h);
		g.setColor(color);
	}
}
