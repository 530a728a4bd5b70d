/*
 * Signals certificate encryption and decryption failures, carrying a message key such as
 * idc.decrypt.invalidHash plus an optional cause and format arguments for IDCException.
 */
package org.ralsarex.idc.core;

/**
 * 证书加密异常。
 */
public class CertificateSummaryException extends IDCException {

	private static final long serialVersionUID = -7299743004982738888L;

	public CertificateSummaryException(String key) {
		super(key);
	}

	public CertificateSummaryException(String key, Throwable cause) {
		super(key, cause);
	}

	public CertificateSummaryException(String key, Throwable cause, Object... args) {
		super(key, cause, args);
	}

}
