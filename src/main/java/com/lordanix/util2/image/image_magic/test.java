/*
 * Resizes one GIF to ten target sizes through ImageResize and prints each command it ran, choosing
 * the convert executable path by checking the file separator.
 */
package com.lordanix.util2.image.image_magic;

import java.io.File;

/**
 * @ClassName: test
 */
public class test {
    public static void main(String... args) throws Exception {
        String path;
        // A '/' separator means a Unix-like system.
        if (File.separatorChar == '/') {
            path = "/usr/local/bin/convert";
        } else {
            path = "C:\\Program Files\\ImageMagick-6.5.8-Q16\\convert";
        }
        ImageResize.setImageMagicConvertPath(path);
        ImageResize t = new ImageResize();
        t.setColorNumber(16);
        t.setHeight(320);
        t.setWidth(204);
        t.setKeepAspectRatio(true);
        String src = "160x120.gif";
        // Widths and heights are paired by index, and each array holds ten entries.
        int[] widths = new int[]{170, 96, 101, 128, 128, 176, 208, 128, 240, 120, };
        int[] heights = new int[]{160, 64, 80, 96, 160, 220, 320, 128, 320, 160};
        for (int i = 0; i < widths.length; i++) {
            t.setWidth(widths[i]);
            t.setHeight(heights[i]);
            // For example, the first pair gives z170x160.gif.
            String dst = "z" + widths[i] + "x" + heights[i] + ".gif";
            t.resize(src, dst);
            System.out.println(t.getLastCommand());
        }
    }
}
