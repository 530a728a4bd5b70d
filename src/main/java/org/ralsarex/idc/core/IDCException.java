/*
 * Unchecked exception that carries a message-resource key and the arguments used to format that
 * message. The key is also passed up as the plain exception message.
 */
package org.ralsarex.idc.core;

/**
 * IDC异常。
 * 
 * 关键字为消息资源文件中的消息，参数为该消息的格式化数据。
 */
public class IDCException extends RuntimeException {

	private static final long serialVersionUID = 3954180640265215716L;

	/** 消息关键字。 */
	private String key;

	/** 消息格式化数据。 */
	private Object[] args;

	public IDCException(String key) {
		super(key);
		this.key = key;
	}

	public IDCException(String key, Throwable cause) {
		super(key, cause);
		this.key = key;
	}

	/**
	 * The two shorter constructors leave args null, so getArgs must allow for null.
	 */
	public IDCException(String key, Throwable cause, Object... args) {
		this(key, cause);
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}

}
