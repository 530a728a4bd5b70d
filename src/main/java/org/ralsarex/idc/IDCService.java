/*
 * Runs the two application-side steps of single sign-on, chosen by the service type parameter; any
 * other value, including none, invalidates the session. The first step stores a fresh certificate
 * in the session and redirects to the identity server's login with the encrypted certificate and a
 * return address. The second step decrypts the returned summary, checks it against the session,
 * installs the certificate, lets the configured ISessiongInfo fill the session and redirects to
 * the requested page. Errors in either step are localized and sent to the error page.
 */
package org.ralsarex.idc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ralsarex.idc.core.Certificate;
import org.ralsarex.idc.core.CertificateSummary;
import org.ralsarex.idc.core.CertificateSummaryException;
import org.ralsarex.idc.core.Constant;
import org.ralsarex.idc.core.IDCException;
import org.ralsarex.util.properties.Properties;

/**
 * 
 * 
 * IDC Service，提供创建验证子系统内部session，和用户用户级认证
 * 
 * 
 */
public class IDCService extends HttpServlet {
	private static final long serialVersionUID = -1874311906999062027L;
	private ServletConfig config;

	public void init(ServletConfig config) throws ServletException {
		this.config = config;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException, IOException {

		String service_type = null;
		try {
			service_type = request.getParameter(Constant.IDC_SERVICE_TYPE);
			if (Constant.IDC_CREATE_CERTIFICATE.equals(service_type))
				createCertificate(request, response);
			else if (Constant.IDC_CERTIFICATE_VALIDATION.equals(service_type))
				certificateValidation(request, response);
			else {
				System.out.println("销毁门户SESSION");
				request.getSession().invalidate();
			}
			return;
		} finally {
			service_type = null;
		}
	}

	/**
	 * 创建Certificate并发送.这里开始单点登录的流程
	 */
	private void createCertificate(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException, IOException {
		String error = null;
		String language = request.getParameter("lang");
		String redirect_url = null;
		Properties properties = null;
		HttpSession session = null;
		Certificate certificate = null;
		// Language comes from the lang parameter, or else from the request locale, and selects the
		// bundle used for error text.
		if (null == language)
			language = request.getLocale().getLanguage();

		try {
			session = request.getSession();
			certificate = new Certificate();
			certificate.key = CertificateSummary.genkey();
			// Stored under its own generated key so the validation step can check that the
			// returning summary was started in this session.
			session.setAttribute(certificate.key, certificate);

			redirect_url = Assistant.getInstance().getFullPath(Constant.IDC_SERVICE_CERTIFICATE_VALIDATION);
			// Built in two layers: the original url is encoded into the validation address, which
			// is then encoded as a whole into the login address. This way the inner url stays a
			// single parameter after the outer layer is decoded.
			redirect_url += "&url=" + URLEncoder.encode(request.getParameter("url"), "UTF-8");
			redirect_url = Constant.IDS_SERVICE_LOGIN + "&url=" + URLEncoder.encode(redirect_url, "UTF-8");
			redirect_url += "&summary=" + URLEncoder.encode(CertificateSummary.encrypt(certificate), "UTF-8");
			logger("IDC创建证书成功，路由到IDS认证服务。URL：" + redirect_url);
			response.sendRedirect(redirect_url);
			return;
		} catch (IDCException e) {
			// An exception with a message key is localized with its arguments; any other exception
			// goes through "idc.error" with its class name and message.
			properties = new Properties(Constant.LOCALE, new Locale(language));
			error = properties.getString(e.getKey(), e.getArgs());
		} catch (Exception e) {
			properties = new Properties(Constant.LOCALE, new Locale(language));
			error = properties.getString("idc.error", e.getClass().getName(), e.getMessage());
		}
		// Reached only on failure; the original target, resolved by getRelatedPath, goes to the
		// error page with the encoded message and the language.
		String url = Assistant.getInstance().getEncodedURL(Assistant.getInstance().getRelatedPath(Assistant.getInstance().getRequestParameter("url")));
		String error_page = Assistant.getInstance().getRelatedPath(Constant.IDC_ERROR);
		error_page += "&url=" + url;
		error_page += "&error=" + Assistant.getInstance().getEncodedURL(error);
		error_page += "&lang=" + language;
		response.sendRedirect(error_page);
	}

	/**
	 * 认证证书。这里构造子系统session
	 */
	private void certificateValidation(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException, IOException {
		String error = null;
		String language = request.getParameter("lang");
		String summary = null;
		String redirect_url = null;
		Properties properties = null;
		Certificate certificate = null;

		HttpSession session = null;
		Object session_attribute = null;
		Cookie[] cookies = null;
		if (null == language)
			language = request.getLocale().getLanguage();

		try {
			summary = request.getParameter("summary");
			certificate = CertificateSummary.decrypt(summary);

			session = request.getSession();
			// The key lookup ties the summary to this session: a summary started in another
			// session, or one already used, finds nothing here and leads to the error path.
			session_attribute = session.getAttribute(certificate.key);
			if (null != session_attribute && (session_attribute instanceof Certificate)) {
				// Clearing the key makes the summary usable once; the certificate stored next is
				// what isLogin and getUID read.
				session.setAttribute(certificate.key, null);
				session.setAttribute(Constant.IDC_CERTIFICATE_NAME, certificate);
				logger("证书合法，正在初始化客户端Session信息");

				// The configured class is instantiated on each successful validation and cast to
				// ISessiongInfo before initSession is called.
				ISessiongInfo sessionInfo = (ISessiongInfo) Constant.SESSION_INFO.newInstance();
				sessionInfo.initSession(Assistant.getInstance());

				redirect_url = Assistant.getInstance().getFullPath(Assistant.getInstance().getRequestParameter("url"));
				logger("初始化客户端Session信息完成，路由到业务系统页面。URL：" + redirect_url);
				response.sendRedirect(redirect_url);
			} else
				throw new CertificateSummaryException("idc.decrypt.validFailed");
			return;
		} catch (IDCException e) {
			properties = new Properties(Constant.LOCALE, new Locale(language));
			error = properties.getString(e.getKey(), e.getArgs());
		} catch (Exception e) {
			properties = new Properties(Constant.LOCALE, new Locale(language));
			error = properties.getString("idc.error", e.getClass().getName(), e.getMessage());
		}
		String url = Assistant.getInstance().getEncodedURL(Assistant.getInstance().getRelatedPath(Assistant.getInstance().getRequestParameter("url")));
		String error_url = Assistant.getInstance().getFullPath(Constant.IDC_ERROR);
		error_url += "url=" + url;
		error_url += "&error=" + Assistant.getInstance().getEncodedURL(error);
		error_url += "&lang=" + language;

		session = request.getSession();
		// On failure the whole session is dropped and the IDS cookie is expired on the configured
		// domain and the root path, so the next request is not treated as logged in.
		session.invalidate();
		cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies)
				if (Constant.IDS_KEY_NAME.equals(cookie.getName())) {
					cookie.setMaxAge(0);
					cookie.setDomain(Constant.DOMAIN);
					cookie.setPath("/");
					response.addCookie(cookie);
					// Only the first matching cookie is expired.
					break;
				}
		}
		logger("用户证书校验失败，路由到错误页面。URL：" + error_url);
		response.sendRedirect(error_url);
	}

	/**
	 * 记录日志
	 */
	private void logger(String info) {
		if (Constant.DEBUG) {
			config.getServletContext().log(info);
		}
	}
}
