/*
 * Runs the web application from src/main/webapp in embedded Jetty on a free port, and drives it
 * over plain HTTP with redirects left unfollowed. The test plays the single sign-on service
 * itself: it decrypts the summary the application sends out, fills in a uid, re-encrypts it and
 * feeds it back to the validation URL. start must run before any test, because it sets the shared
 * server and base. login chains the create and validation steps and returns the cookies that later
 * requests reuse.
 */
package org.ralsarex.idc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Scanner;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ralsarex.idc.core.Certificate;
import org.ralsarex.idc.core.CertificateSummary;
import org.ralsarex.idc.core.Constant;
import org.ralsarex.util.properties.Properties;

/**
 * 门户测试：在内嵌Jetty中运行web应用，测试自身担任IDS。
 */
public class PortalTest {

	/**
	 * Only with this access flag does the page send a visitor to login; without it, index.jsp just
	 * shows that no one is logged in.
	 */
	private static final String PAGE = "/index.jsp?linkage_portal_access=true";
	private static final String CREATE = "/idc?idc_service_type=create_certificate&url=" + encode(PAGE);
	private static final String VALIDATION = "/idc?idc_service_type=certificate_validation&url=" + encode(PAGE);

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		// AnnotationConfiguration is added before JettyWebXmlConfiguration so that Jetty scans the
		// webapp's annotated servlets and filters.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		// Port 0 lets the system pick a free port, so the real port is read back from the first
		// connector.
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void gateAsksForLoginOnlyWhenAccessIsAsked() throws IOException {
		HttpURLConnection gate = get(PAGE, null);
		assertEquals(302, gate.getResponseCode());
		assertEquals(base + CREATE, gate.getHeaderField("Location"));
		assertTrue(body(get("/index.jsp", null)).contains("未登录"));
	}

	@Test
	public void createCertificateSendsSummaryToIds() throws IOException {
		String location = get(CREATE, null).getHeaderField("Location");
		// The url parameter must be the absolute validation address, encoded. decrypt then fails
		// the test by throwing if the summary is malformed.
		assertTrue(location.startsWith(Constant.IDS_SERVICE_LOGIN + "&url=" + encode(base + VALIDATION) + "&summary="));
		CertificateSummary.decrypt(summary(location));
	}

	@Test
	public void validationLogsIn() throws IOException {
		String page = body(get(PAGE, login()));
		// The uid entry gives UID alice, and the IDC_NAME entry gives CUID a1.
		assertTrue(page.contains("UID：alice，CUID：a1"));
	}

	@Test
	public void invalidSummaryGoesToErrorPage() throws IOException {
		Properties message = new Properties(Constant.LOCALE);
		// With no summary parameter at all, validation is refused with the empty-certificate
		// message.
		assertRefused(VALIDATION, message.getString("idc.decrypt.emptyCert"));
		Certificate certificate = new Certificate();
		certificate.key = CertificateSummary.genkey();
		certificate.uid = "uid:alice";
		// A certificate with a freshly generated key and only a uid entry was never issued by this
		// application, so it must be refused with the validation-failed message.
		assertRefused(VALIDATION + "&summary=" + encode(CertificateSummary.encrypt(certificate)), message.getString("idc.decrypt.validFailed"));
	}

	@Test
	public void lastBranchDestroysSession() throws IOException {
		String cookies = login();
		get("/idc", cookies).getResponseCode();
		assertEquals(302, get(PAGE, cookies).getResponseCode());
	}

	/** 登录，返回会话与单点登录Cookie。 */
	private String login() throws IOException {
		HttpURLConnection create = get(CREATE, null);
		// Keeps the session cookie's name=value part and adds a fixed single sign-on cookie.
		String cookies = create.getHeaderField("Set-Cookie").split(";")[0] + "; linkage.sso.key=k1";
		Certificate certificate = CertificateSummary.decrypt(summary(create.getHeaderField("Location")));
		certificate.uid = "uid:alice;" + Constant.IDC_NAME + ":a1";
		HttpURLConnection validation = get(VALIDATION + "&summary=" + encode(CertificateSummary.encrypt(certificate)), cookies);
		assertEquals(base + PAGE, validation.getHeaderField("Location"));
		return cookies;
	}

	private void assertRefused(String path, String error) throws IOException {
		HttpURLConnection connection = get(path, "linkage.sso.key=k1");
		String location = connection.getHeaderField("Location");
		assertTrue(location.startsWith(base + "/error.jsp?url=" + encode(PAGE) + "&error=" + encode(error)));
		// A refusal must expire the single sign-on cookie by sending back the same value with
		// Max-Age=0.
		assertTrue(connection.getHeaderField("Set-Cookie").matches("linkage\\.sso\\.key=k1;.*Max-Age=0"));
		assertTrue(body(get(location.substring(base.length()), null)).contains(error));
	}

	private static HttpURLConnection get(String path, String cookies) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so tests can check each 302 status and Location header
		// themselves.
		connection.setInstanceFollowRedirects(false);
		if (null != cookies)
			connection.setRequestProperty("Cookie", cookies);
		return connection;
	}

	private static String body(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			// The \A delimiter makes the whole stream a single token. An empty body would throw
			// NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static String summary(String location) throws IOException {
		// 9 is the length of "&summary=". Everything after it is taken, so summary must be the
		// last parameter.
		return URLDecoder.decode(location.substring(location.indexOf("&summary=") + 9), "UTF-8");
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
