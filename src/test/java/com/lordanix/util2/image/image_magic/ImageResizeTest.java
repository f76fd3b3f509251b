/*
 * Draws a blank 160x120 GIF in a temporary folder and resizes it with ImageMagick's convert at
 * /usr/bin/convert. It checks the exact command, the output size with and without the aspect ratio
 * kept, and that a missing input throws with the command as the message prefix.
 */
package com.lordanix.util2.image.image_magic;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageResizeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resizesWithConvert() throws Exception {
		String src = tmp.getRoot() + "/160x120.gif", dst = tmp.getRoot() + "/z.gif";
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_BYTE_INDEXED), "gif", new File(src));
		ImageResize.setImageMagicConvertPath("/usr/bin/convert");
		ImageResize r = new ImageResize();
		r.setColorNumber(16);
		r.setWidth(80);
		r.setHeight(80);
		r.setKeepAspectRatio(true);
		r.resize(src, dst);
		assertEquals("/usr/bin/convert " + src + " -resize 80x80 -colors 16 " + dst, r.getLastCommand());
		BufferedImage out = ImageIO.read(new File(dst));
		// Width and height are packed as width*1000+height so one assert checks both; 160x120
		// fitted into 80x80 with the ratio kept gives 80x60.
		assertEquals(80 * 1000 + 60, out.getWidth() * 1000 + out.getHeight());
		r.setKeepAspectRatio(false);
		r.resize(src, dst);
		out = ImageIO.read(new File(dst));
		assertEquals(80 * 1000 + 80, out.getWidth() * 1000 + out.getHeight());
		try {
			r.resize(tmp.getRoot() + "/missing.gif", dst);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith(r.getLastCommand()));
		}
	}
}
