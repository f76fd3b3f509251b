/*
 * Builds a convert command from the configured width, height, aspect-ratio flag and colour count.
 * It runs the command as a child process and throws when it exits nonzero. The program path is
 * static, so setImageMagicConvertPath changes it for every instance.
 */
package com.lordanix.util2.image.image_magic;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ImageResize
 * 调用 ImageMagick 的 convert 缩放图片：宽 x 高（可保持宽高比），并限定颜色数。
 */
public class ImageResize {
    private static String convertPath = "convert";

    private int width;
    private int height;
    private int colorNumber;
    private boolean keepAspectRatio = true;
    private String lastCommand;

    public static void setImageMagicConvertPath(String path) {
        convertPath = path;
    }

    public String getLastCommand() {
        return lastCommand;
    }

    /**
     * Writes src resized to dst; throws when convert exits with an error.
     */
    public void resize(String src, String dst) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(convertPath);
        cmd.add(src);
        cmd.add("-resize");
        // "200x100" fits the image inside the box keeping its ratio; "200x100!" forces exactly
        // that size, as ImageMagick geometry defines.
        cmd.add(width + "x" + height + (keepAspectRatio ? "" : "!"));
        // A zero or negative colour count leaves out -colors.
        if (colorNumber > 0) {
            cmd.add("-colors");
            cmd.add(String.valueOf(colorNumber));
        }
        cmd.add(dst);
        // Recorded before running so getLastCommand shows the call even when it fails; the
        // arguments go to ProcessBuilder as separate elements, with no shell involved.
        lastCommand = String.join(" ", cmd);

        // stderr is merged into stdout and drained before waitFor, so the child cannot block on a
        // full pipe and its messages end up in the exception text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        in.transferTo(out);
        in.close();
        if (p.waitFor() != 0) {
            throw new Exception(lastCommand + ": " + out.toString().trim());
        }
    }

    public void setColorNumber(int colorNumber) {
        this.colorNumber = colorNumber;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
