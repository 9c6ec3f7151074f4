// Stand-in for the native AES library of the P2P SDK (not available): AES-128 in ECB mode, no
// padding, through the JDK's javax.crypto. A key shorter than 16 bytes is used zero-padded; only
// the first 16 key bytes count. Encrypt/Decrypt return the number of bytes written (> 0) on
// success and -1 on failure.
package com.decoder.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCodec {

	public static int AES_Init() {
		return 1;
	}

	public static int AES_Deinit() {
		return 1;
	}

	public static int AES_Encrypt(int bits, byte[] in, int len, byte[] key, int keyLen, byte[] out) {
		return crypt(Cipher.ENCRYPT_MODE, bits, in, len, key, keyLen, out);
	}

	public static int AES_Decrypt(int bits, byte[] in, int len, byte[] key, int keyLen, byte[] out) {
		return crypt(Cipher.DECRYPT_MODE, bits, in, len, key, keyLen, out);
	}

	private static int crypt(int mode, int bits, byte[] in, int len, byte[] key, int keyLen, byte[] out) {
		if (bits != 128 || in == null || out == null || len <= 0 || len % 16 != 0 || len > in.length
				|| len > out.length) {
			return -1;
		}
		byte[] k = new byte[16];
		if (key != null) {
			System.arraycopy(key, 0, k, 0, Math.min(16, Math.min(keyLen, key.length)));
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "AES"));
			return cipher.doFinal(in, 0, len, out, 0);
		} catch (Exception e) {
			return -1;
		}
	}
}
