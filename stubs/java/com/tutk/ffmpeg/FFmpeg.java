// Stand-in for the vendor camera SDK's FFmpeg wrapper (TUTK): the I420 to ARGB conversion, done in Java.
package com.tutk.ffmpeg;

public class FFmpeg {

	/**
	 * Converts a planar I420 frame (Y plane, then U and V at quarter size) to ARGB pixels
	 * (BT.601, video range). Returns 0, or -1 when a buffer is too small for width x height.
	 */
	public static int nativeI420ToArgb(byte[] i420, int[] argb, int width, int height) {
		int frame = width * height;
		int chromaWidth = (width + 1) / 2;
		int chroma = chromaWidth * ((height + 1) / 2);
		if (i420 == null || argb == null || i420.length < frame + 2 * chroma || argb.length < frame) {
			return -1;
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (y / 2) * chromaWidth + x / 2;
				int yy = Math.max((i420[y * width + x] & 0xff) - 16, 0) * 1192;
				int u = (i420[frame + c] & 0xff) - 128;
				int v = (i420[frame + chroma + c] & 0xff) - 128;
				int r = clamp((yy + 1634 * v) >> 10);
				int g = clamp((yy - 833 * v - 400 * u) >> 10);
				int b = clamp((yy + 2066 * u) >> 10);
				argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return 0;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
