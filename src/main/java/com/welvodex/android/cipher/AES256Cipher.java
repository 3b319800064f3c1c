/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the ciphertext as unwrapped
 * Base64; both the key and the IV come from the UTF-8 bytes of the key string.
 */
package com.welvodex.android.cipher;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

	public static String AES_Encode(String plain, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// copyOf trims or zero-pads: a 10-byte key gets 22 zero bytes to reach 32 for the key, and
		// its 10 bytes plus 6 zeros form the 16-byte IV.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyBytes, 32), "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
