package com.calrano.doctor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The average red value of a YUV420SP (NV21: Y plane, then V/U pairs) frame. */
public class ImageProcessingTest {

	private static byte[] frame(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			// The cast keeps the low 8 bits, so 235 and 255 become negative bytes and the decoder
			// must read them as unsigned.
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void averagesTheRedOfEveryPixel() {
		// black, black, near white, near white with neutral chroma: (0 + 0 + 254 + 254) / 4
		assertEquals(127, ImageProcessing.decodeYUV420SPtoRedAvg(frame(16, 16, 235, 235, 128, 128), 2, 2));
		// full V reddens every pixel (202) and saturates the bright ones (255): 914 / 4
		assertEquals(228, ImageProcessing.decodeYUV420SPtoRedAvg(frame(16, 235, 16, 235, 255, 128), 2, 2));
		// A null frame averages to 0.
		assertEquals(0, ImageProcessing.decodeYUV420SPtoRedAvg(null, 2, 2));
	}

	@Test
	public void eachTwoByTwoBlockTakesItsOwnChroma() {
		// 4x4 black frame; only the lower left block has full V: 4 * 202 / 16
		byte[] f = frame(16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
				128, 128, 128, 128, 255, 128, 128, 128);
		// Chroma pairs run two per block row, so the third pair (bytes 20–21) is the lower left
		// block. 808 / 16 = 50.5, truncated to 50.
		assertEquals(50, ImageProcessing.decodeYUV420SPtoRedAvg(f, 4, 4));
	}
}
