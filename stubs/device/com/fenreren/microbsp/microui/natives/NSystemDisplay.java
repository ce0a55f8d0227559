/*
 * Device stand-in for the board's display natives. The 320x240 24-bit colour panel (with its
 * backlight and contrast), the offscreens, images, fonts and flying images are simulated with
 * Java2D on BufferedImage: this is not the real device. Compiled as a test source root, this class
 * shadows the native declaration of the same name at test and run time.
 *
 * Every flushScreen of the panel writes it, with the visible flying images on top, to the PNG file
 * named by the system property "microui.display.png" (default target/display.png).
 *
 * Ids: the main panel context is 0; offscreens and images get the next ids (never reused).
 * Fonts are read from classpath resources in the stand-in's own text format (properties: size,
 * style, filters, identifiers, descriptor) and drawn with Java2D's monospaced font.
 */
package com.fenreren.microbsp.microui.natives;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

public class NSystemDisplay {

	/** System property naming the PNG file written at every flush of the panel. */
	public static final String PNG_PROPERTY = "microui.display.png";
	/** Default PNG file. */
	public static final String PNG_DEFAULT = "target/display.png";

	private static final int PANEL_WIDTH = 320;
	private static final int PANEL_HEIGHT = 240;
	/** The board has one panel, platform id 0, main context id 0. */
	private static final int NB_PANELS = 1;

	// error codes of the image loaders
	private static final int INVALID_TYPE = -1;
	private static final int OUT_OF_MEMORY = -2;
	private static final int INVALID_FILE = -3;
	private static final int INVALID_PATH = -4;
	private static final int TOO_MANY_IMAGES = -5;

	/** Most offscreens and images alive at once. */
	private static final int MAX_SURFACES = 1000;
	/** Largest surface, in pixels. */
	private static final long MAX_PIXELS = 4096L * 4096L;

	/** Image types the stand-in decodes (BMP, GIF, GIF87, JPEG, JPG, PNG, TIF, TIFF, WBMP). */
	private static final int[] DECODABLE_TYPES = { 8, 36, 37, 56, 57, 100, 126, 127, 139 };

	// drawing modes
	private static final int MODE_FILL = 1;
	private static final int MODE_DOTTED = 2;

	// surface kinds
	private static final int PANEL = 0;
	private static final int LINKED = 1; // shares the panel pixels
	private static final int EXPLICIT = 2; // own pixels, copied to the panel by flushScreen
	private static final int IMAGE = 3;

	private static final class Surface {
		final int kind;
		final int mainId;
		final BufferedImage img;
		int color = 0xFFFFFFFF;
		int filterRgb = 0xFFFFFF;
		int filterOp = 0;
		int clipX, clipY, clipW, clipH;
		boolean ellipsis;

		Surface(int kind, int mainId, BufferedImage img) {
			this.kind = kind;
			this.mainId = mainId;
			this.img = img;
			this.clipW = img.getWidth();
			this.clipH = img.getHeight();
		}
	}

	private static final class DeviceFont {
		String path;
		int size;
		boolean bold, italic, underlined, plain;
		int filters;
		int[] identifiers = new int[0];
		byte[] descriptor = new byte[0];
		final Font[] awt = new Font[8]; // by style bits: 1 bold, 2 italic, 4 underlined
		final FontMetrics[] metrics = new FontMetrics[8];
		int height, baseline;
	}

	private static final class Flying {
		int skinId, backId, mainId, x, y;
		boolean shown;
	}

	private static final Map<Integer, Surface> SURFACES = new HashMap<Integer, Surface>();
	private static final List<DeviceFont> FONTS = new ArrayList<DeviceFont>();
	private static final Map<Integer, Flying> FLYING = new LinkedHashMap<Integer, Flying>();
	private static final Graphics2D SCRATCH = hints(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics());
	private static int mainCount;
	private static int nextId = NB_PANELS;
	private static int contrast = 50;
	private static int backlight = 100;
	private static boolean backlightOn = true;

	static {
		ImageIO.setUseCache(false);
	}

	// ------------------------------------------------------------------------------------------
	// panel and surfaces
	// ------------------------------------------------------------------------------------------

	public static synchronized int initAndGetNextGraphicsContextId(int displayId) {
		if (displayId < 0 || displayId >= NB_PANELS || mainCount > displayId) {
			return -1;
		}
		BufferedImage panel = new BufferedImage(PANEL_WIDTH, PANEL_HEIGHT, BufferedImage.TYPE_INT_RGB);
		SURFACES.put(displayId, new Surface(PANEL, displayId, panel));
		mainCount = displayId + 1;
		return displayId;
	}

	public static synchronized int getHeight(int drawingId) {
		Surface s = SURFACES.get(drawingId);
		return s == null ? 0 : s.img.getHeight();
	}

	public static synchronized int getWidth(int drawingId) {
		Surface s = SURFACES.get(drawingId);
		return s == null ? 0 : s.img.getWidth();
	}

	public static int getNbBitsPerPixel(int graphicsId) {
		return 24;
	}

	public static boolean isColor(int graphicsId) {
		return true;
	}

	public static int getNumberOfColors(int drawingId) {
		return 1 << 24;
	}

	public static int getNumberOfAlphaLevels(int drawingId) {
		return 256;
	}

	public static boolean isDoubleBuffered(int drawingId) {
		return true; // the panel is shown at flushScreen only
	}

	public static boolean hasBacklight(int drawingId) {
		return true;
	}

	public static synchronized void setContrast(int drawingId, int level) {
		contrast = level;
	}

	public static synchronized int getContrast(int drawingId) {
		return contrast;
	}

	public static synchronized void setBacklight(int drawingId, int level) {
		backlight = level;
	}

	public static synchronized int getBacklight(int drawingId) {
		return backlightOn ? backlight : 0;
	}

	public static synchronized void backlightOn(int drawingId, boolean on) {
		backlightOn = on;
	}

	/**
	 * A display-sized context linked to the panel. With explicit flush it has its own pixels,
	 * copied to the panel by flushScreen; otherwise it draws on the panel pixels.
	 */
	public static synchronized int linkOffscreen(int drawingId, boolean explicitFlush) {
		Surface main = SURFACES.get(drawingId);
		if (main == null || main.kind != PANEL) {
			return -1;
		}
		if (liveSurfaces() >= MAX_SURFACES) {
			return TOO_MANY_IMAGES;
		}
		Surface s;
		if (explicitFlush) {
			BufferedImage img = new BufferedImage(main.img.getWidth(), main.img.getHeight(), BufferedImage.TYPE_INT_RGB);
			img.setData(main.img.getRaster());
			s = new Surface(EXPLICIT, drawingId, img);
		} else {
			s = new Surface(LINKED, drawingId, main.img);
		}
		return register(s);
	}

	/** An image surface of the given size; transparent ones start fully transparent. */
	public static synchronized int openOffScreen(int displayId, int width, int height, boolean transparent) {
		if (width <= 0 || height <= 0) {
			return -1;
		}
		if ((long) width * height > MAX_PIXELS) {
			return OUT_OF_MEMORY;
		}
		if (liveSurfaces() >= MAX_SURFACES) {
			return TOO_MANY_IMAGES;
		}
		Surface main = SURFACES.get(displayId);
		int mainId = main == null ? 0 : main.mainId;
		BufferedImage img;
		try {
			img = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		} catch (OutOfMemoryError e) {
			return OUT_OF_MEMORY;
		}
		return register(new Surface(IMAGE, mainId, img));
	}

	public static synchronized void closeOffScreen(int contextId) {
		Surface s = SURFACES.get(contextId);
		if (s != null && s.kind != PANEL) {
			SURFACES.remove(contextId);
			FLYING.remove(contextId);
		}
	}

	/** Shows the panel (writes the PNG); an explicit-flush context is first copied to the panel. */
	public static synchronized void flushScreen(int contextId) {
		Surface s = SURFACES.get(contextId);
		if (s == null || s.kind == IMAGE) {
			return;
		}
		Surface panel = SURFACES.get(s.mainId);
		if (s.kind == EXPLICIT) {
			panel.img.setData(s.img.getRaster());
		}
		writePng(panel);
	}

	// ------------------------------------------------------------------------------------------
	// state per context
	// ------------------------------------------------------------------------------------------

	public static synchronized void setClipRect(int contextId, int x, int y, int w, int h) {
		Surface s = SURFACES.get(contextId);
		if (s != null) {
			s.clipX = x;
			s.clipY = y;
			s.clipW = Math.max(0, w);
			s.clipH = Math.max(0, h);
		}
	}

	/**
	 * Colour (ARGB, taken as given: -1 is opaque white), filter colour (-1 keeps it) and filter
	 * operation (-1 keeps it; 0 none, 1 PLUS, 2 MINUS, 3 OR, 4 AND, 5 XOR, | 0x10 invert colour,
	 * | 0x20 invert result).
	 */
	public static synchronized void setAvailableColor(int drawingId, int argb, int filterRgb, int filterOp) {
		Surface s = SURFACES.get(drawingId);
		if (s == null) {
			return;
		}
		s.color = argb;
		if (filterRgb != -1) {
			s.filterRgb = filterRgb & 0xFFFFFF;
		}
		if (filterOp != -1) {
			s.filterOp = filterOp;
		}
	}

	/** The 24-bit panel shows every RGB colour as is. */
	public static int getDisplayColor(int contextId, int argbColor) {
		return argbColor & 0xFFFFFF;
	}

	public static synchronized void setEllipsis(int drawingId, boolean state) {
		Surface s = SURFACES.get(drawingId);
		if (s != null) {
			s.ellipsis = state;
		}
	}

	// ------------------------------------------------------------------------------------------
	// drawing in the current colour and clip
	// ------------------------------------------------------------------------------------------

	public static synchronized void drawPixel(int contextId, int x, int y, boolean flush) {
		Surface s = SURFACES.get(contextId);
		if (s != null) {
			put(s, x, y, drawColor(s), true);
		}
	}

	public static synchronized int readPixel(int contextId, int x, int y) {
		Surface s = SURFACES.get(contextId);
		if (s == null || x < 0 || y < 0 || x >= s.img.getWidth() || y >= s.img.getHeight()) {
			return 0;
		}
		return s.img.getRGB(x, y);
	}

	/** Horizontal line from x1 to x2 inclusive. */
	public static synchronized void drawHLine(int contextId, int x1, int x2, int y, int mode, boolean flush) {
		line(contextId, x1, y, x2, y, mode);
	}

	/** Vertical line from y1 to y2 inclusive. */
	public static synchronized void drawVLine(int contextId, int x, int y1, int y2, int mode, boolean flush) {
		line(contextId, x, y1, x, y2, mode);
	}

	public static synchronized void drawLine(int contextId, int x1, int y1, int x2, int y2, int mode, boolean flush) {
		line(contextId, x1, y1, x2, y2, mode);
	}

	public static synchronized void drawRect(int contextId, int x, int y, int width, int height, int mode, boolean flush) {
		Graphics2D g = graphics(contextId, mode);
		if (g != null) {
			if (fill(mode)) {
				g.fillRect(x, y, width, height);
			} else {
				g.drawRect(x, y, width, height);
			}
			g.dispose();
		}
	}

	/** Arc in the box (x, y, width, height), degrees counter-clockwise from 3 o'clock; fill gives a pie. */
	public static synchronized void drawArc(int contextId, int x, int y, int width, int height,
			int startAngle, int arcAngle, int mode, boolean flush) {
		Graphics2D g = graphics(contextId, mode);
		if (g != null) {
			if (fill(mode)) {
				g.fillArc(x, y, width, height, startAngle, arcAngle);
			} else {
				g.drawArc(x, y, width, height, startAngle, arcAngle);
			}
			g.dispose();
		}
	}

	public static synchronized void drawEllipse(int contextId, int x, int y, int width, int height, int mode, boolean flush) {
		Graphics2D g = graphics(contextId, mode);
		if (g != null) {
			if (fill(mode)) {
				g.fillOval(x, y, width, height);
			} else {
				g.drawOval(x, y, width, height);
			}
			g.dispose();
		}
	}

	/** Circle in the square box of top-left (x, y) and side diameter. */
	public static synchronized void drawCircle(int contextId, int x, int y, int diameter, int mode, boolean flush) {
		drawEllipse(contextId, x, y, diameter, diameter, mode, flush);
	}

	public static synchronized void drawRoundRect(int contextId, int x, int y, int width, int height,
			int arcWidth, int arcHeight, int mode, boolean flush) {
		Graphics2D g = graphics(contextId, mode);
		if (g != null) {
			if (fill(mode)) {
				g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
			} else {
				g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
			}
			g.dispose();
		}
	}

	/** Closed polygon of the first nInts values of points, as x,y pairs. */
	public static synchronized void drawPolygon(int contextId, int[] points, int nInts, int mode, boolean flush) {
		int n = Math.min(nInts, points.length) / 2;
		int[] xs = new int[n];
		int[] ys = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = points[2 * i];
			ys[i] = points[2 * i + 1];
		}
		Graphics2D g = graphics(contextId, mode);
		if (g != null) {
			if (fill(mode)) {
				g.fillPolygon(xs, ys, n);
			} else {
				g.drawPolygon(xs, ys, n);
			}
			g.dispose();
		}
	}

	/**
	 * Draws chars with the font of fontAttributes (id in the top byte, dynamic style in bits 0-2),
	 * (x, yTop) being the top-left corner of the text. With ellipsis on, text running past the
	 * clip ends with "...".
	 */
	public static synchronized void drawChars(int contextId, int fontAttributes, int x, int yTop,
			char[] data, int offset, int length, int totalWidth, boolean flush) {
		Surface s = SURFACES.get(contextId);
		DeviceFont font = font(fontAttributes >>> 24);
		if (s == null || font == null || length <= 0) {
			return;
		}
		int style = style(font, fontAttributes);
		FontMetrics fm = font.metrics[style];
		String text = new String(data, offset, length);
		int right = s.clipX + s.clipW;
		if (s.ellipsis && x + fm.stringWidth(text) > right) {
			int n = text.length();
			while (n > 0 && x + fm.stringWidth(text.substring(0, n) + "...") > right) {
				n--;
			}
			text = text.substring(0, n) + "...";
		}
		Graphics2D g = graphics(contextId, 0);
		g.setFont(font.awt[style]);
		g.drawString(text, x, yTop + font.baseline);
		if ((style & 4) != 0) {
			int uy = yTop + font.baseline + 1;
			g.drawLine(x, uy, x + fm.stringWidth(text) - 1, uy);
		}
		g.dispose();
	}

	// ------------------------------------------------------------------------------------------
	// pixel blocks and images
	// ------------------------------------------------------------------------------------------

	/**
	 * Draws the region (xSrc, ySrc, width, height) of srcId, transformed, with its top-left at
	 * (xDest, yDest) of destId. copy true replaces the pixels, false blends them.
	 * Transforms: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90,
	 * 6 rot270, 7 mirror+rot90 (mirror is horizontal, rotations clockwise, mirror first).
	 */
	public static synchronized void drawRegion(int srcId, int xSrc, int ySrc, int width, int height,
			int transform, int destId, int xDest, int yDest, boolean copy, boolean flush) {
		Surface src = SURFACES.get(srcId);
		Surface dst = SURFACES.get(destId);
		if (src == null || dst == null || width <= 0 || height <= 0) {
			return;
		}
		int[] pixels = read(src, xSrc, ySrc, width, height);
		boolean mirror = transform == 1 || transform == 2 || transform == 4 || transform == 7;
		int rot; // quarter turns clockwise
		switch (transform) {
		case 5: case 7: rot = 1; break;
		case 1: case 3: rot = 2; break;
		case 4: case 6: rot = 3; break;
		default: rot = 0; break;
		}
		for (int b = 0; b < height; b++) {
			for (int a = 0; a < width; a++) {
				int u = mirror ? width - 1 - a : a;
				int v = b;
				int w = width;
				int h = height;
				for (int r = 0; r < rot; r++) {
					int t = u;
					u = h - 1 - v;
					v = t;
					t = w;
					w = h;
					h = t;
				}
				put(dst, xDest + u, yDest + v, pixels[b * width + a], !copy);
			}
		}
	}

	/** Copies (xSrc, ySrc, width, height) of srcId to (xDest, yDest) of destId; the ids may be equal. */
	public static synchronized void copyAreaNative(int destId, int xSrc, int ySrc, int width, int height,
			int srcId, int xDest, int yDest, boolean flush) {
		Surface src = SURFACES.get(srcId);
		Surface dst = SURFACES.get(destId);
		if (src == null || dst == null || width <= 0 || height <= 0) {
			return;
		}
		int[] pixels = read(src, xSrc, ySrc, width, height);
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				put(dst, xDest + i, yDest + j, pixels[j * width + i], false);
			}
		}
	}

	/**
	 * Draws image srcId with its four corners (top-left, top-right, bottom-right, bottom-left; x,y
	 * pairs, pixel positions) on destId, with a projective mapping.
	 */
	public static synchronized void drawDeformedImage(int srcId, int destId, int[] points, boolean flush) {
		Surface src = SURFACES.get(srcId);
		Surface dst = SURFACES.get(destId);
		if (src == null || dst == null || points.length < 8) {
			return;
		}
		double x0 = points[0], y0 = points[1], x1 = points[2], y1 = points[3];
		double x2 = points[4], y2 = points[5], x3 = points[6], y3 = points[7];
		// unit square -> quad (u along the top edge, v along the left edge)
		double sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3;
		double a, b, c = x0, d, e, f = y0, g, h;
		if (sx == 0 && sy == 0) {
			a = x1 - x0; b = x3 - x0; d = y1 - y0; e = y3 - y0; g = 0; h = 0;
		} else {
			double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2;
			double den = dx1 * dy2 - dx2 * dy1;
			if (den == 0) {
				return;
			}
			g = (sx * dy2 - dx2 * sy) / den;
			h = (dx1 * sy - sx * dy1) / den;
			a = x1 - x0 + g * x1; b = x3 - x0 + h * x3;
			d = y1 - y0 + g * y1; e = y3 - y0 + h * y3;
		}
		// inverse (adjugate) of [[a b c][d e f][g h 1]]
		double A = e - f * h, B = c * h - b, C = b * f - c * e;
		double D = f * g - d, E = a - c * g, F = c * d - a * f;
		double G = d * h - e * g, H = b * g - a * h, I = a * e - b * d;
		int minX = Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
		int maxX = Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
		int minY = Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
		int maxY = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
		int sw = src.img.getWidth();
		int sh = src.img.getHeight();
		double eps = 1e-9;
		for (int py = minY; py <= maxY; py++) {
			for (int px = minX; px <= maxX; px++) {
				if (!inClip(dst, px, py)) {
					continue;
				}
				double w = G * px + H * py + I;
				if (w == 0) {
					continue;
				}
				double u = (A * px + B * py + C) / w;
				double v = (D * px + E * py + F) / w;
				if (u < -eps || v < -eps || u > 1 + eps || v > 1 + eps) {
					continue;
				}
				int ix = (int) Math.round(Math.min(1, Math.max(0, u)) * (sw - 1));
				int iy = (int) Math.round(Math.min(1, Math.max(0, v)) * (sh - 1));
				put(dst, px, py, src.img.getRGB(ix, iy), true);
			}
		}
	}

	/** Blends the ARGB block (row j, column i at argb[offset + j * scanlength + i]) at (x, y). */
	public static synchronized void drawARGB(int contextId, int[] argb, int offset, int scanlength,
			int x, int y, int width, int height, boolean flush) {
		Surface s = SURFACES.get(contextId);
		if (s == null) {
			return;
		}
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int k = offset + j * scanlength + i;
				if (k >= 0 && k < argb.length) {
					put(s, x + i, y + j, argb[k], true);
				}
			}
		}
	}

	/** Reads a block as ARGB (opaque surfaces give alpha 0xFF; pixels outside the surface give 0). */
	public static synchronized void getARGB(int contextId, int[] argb, int offset, int scanlength,
			int x, int y, int width, int height) {
		Surface s = SURFACES.get(contextId);
		if (s == null) {
			return;
		}
		int[] pixels = read(s, x, y, width, height);
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int k = offset + j * scanlength + i;
				if (k >= 0 && k < argb.length) {
					argb[k] = pixels[j * width + i];
				}
			}
		}
	}

	/**
	 * Collision of the fore box (x1, y1, width1, height1; foreAnchor) with the back box (x2, y2,
	 * width2, height2; backAnchor). attr 0: box test; bit 24: some pixel non-transparent in both
	 * images; bit 25: some pixel with alpha above the threshold in bits 0-23 in both.
	 */
	public static synchronized boolean collidesWith(int foreId, int x1, int y1, int width1, int height1,
			int backId, int x2, int y2, int width2, int height2, int foreAnchor, int backAnchor, int attr) {
		int fx = anchorX(x1, width1, foreAnchor);
		int fy = anchorY(y1, height1, foreAnchor);
		int bx = anchorX(x2, width2, backAnchor);
		int by = anchorY(y2, height2, backAnchor);
		int left = Math.max(fx, bx);
		int top = Math.max(fy, by);
		int right = Math.min(fx + width1, bx + width2);
		int bottom = Math.min(fy + height1, by + height2);
		if (width1 <= 0 || height1 <= 0 || width2 <= 0 || height2 <= 0 || left >= right || top >= bottom) {
			return false;
		}
		if ((attr & (3 << 24)) == 0) {
			return true;
		}
		int threshold = (attr & (1 << 25)) != 0 ? attr & 0xFFFFFF : 0;
		Surface fore = SURFACES.get(foreId);
		Surface back = SURFACES.get(backId);
		if (fore == null || back == null) {
			return false;
		}
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (alpha(fore, x - fx, y - fy) > threshold && alpha(back, x - bx, y - by) > threshold) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the image at the classpath path held in the bytes. Type -1 asks for the "_raw" form,
	 * which the stand-in does not have.
	 */
	public static synchronized int loadImageStream(int contextId, byte[] path, int offset, int length, int type) {
		if (type == -1) {
			return INVALID_PATH;
		}
		if (!decodable(type)) {
			return INVALID_TYPE;
		}
		String p = new String(path, offset, length, StandardCharsets.UTF_8);
		InputStream in = p.startsWith("/") ? NSystemDisplay.class.getResourceAsStream(p) : null;
		if (in == null) {
			return INVALID_PATH;
		}
		try {
			try {
				return addImage(contextId, ImageIO.read(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return INVALID_FILE;
		}
	}

	/** Decodes an encoded image held in data[offset .. offset + length). */
	public static synchronized int loadImage(int contextId, byte[] data, int offset, int length, int type) {
		if (!decodable(type)) {
			return INVALID_TYPE;
		}
		if (offset < 0 || length <= 0 || offset > data.length - length) {
			return INVALID_FILE;
		}
		try {
			return addImage(contextId, ImageIO.read(new ByteArrayInputStream(data, offset, length)));
		} catch (IOException | RuntimeException e) {
			return INVALID_FILE;
		}
	}

	// ------------------------------------------------------------------------------------------
	// fonts
	// ------------------------------------------------------------------------------------------

	/**
	 * Loads the font file at the classpath path held in the bytes: its id, -1 if it is missing or
	 * invalid, -3 if there are already 256 fonts.
	 */
	public static synchronized int addInternalFont(byte[] path, int offset, int length) {
		String p = new String(path, offset, length, StandardCharsets.UTF_8);
		for (int i = 0; i < FONTS.size(); i++) {
			if (FONTS.get(i).path.equals(p)) {
				return i;
			}
		}
		if (FONTS.size() > 255) {
			return -3;
		}
		InputStream in = p.startsWith("/") ? NSystemDisplay.class.getResourceAsStream(p) : null;
		if (in == null) {
			return -1;
		}
		Properties props = new Properties();
		try {
			try {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			DeviceFont f = new DeviceFont();
			f.path = p;
			f.size = Integer.parseInt(props.getProperty("size", "").trim());
			if (f.size <= 0 || f.size > 255) {
				return -1;
			}
			for (String st : props.getProperty("style", "plain").split(",")) {
				st = st.trim().toLowerCase();
				if (st.equals("bold")) {
					f.bold = true;
				} else if (st.equals("italic")) {
					f.italic = true;
				} else if (st.equals("underlined")) {
					f.underlined = true;
				} else if (st.equals("plain") || st.isEmpty()) {
					f.plain = true;
				} else {
					return -1;
				}
			}
			if (!(f.bold || f.italic || f.underlined)) {
				f.plain = true;
			}
			f.filters = Integer.decode(props.getProperty("filters", "0").trim()) & 0xF;
			String ids = props.getProperty("identifiers", "").trim();
			if (!ids.isEmpty()) {
				String[] parts = ids.split(",");
				f.identifiers = new int[parts.length];
				for (int i = 0; i < parts.length; i++) {
					f.identifiers[i] = Integer.decode(parts[i].trim());
				}
			}
			f.descriptor = props.getProperty("descriptor", "").getBytes(StandardCharsets.UTF_8);
			for (int st = 0; st < 8; st++) {
				int awtStyle = ((st & 1) != 0 ? Font.BOLD : 0) | ((st & 2) != 0 ? Font.ITALIC : 0);
				f.awt[st] = new Font(Font.MONOSPACED, awtStyle, f.size);
				f.metrics[st] = SCRATCH.getFontMetrics(f.awt[st]);
			}
			FontMetrics base = f.metrics[style(f, 0)];
			f.baseline = base.getAscent();
			f.height = base.getAscent() + base.getDescent();
			FONTS.add(f);
			return FONTS.size() - 1;
		} catch (IOException | IllegalArgumentException e) {
			return -1;
		}
	}

	/** Bits 0-3 filters, 4 bold, 5 italic, 6 underlined, 7 plain, 8 monospaced; takes the font id. */
	public static synchronized int getFontStylesAndFilters(int fontId) {
		DeviceFont f = font(fontId);
		if (f == null) {
			return 0;
		}
		return f.filters | (f.bold ? 1 << 4 : 0) | (f.italic ? 1 << 5 : 0) | (f.underlined ? 1 << 6 : 0)
				| (f.plain ? 1 << 7 : 0) | (1 << 8);
	}

	/** Font height; takes the font attributes (id in the top byte), as all the font natives below. */
	public static synchronized int getFontHeight(int fontAttributes) {
		DeviceFont f = font(fontAttributes >>> 24);
		return f == null ? 0 : f.height;
	}

	public static synchronized int getFontBaseline(int fontAttributes) {
		DeviceFont f = font(fontAttributes >>> 24);
		return f == null ? 0 : f.baseline;
	}

	/** Type 0: number of identifiers, 1: descriptor length in bytes; 0 when there are none. */
	public static synchronized int getArraySize(int fontAttributes, int type) {
		DeviceFont f = font(fontAttributes >>> 24);
		if (f == null) {
			return 0;
		}
		return type == 0 ? f.identifiers.length : type == 1 ? f.descriptor.length : 0;
	}

	public static synchronized void getFontDescriptor(int fontAttributes, byte[] descriptor) {
		DeviceFont f = font(fontAttributes >>> 24);
		if (f != null) {
			System.arraycopy(f.descriptor, 0, descriptor, 0, Math.min(descriptor.length, f.descriptor.length));
		}
	}

	public static synchronized void getFontIdentifiers(int fontAttributes, int[] charsId) {
		DeviceFont f = font(fontAttributes >>> 24);
		if (f != null) {
			System.arraycopy(f.identifiers, 0, charsId, 0, Math.min(charsId.length, f.identifiers.length));
		}
	}

	public static synchronized int charsWidth(int fontAttributes, char[] chars, int charsOffset, int charsLength) {
		DeviceFont f = font(fontAttributes >>> 24);
		if (f == null || charsLength <= 0) {
			return 0;
		}
		return f.metrics[style(f, fontAttributes)].charsWidth(chars, charsOffset, charsLength);
	}

	// ------------------------------------------------------------------------------------------
	// flying images: composed on top of the panel when it is written out
	// ------------------------------------------------------------------------------------------

	/** Opens the flying image showing skinId; it is named by its back buffer id backId. */
	public static synchronized int openFlyingImage(int skinId, int backId, int mainId) {
		Surface main = SURFACES.get(mainId);
		if (SURFACES.get(skinId) == null || SURFACES.get(backId) == null || main == null || main.kind != PANEL) {
			return -1;
		}
		Flying fl = new Flying();
		fl.skinId = skinId;
		fl.backId = backId;
		fl.mainId = mainId;
		FLYING.put(backId, fl);
		return backId;
	}

	public static synchronized void closeFlyingImage(int backId) {
		FLYING.remove(backId);
	}

	public static synchronized void showFlyingImage(int backId, boolean show) {
		Flying fl = FLYING.get(backId);
		if (fl != null) {
			fl.shown = show;
		}
	}

	/** Nothing to do: flying images are composed when the panel is written out. */
	public static void changeBackground(int contextId, boolean on) {
	}

	public static synchronized void setFlyingImagePosition(int backId, int x, int y) {
		Flying fl = FLYING.get(backId);
		if (fl != null) {
			fl.x = x;
			fl.y = y;
		}
	}

	public static synchronized boolean isShownFlyingImage(int backId) {
		Flying fl = FLYING.get(backId);
		return fl != null && fl.shown;
	}

	// ------------------------------------------------------------------------------------------
	// helpers
	// ------------------------------------------------------------------------------------------

	private static int register(Surface s) {
		int id = nextId++;
		SURFACES.put(id, s);
		return id;
	}

	private static int liveSurfaces() {
		return SURFACES.size() - mainCount;
	}

	private static int addImage(int contextId, BufferedImage decoded) {
		if (decoded == null) {
			return INVALID_FILE;
		}
		int id = openOffScreen(contextId, decoded.getWidth(), decoded.getHeight(), true);
		if (id >= 0) {
			Graphics2D g = SURFACES.get(id).img.createGraphics();
			g.setComposite(AlphaComposite.Src);
			g.drawImage(decoded, 0, 0, null);
			g.dispose();
		}
		return id;
	}

	private static boolean decodable(int type) {
		for (int t : DECODABLE_TYPES) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	private static DeviceFont font(int id) {
		return id >= 0 && id < FONTS.size() ? FONTS.get(id) : null;
	}

	/** Style bits (1 bold, 2 italic, 4 underlined) of the font file plus those of the attributes. */
	private static int style(DeviceFont f, int fontAttributes) {
		return (f.bold ? 1 : 0) | (f.italic ? 2 : 0) | (f.underlined ? 4 : 0) | (fontAttributes & 7);
	}

	private static boolean fill(int mode) {
		return (mode & MODE_FILL) != 0;
	}

	/** The current colour through the filter. */
	private static int drawColor(Surface s) {
		int op = s.filterOp;
		if (op <= 0) {
			return s.color;
		}
		int c = s.color & 0xFFFFFF;
		if ((op & 0x10) != 0) {
			c = ~c & 0xFFFFFF;
		}
		int f = s.filterRgb;
		int r;
		switch (op & 0xF) {
		case 1: r = channels(c, f, 1); break;
		case 2: r = channels(c, f, -1); break;
		case 3: r = c | f; break;
		case 4: r = c & f; break;
		case 5: r = c ^ f; break;
		default: r = c; break;
		}
		if ((op & 0x20) != 0) {
			r = ~r;
		}
		return (s.color & 0xFF000000) | (r & 0xFFFFFF);
	}

	/** Saturated per-channel addition (sign 1) or subtraction (sign -1). */
	private static int channels(int c, int f, int sign) {
		int r = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int v = ((c >> shift) & 0xFF) + sign * ((f >> shift) & 0xFF);
			r |= Math.max(0, Math.min(255, v)) << shift;
		}
		return r;
	}

	private static Graphics2D hints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		return g;
	}

	/** A Java2D context on the surface with its clip, filtered colour and (dotted) stroke. */
	private static Graphics2D graphics(int contextId, int mode) {
		Surface s = SURFACES.get(contextId);
		if (s == null) {
			return null;
		}
		Graphics2D g = hints(s.img.createGraphics());
		g.setClip(s.clipX, s.clipY, s.clipW, s.clipH);
		g.setColor(new Color(drawColor(s), true));
		if (!fill(mode) && (mode & MODE_DOTTED) != 0) {
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 1f, 1f }, 0f));
		}
		return g;
	}

	/** Bresenham line, both ends included; dotted draws every other pixel from the first. */
	private static void line(int contextId, int x1, int y1, int x2, int y2, int mode) {
		Surface s = SURFACES.get(contextId);
		if (s == null) {
			return;
		}
		int color = drawColor(s);
		boolean dotted = !fill(mode) && (mode & MODE_DOTTED) != 0;
		int dx = Math.abs(x2 - x1), sx = x1 < x2 ? 1 : -1;
		int dy = -Math.abs(y2 - y1), sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		int x = x1, y = y1;
		for (int i = 0;; i++) {
			if (!dotted || (i & 1) == 0) {
				put(s, x, y, color, true);
			}
			if (x == x2 && y == y2) {
				break;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y += sy;
			}
		}
	}

	private static boolean inClip(Surface s, int x, int y) {
		return x >= s.clipX && y >= s.clipY && x < s.clipX + s.clipW && y < s.clipY + s.clipH
				&& x >= 0 && y >= 0 && x < s.img.getWidth() && y < s.img.getHeight();
	}

	/** Writes one pixel inside the clip, blending it or replacing it. */
	private static void put(Surface s, int x, int y, int argb, boolean blend) {
		if (inClip(s, x, y)) {
			s.img.setRGB(x, y, blend ? blend(argb, s.img.getRGB(x, y)) : argb);
		}
	}

	/** Source-over blending of non-premultiplied ARGB colours. */
	private static int blend(int src, int dst) {
		int sa = src >>> 24;
		if (sa == 255) {
			return src;
		}
		if (sa == 0) {
			return dst;
		}
		int da = dst >>> 24;
		int dw = da * (255 - sa); // destination weight, scaled by 255
		int oa = sa * 255 + dw; // output alpha, scaled by 255
		int r = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int cs = (src >> shift) & 0xFF;
			int cd = (dst >> shift) & 0xFF;
			r |= ((cs * sa * 255 + cd * dw + oa / 2) / oa) << shift;
		}
		return (((oa + 127) / 255) << 24) | r;
	}

	/** A block of pixels as ARGB; outside the surface gives 0. */
	private static int[] read(Surface s, int x, int y, int width, int height) {
		int[] pixels = new int[Math.max(0, width) * Math.max(0, height)];
		int w = s.img.getWidth();
		int h = s.img.getHeight();
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int px = x + i;
				int py = y + j;
				if (px >= 0 && py >= 0 && px < w && py < h) {
					pixels[j * width + i] = s.img.getRGB(px, py);
				}
			}
		}
		return pixels;
	}

	private static int alpha(Surface s, int x, int y) {
		if (x < 0 || y < 0 || x >= s.img.getWidth() || y >= s.img.getHeight()) {
			return 0;
		}
		return s.img.getRGB(x, y) >>> 24;
	}

	// anchors as in the drawing API: 1 HCENTER, 2 VCENTER, 8 RIGHT, 32 BOTTOM, 64 BASELINE
	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & 1) != 0) {
			return x - (width >> 1);
		}
		return (anchor & 8) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & 2) != 0) {
			return y - (height >> 1);
		}
		return (anchor & (32 | 64)) != 0 ? y - height : y;
	}

	/** Writes the panel with the visible flying images on top to the PNG file. */
	private static void writePng(Surface panel) {
		BufferedImage out = new BufferedImage(panel.img.getWidth(), panel.img.getHeight(), BufferedImage.TYPE_INT_RGB);
		out.setData(panel.img.getRaster());
		Surface view = new Surface(PANEL, panel.mainId, out);
		for (Iterator<Flying> it = FLYING.values().iterator(); it.hasNext();) {
			Flying fl = it.next();
			Surface skin = SURFACES.get(fl.skinId);
			if (fl.shown && skin != null && SURFACES.get(fl.mainId) == panel) {
				int[] pixels = read(skin, 0, 0, skin.img.getWidth(), skin.img.getHeight());
				for (int j = 0; j < skin.img.getHeight(); j++) {
					for (int i = 0; i < skin.img.getWidth(); i++) {
						put(view, fl.x + i, fl.y + j, pixels[j * skin.img.getWidth() + i], true);
					}
				}
			}
		}
		File file = new File(System.getProperty(PNG_PROPERTY, PNG_DEFAULT));
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		File written = new File(file.getPath() + ".tmp");
		try {
			// written aside, then renamed, so that a reader never sees a partly written file
			ImageIO.write(out, "png", written);
			Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			// the panel stays as it is; the picture is only a view of it
		}
	}
}
