/*
 * Static helpers for window centering, swapping two Ukrainian letters for Latin ones, and loading
 * classpath images. Images are loaded by reading every byte of the resource before handing them to
 * the AWT Toolkit.
 */
package org.im.gui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Utils {
	/**
	 * On a 1024-pixel-wide screen, a 400-pixel window goes to x = 312; a window larger than the
	 * screen is placed at 0.
	 */
	public static void centerFrame(Window window) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = window.getSize();
		window.setLocation(Math.max(0, screenSize.width - windowSize.width) / 2,
				Math.max(0, screenSize.height - windowSize.height) / 2);
	}

	public static String replaceCyrillic(String input) {
		// This swaps the Ukrainian letters U+0456 and U+0406 for i and I. Every other character is
		// left unchanged.
		String result = input.replace('\u0456', 'i');
		result = result.replace('\u0406', 'I');
		return result;
	}

	/**
	 * Returns null when the resource is absent; the stream is closed even when reading fails.
	 */
	public static Image getResourceImage(String resourcePath) throws IOException {
		InputStream s = Utils.class.getResourceAsStream(resourcePath);
		if (s == null) {
			return null; // resource not found
		}
		byte[] buf;
		try {
			buf = readInputStream(s);
		} finally {
			s.close();
		}
		return createImageFromBytes(buf);
	}

	/**
	 * Reads the stream into 4096-byte chunks, filling each chunk completely before starting the
	 * next. Every stored chunk except the last is therefore full, and a final empty read adds no
	 * chunk.
	 */
	public static byte[] readInputStream(InputStream s)
			throws IOException {
		Vector v = new Vector();
		int size = 0;
		int len = 4096; // size of each read chunk
		int i;
		byte[] buf;
		int cnt;
		do {
			int off = 0;
			buf = new byte[len];
			cnt = -1;
			while (off < len && (cnt =
					s.read(buf, off, len - off)) >= 0) {
				off += cnt;
				size += cnt;
			}
			if (off > 0) {// if some data read
				v.addElement(buf);
			}
		} while (cnt >= 0);
		int offset = 0;
		buf = new byte[size];
		i = 0;
		// With 5000 bytes read, the first pass copies 4096 bytes from chunk 0 and the second
		// copies the remaining 904 from chunk 1.
		while (size > 0) {
			byte[] b = (byte[]) v.elementAt(i);
			int bSize = size > len ? len : size;
			System.arraycopy(b, 0, buf, offset, bSize);
			offset += bSize;
			size = size - bSize;
			i++;
		}
		return buf;
	}

	public static Image createImageFromBytes(byte[] buf) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		return tk.createImage(buf);
	}
}
