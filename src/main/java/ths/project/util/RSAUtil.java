/*
 * Makes RSA key pairs and turns hex ciphertext from the page back into text. It computes c^d mod n
 * directly with the private exponent and modulus, so it pairs with a page that computed m^e mod n
 * over the same UTF-8 bytes.
 */
package ths.project.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * RSA：页面用公钥（模数、指数）对密码的 UTF-8 字节做 m^e mod n，提交十六进制密文，这里用私钥还原
 */
public class RSAUtil {

	/**
	 * Generates a 1024-bit pair and returns it under the keys publicKey and privateKey; any
	 * provider failure becomes an IllegalStateException.
	 */
	public Map<String, Object> createKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair keyPair = generator.generateKeyPair();
			Map<String, Object> keyMap = new HashMap<String, Object>();
			keyMap.put("publicKey", keyPair.getPublic());
			keyMap.put("privateKey", keyPair.getPrivate());
			return keyMap;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 由十进制模数与私钥指数得到私钥
	 */
	public static RSAPrivateKey getPrivateKey(String modulus, String exponent) {
		try {
			return (RSAPrivateKey) KeyFactory.getInstance("RSA")
					.generatePrivate(new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
		} catch (GeneralSecurityException e) {
			// Only provider errors are wrapped here. A non-numeric modulus or exponent throws
			// NumberFormatException straight from BigInteger.
			throw new IllegalArgumentException(e);
		}
	}

	public String decrypttoStr(RSAPrivateKey key, String hex) throws Exception {
		// A string that is not hex throws NumberFormatException. toByteArray puts a zero byte in
		// front when the top bit is set, as with the first UTF-8 byte of a Chinese character, and
		// start skips that byte.
		byte[] bytes = new BigInteger(hex, 16).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
		int start = bytes[0] == 0 ? 1 : 0;
		return new String(bytes, start, bytes.length - start, "UTF-8");
	}
}
