package org.ralsarex.util.encoding;

/**
 * Base64编码，由JDK完成。
 */
public class Base64 {

	/**
	 * 编码。
	 * 
	 * @param data 原始数据。
	 * @return Base64数据。
	 */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * 解码。
	 * 
	 * @param data Base64字符串。
	 * @return 原始数据。
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}

}
