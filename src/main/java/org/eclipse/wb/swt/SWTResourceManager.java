/*
 * Caches SWT colours, fonts and images in static maps keyed by RGB, by "name|size|style" and by
 * file path, so repeated requests return the same object. Each is created on the current display
 * the first time it is asked for and is never disposed here, so callers must not dispose what they
 * get. Calls must come from the display thread, because Display.getCurrent is null on any other.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out the colours, fonts and images of the screens, creating each once and keeping it for
 * the life of the display.
 */
public class SWTResourceManager {
	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<String, Image> images = new HashMap<String, Image>();

	public static Color getColor(int r, int g, int b) {
		return colors.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getCurrent(), rgb));
	}

	public static Font getFont(String name, int size, int style) {
		return fonts.computeIfAbsent(name + '|' + size + '|' + style,
				k -> new Font(Display.getCurrent(), new FontData(name, size, style)));
	}

	/**
	 * Loads an image file, relative to the working directory; null when it cannot be read.
	 */
	public static Image getImage(String path) {
		Image image = images.get(path);
		if (image == null) {
			try {
				image = new Image(Display.getCurrent(), path);
				images.put(path, image);
			} catch (SWTException e) {
				// A failed load is not cached, so the next call tries the file again and returns
				// null again if it still fails.
				System.err.println("Cannot load image " + path);
			}
		}
		return image;
	}
}
