/*
 * Loads the idc resource bundle and exposes its settings as static constants computed once when
 * the class initializes. Service URLs come from the ids and idc entries via getRequestURL, which
 * appends a question mark when none exists, followed by a fixed service-type query parameter. It
 * also reads the domain, names, locale, session-info class and debug flag, and a missing or
 * invalid entry aborts class initialization. CertificateSummary creates its own instance to read
 * the RSA settings.
 */
package org.ralsarex.idc.core;

import org.ralsarex.util.properties.Properties;

/**
 * 常量。
 */
public class Constant extends Properties {

	/** 配置文件名。 */
	private static final String CONFIGURATION = "idc";

	/** 域。 */
	public static final String DOMAIN;
	
	// ids链接
	/**
	 * IDS-KEY名。
	 */
	public static final String IDS_KEY_NAME = "linkage.sso.key";
	/**
	 * IDS-KEY标识。
	 * 
	 * 控制此标识的注册与移除等操作。
	 */
	private static final String IDS_SERVICE_TYPE_LOGIN = "ids_service_type=login";
	private static final String IDS_SERVICE_TYPE_LOGOUT = "ids_service_type=logout";

	private static final String IDS_SERVICE;

	/** ids的注册。 */
	public static final String IDS_SERVICE_LOGIN;

	/** ids的移除。 */
	public static final String IDS_SERVICE_LOGOUT;

	// idc链接
	/** IDC 服务标识。 */
	public static final String IDC_SERVICE_TYPE = "idc_service_type";
	public static final String IDC_CREATE_CERTIFICATE = "create_certificate";
	public static final String IDC_CERTIFICATE_VALIDATION = "certificate_validation";

	private static final String IDC_SERVICE;

	/** 证书加密。 */
	public static final String IDC_SERVICE_CREATE_CERTIFICATE;

	/** 证书验证。 */
	public static final String IDC_SERVICE_CERTIFICATE_VALIDATION;

	public static final String IDC_ERROR;

	public static final String IDC_NAME;

	public static final String IDC_CERTIFICATE_NAME;

	public static final String LOCALE;

	/** 会话信息。 */
	public static final Class<?> SESSION_INFO;

	public static final boolean DEBUG;

	static {
		Constant constant = new Constant();

		IDS_SERVICE = constant.getRequestURL("ids");
		DOMAIN = constant.getString("idc.domain");

		// With ids set to /ids, this becomes /ids?ids_service_type=login.
		IDS_SERVICE_LOGIN = new StringBuilder(IDS_SERVICE).append(IDS_SERVICE_TYPE_LOGIN).toString();
		IDS_SERVICE_LOGOUT = new StringBuilder(IDS_SERVICE).append(IDS_SERVICE_TYPE_LOGOUT).toString();

		IDC_SERVICE = constant.getRequestURL("idc");
		IDC_SERVICE_CREATE_CERTIFICATE = new StringBuilder(IDC_SERVICE).append(IDC_SERVICE_TYPE).append("=")
				.append(IDC_CREATE_CERTIFICATE).toString();
		IDC_SERVICE_CERTIFICATE_VALIDATION = new StringBuilder(IDC_SERVICE).append(IDC_SERVICE_TYPE).append("=")
				.append(IDC_CERTIFICATE_VALIDATION).toString();
		IDC_ERROR = constant.getRequestURL("idc.error");
		IDC_NAME = constant.getString("idc.name");
		IDC_CERTIFICATE_NAME = constant.getString("idc.certificate.name");

		LOCALE = constant.getString("idc.locale");

		// The named class must be loadable, or initialization fails.
		SESSION_INFO = constant.getClass("idc.session.info");

		// True only when idc.debug reads true, ignoring case; any other text gives false.
		DEBUG = constant.getBoolean("idc.debug");
	}

	public Constant() {
		super(CONFIGURATION);
	}

}
