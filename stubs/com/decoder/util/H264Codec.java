// Stand-in for the native H.264 decoder (not available): hands each access unit (Annex B byte
// stream) to JCodec's H264Decoder and writes the picture as RGB565, 2 bytes per pixel
// little-endian, as Bitmap.copyPixelsFromBuffer of an RGB_565 bitmap expects.
// H264Decode returns the bytes consumed (the whole input) or -1 on error; info[0] = 1 when a
// picture was written (0 otherwise), info[2] / info[3] = its width / height.
package com.decoder.util;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class H264Codec {

	private static final int MAX_WIDTH = 1920;
	private static final int MAX_HEIGHT = 1088;

	private static H264Decoder decoder;
	private static byte[][] yuvBuffer;
	private static Picture rgb;

	public static synchronized int InitCodec(byte mode) {
		decoder = new H264Decoder();
		return 1;
	}

	public static synchronized int UninitCodec() {
		decoder = null;
		rgb = null;
		return 1;
	}

	public static synchronized int H264CleanAllBuf() {
		decoder = null;
		yuvBuffer = null;
		rgb = null;
		return 1;
	}

	public static synchronized int H264Decode(byte[] rgb565Out, byte[] in, int len, int[] info) {
		info[0] = 0;
		if (decoder == null || in == null || len <= 0) {
			return -1;
		}
		if (yuvBuffer == null) {
			yuvBuffer = new byte[][] { new byte[MAX_WIDTH * MAX_HEIGHT],
					new byte[MAX_WIDTH * MAX_HEIGHT / 4], new byte[MAX_WIDTH * MAX_HEIGHT / 4] };
		}
		Picture pic;
		try {
			pic = decoder.decodeFrame(ByteBuffer.wrap(in, 0, len).slice(), yuvBuffer);
		} catch (RuntimeException e) {
			return -1;
		}
		if (pic == null) {
			return len;
		}
		int w = pic.getCroppedWidth();
		int h = pic.getCroppedHeight();
		if (w * h * 2 > rgb565Out.length) {
			return -1;
		}
		if (rgb == null || rgb.getWidth() != pic.getWidth() || rgb.getHeight() != pic.getHeight()) {
			rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
		}
		ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
		byte[] src = rgb.getPlaneData(0);
		int stride = rgb.getWidth() * 3;
		int o = 0;
		for (int y = 0; y < h; y++) {
			int s = (y + pic.getStartY()) * stride + pic.getStartX() * 3;
			for (int x = 0; x < w; x++, s += 3) {
				int r = src[s] + 128;
				int g = src[s + 1] + 128;
				int b = src[s + 2] + 128;
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				rgb565Out[o++] = (byte) px;
				rgb565Out[o++] = (byte) (px >> 8);
			}
		}
		info[0] = 1;
		info[2] = w;
		info[3] = h;
		return len;
	}
}
