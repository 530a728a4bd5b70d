/*
 * Turns a Certificate's uid and key into an RSA-encrypted Base64 text token and back, with a SHA-1
 * digest guarding the content. A static initializer reads the modulus and exponents from the idc
 * configuration through Constant and builds one public and one private key that every call shares;
 * a failure there aborts class loading. The one-argument encrypt uses the public key and the
 * one-argument decrypt uses the private key, so a token from one is read by the other, while the
 * two-argument forms take any Key.
 */
package org.ralsarex.idc.core;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;

import org.ralsarex.util.encoding.Base64;
import org.ralsarex.util.properties.PropertiesException;

/**
 * 证书摘要。
 */
public class CertificateSummary {

	/** 公钥。 */
	private static PublicKey publicKey;
	
	/** 私钥。 */
	protected static PrivateKey privateKey;

	static {
		Constant constant = new Constant();
		// The public key is modulus idc.rsa.m with exponent idc.rsa.p; the private key below
		// reuses the modulus with exponent idc.rsa.s.
		BigInteger M = new BigInteger(constant.getString("idc.rsa.m"));
		BigInteger P = new BigInteger(constant.getString("idc.rsa.p"));

		// 产生公钥
		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			throw new PropertiesException("RSA为无效的算法", e);
		}
		KeySpec keySpec = new RSAPublicKeySpec(M, P);
		try {
			publicKey = keyFactory.generatePublic(keySpec);
		} catch (InvalidKeySpecException e) {
			throw new PropertiesException(String.format("产生公钥失败。{加密方式：RSA，加密种子：%s，公钥定义：%s}", M.toString(), P.toString()), e);
		}
		
		M = new BigInteger(constant.getString("idc.rsa.m"));
		BigInteger S = new BigInteger(constant.getString("idc.rsa.s"));

		// 产生私钥
		keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			throw new PropertiesException("RSA为无效的算法", e);
		}
		keySpec = new RSAPrivateKeySpec(M, S);
		try {
			privateKey = keyFactory.generatePrivate(keySpec);
		} catch (InvalidKeySpecException e) {
			// 私钥不写入异常信息
			throw new PropertiesException(String.format("产生私钥失败。{加密方式：RSA，加密种子：%s，私钥定义：%s}", M.toString(), "***"), e);
		}
	}

	/**
	 * Returns a random 36-character UUID string, usable as a Certificate key.
	 */
	public static String genkey() {
		return UUID.randomUUID().toString();
	}

	public static String encrypt(Certificate certificate) {
		return encrypt(certificate, publicKey);
	}

	public static String encrypt(Certificate certificate, Key key) {
		try {
			String format = "uid=%s\nkey=%s";
			// For uid u1 and key k1 this gives the 13 bytes uid=u1, newline, key=k1, which decrypt
			// later parses back as properties.
			String summary = String.format(format, certificate.uid, certificate.key);
			byte[] certData = summary.getBytes("UTF-8");
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] hashData = sha1.digest(certData);

			// 摘要在前，证书数据在后
			byte[] packData = new byte[certData.length + hashData.length];
			// The 20-byte SHA-1 digest goes first, so a 13-byte summary packs into 33 bytes;
			// decrypt relies on this fixed offset of 20.
			System.arraycopy(hashData, 0, packData, 0, hashData.length);
			System.arraycopy(certData, 0, packData, hashData.length, certData.length);

			// 加密数据
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The whole pack must fit in one RSA block for the key size, so long uid or key values
			// make doFinal fail and surface as idc.encrypt.error.
			byte[] encData = cipher.doFinal(packData);

			byte[] base64Data = Base64.encode(encData);

			return new String(base64Data, "UTF-8");
		} catch (Exception e) {
			throw new CertificateSummaryException("idc.encrypt.error", e, e.getClass().getName(), e.getMessage());
		}
	}
	
	public static Certificate decrypt(String cert) {
		return decrypt(cert, privateKey);
	}

	public static Certificate decrypt(String cert, Key key) {
		// Null is rejected before the try block, so it surfaces as idc.decrypt.emptyCert rather
		// than the generic decrypt error.
		if (cert == null) {
			throw new CertificateSummaryException("idc.decrypt.emptyCert");
		}
		try {
			byte[] encData = Base64.decode(cert);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] packData = cipher.doFinal(encData);
			// At least one byte beyond the 20-byte digest is required, since an empty body could
			// carry no uid or key.
			if (packData.length <= 20) {
				throw new CertificateSummaryException("idc.decrypt.invalidPack");
			}
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// Recomputes the digest over everything after the first 20 bytes and compares it byte
			// by byte with the stored one, rejecting altered or wrongly decrypted data.
			sha1.update(packData, 20, packData.length - 20);
			byte[] hashData = sha1.digest();
			for (int i = 0; i < 20; i++) {
				if (hashData[i] != packData[i]) {
					throw new CertificateSummaryException("idc.decrypt.invalidHash");
				}
			}
			Properties prop = new Properties();
			// The body is parsed in properties format, so both the uid and key lines must be
			// present; a missing one is rejected.
			prop.load(new ByteArrayInputStream(packData, 20, packData.length));
			Certificate certificate = new Certificate();
			certificate.key = prop.getProperty("key");
			if (certificate.key == null) {
				throw new CertificateSummaryException("idc.decrypt.emptyKey");
			}
			certificate.uid = prop.getProperty("uid");
			if (certificate.uid == null) {
				throw new CertificateSummaryException("idc.decrypt.emptyUid");
			}
			return certificate;
		} catch (Exception e) {
			// Other failures, such as bad Base64 or a mismatched key, are wrapped with the
			// exception class name and message as format arguments.
			throw new CertificateSummaryException("idc.decrypt.error", e, e.getClass().getName(), e.getMessage());
		}
	}
}
