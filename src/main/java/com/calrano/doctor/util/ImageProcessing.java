/*
 * Converts a YUV420SP frame to RGB pixel by pixel and reports the mean red level, 0 to 255. The
 * public method returns 0 on null, otherwise has the private one sum every pixel's red value, then
 * divides by the pixel count.
 */
package com.calrano.doctor.util;

/**
 * 获取图片的平均值
 * 
 */
public class ImageProcessing
{

	/**
	 * 将YUV420SP数据转换为RGB并累加红色分量
	 */
	private static int decodeYUV420SPtoRedSum(byte[] yuv420sp, int width, int height)
	{
		if (yuv420sp == null) return 0;

		final int frameSize = width * height;
		int redSum = 0;
		for (int j = 0, yp = 0; j < height; j++)
		{
			// Each chroma row after the luma plane serves two image rows, e.g. rows 2 and 3 both
			// start reading at frameSize + width.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++)
			{
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0) y = 0;
				if ((i & 1) == 0)
				{
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

				int pixel = (0xff000000) | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
				final int redValue = (pixel >> 16) & 0xff;
				redSum += redValue;
			}
		}
		return redSum;
	}

	public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int width, int height)
	{
		if (yuv420sp == null) return 0;

		final int frameSize = width * height;
		int redSum = decodeYUV420SPtoRedSum(yuv420sp, width, height);
		// Width or height of zero makes frameSize zero, and this integer division then throws
		// ArithmeticException; otherwise it truncates, e.g. 1000 over 3 pixels gives 333.
		return (redSum / frameSize);
	}
}
