package com.calnetec.sayhienglish_google;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a downloaded movie file (DES) into a playable one. A wrong key or a damaged file
 * throws, and the caller removes what was written.
 */
public class FileCoder {
	private SecretKeySpec key;

	public FileCoder(SecretKeySpec key) {
		this.key = key;
	}

	/**
	 * update may return null while it holds back a partial 8-byte DES block; doFinal writes the
	 * rest with PKCS5 padding removed and throws on bad padding.
	 */
	public void decrypt(File in, File out) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		InputStream is = new FileInputStream(in);
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				byte[] plain = cipher.update(buffer, 0, len);
				if (plain != null) {
					os.write(plain);
				}
			}
			os.write(cipher.doFinal());
		} finally {
			is.close();
			os.close();
		}
	}
}
