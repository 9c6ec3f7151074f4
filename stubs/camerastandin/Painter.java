// Part of the camera stand-in: draws the picture the stand-in "sees" (a colour gradient that
// drifts, a box that moves and a bar that grows with the time, different for each seed) and
// encodes it as H.264 with JCodec; the first frame is an I-frame.
package camerastandin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

class Painter {
	static final int W = 320, H = 240;
	final H264Encoder encoder = H264Encoder.createH264Encoder();
	final Picture pic = Picture.create(W, H, ColorSpace.YUV420J);
	final ByteBuffer out = ByteBuffer.allocate(W * H * 3);
	final int hue;

	Painter(String seed) {
		hue = seed.hashCode() & 0x7F;
	}

	/** Returns { H.264 data, { flag: 0 I-frame, 1 other } } of the picture at ts ms. */
	byte[][] next(int ts) {
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		int shift = ts / 40;
		int bx = (ts / 10) % (W - 48), by = H / 2 - 24 + (int) (60 * Math.sin(ts / 700.0));
		int bar = (ts / 20) % W;
		for (int j = 0; j < H; j++)
			for (int i = 0; i < W; i++) {
				int lum = ((i + j + shift) & 0xFF) / 2 + 40;
				if (i >= bx && i < bx + 48 && j >= by && j < by + 48)
					lum = 235;
				if (j >= H - 12 && i < bar)
					lum = 200;
				y[j * W + i] = (byte) (lum - 128);
			}
		for (int j = 0; j < H / 2; j++)
			for (int i = 0; i < W / 2; i++) {
				u[j * W / 2 + i] = (byte) (((i + hue) & 0x7F) - 64);
				v[j * W / 2 + i] = (byte) (((j * 2 + shift) & 0x7F) - 64);
			}
		out.clear();
		EncodedFrame f = encoder.encodeFrame(pic, out);
		ByteBuffer d = f.getData();
		byte[] data = new byte[d.remaining()];
		d.get(data);
		return new byte[][] { data, { (byte) (f.isKeyFrame() ? 0 : 1) } };
	}
}
