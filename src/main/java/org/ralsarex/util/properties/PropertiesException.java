/*
 * Unchecked exception for property-file failures; its only constructor takes a message and a
 * cause.
 */
package org.ralsarex.util.properties;

/**
 * 属性文件异常。
 */
public class PropertiesException extends RuntimeException {

	private static final long serialVersionUID = -2418937650431785502L;

	public PropertiesException(String message, Throwable cause) {
		super(message, cause);
	}

}
