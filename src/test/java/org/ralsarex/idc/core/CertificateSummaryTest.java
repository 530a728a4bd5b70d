/*
 * Checks that a certificate with a generated key and a uid survives encrypt then decrypt
 * unchanged. It also checks that decrypt refuses a tampered or null summary by throwing
 * CertificateSummaryException, whose key names the refusal message.
 */
package org.ralsarex.idc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * 证书摘要测试。
 */
public class CertificateSummaryTest {

	@Test
	public void encryptThenDecrypt() {
		Certificate certificate = new Certificate();
		certificate.key = CertificateSummary.genkey();
		certificate.uid = "uid:alice;" + Constant.IDC_NAME + ":alice";
		Certificate decrypted = CertificateSummary.decrypt(CertificateSummary.encrypt(certificate));
		assertEquals(certificate.uid, decrypted.uid);
		assertEquals(certificate.key, decrypted.key);
	}

	@Test
	public void refusesChangedAndEmptySummary() {
		Certificate certificate = new Certificate();
		certificate.key = CertificateSummary.genkey();
		char[] summary = CertificateSummary.encrypt(certificate).toCharArray();
		// Swapping between A and B ensures character 10 always differs from the original.
		summary[10] = summary[10] == 'A' ? 'B' : 'A';
		assertRefused(new String(summary), "idc.decrypt.error");
		// A null summary is reported as an empty certificate, not as a decryption error.
		assertRefused(null, "idc.decrypt.emptyCert");
	}

	private void assertRefused(String summary, String key) {
		try {
			CertificateSummary.decrypt(summary);
			fail("证书应被拒绝");
		} catch (CertificateSummaryException e) {
			assertEquals(key, e.getKey());
		}
	}
}
