/*
 * Tests Properties against the idc and query resource bundles.
 */
package org.ralsarex.util.properties;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 属性文件测试。
 */
public class PropertiesTest {

	private final Properties idc = new Properties("idc");

	@Test
	public void requestURLAddsQuestionMarkOnlyWhenMissing() {
		// A "?" is appended when the configured URL has none.
		assertEquals("http://localhost:8081/ids?", idc.getRequestURL("ids"));
		// This URL already contains a query, so it is returned unchanged.
		assertEquals("/a?b=1", new Properties("query").getRequestURL("url"));
	}

	@Test
	public void stringFormatsOrFallsBackToKey() {
		Properties message = new Properties(idc.getString("idc.locale"));
		assertEquals(String.format(message.getString("idc.error"), "A", "B"), message.getString("idc.error", "A", "B"));
		// A missing key falls back to the key text itself.
		assertEquals("no.such.key", message.getString("no.such.key", "A"));
	}

	@Test(expected = PropertiesException.class)
	public void missingClassThrows() {
		// The value of idc.name cannot be loaded as a class.
		idc.getClass("idc.name");
	}
}
