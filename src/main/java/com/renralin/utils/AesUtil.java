/*
 * Encrypts and decrypts text with AES in CBC mode and PKCS5 padding under one fixed key and IV,
 * carrying the ciphertext as Base64 text. encrypt and decrypt are inverses, so decrypt(encrypt(s))
 * returns s.
 */
package com.renralin.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求与返回数据的加密：AES/CBC/PKCS5Padding，结果以Base64文本传输。
 * 服务端使用同一密钥与向量。
 */
public class AesUtil {
	private static final byte[] KEY = "qb8pang-data-key".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "qb8pang-data-ivx".getBytes(StandardCharsets.UTF_8);

	/**
	 * A new Cipher on every call, so no cipher state carries over between calls or threads.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String encrypt(String content) throws Exception {
		// UTF-8 bytes are always padded to a multiple of 16: 5 bytes become 16 and 16 become 32.
		byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String content) throws Exception {
		// trim drops surrounding whitespace, such as a trailing newline, which the basic Base64
		// decoder rejects.
		byte[] in = java.util.Base64.getDecoder().decode(content.trim());
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
	}
}
