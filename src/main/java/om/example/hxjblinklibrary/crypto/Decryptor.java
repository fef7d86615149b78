package om.example.hxjblinklibrary.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Frame body cipher: AES/ECB/PKCS5Padding, the key being the US-ASCII bytes of a 16-character string.
 */
public final class Decryptor {

	private Decryptor() {
	}

	/**
	 * Encrypts a plain body.
	 */
	public static byte[] encode(String key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	/**
	 * Decrypts an encrypted body; a wrong key or length throws IllegalArgumentException.
	 */
	public static byte[] decrypt(String key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, String key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
