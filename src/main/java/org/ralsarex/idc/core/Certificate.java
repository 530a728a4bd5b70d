/*
 * Plain holder for the uid and key that CertificateSummary packs, encrypts and restores.
 */
package org.ralsarex.idc.core;

/**
 * 证书。
 */
public class Certificate {

	public String key;

	public String uid;

}
