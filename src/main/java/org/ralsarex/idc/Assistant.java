/*
 * Holds the current HTTP request and response in one instance per thread and offers helpers over
 * them: session and parameter access, a login check, a redirect into the certificate service, and
 * building absolute or context-relative URLs. IDCFilter sets the two fields before the request is
 * handled and clears them afterwards, so any method reading them works only inside that window and
 * on that thread. isLogin, getUID and getCUID read the certificate that IDCService stores in the
 * session.
 */
package org.ralsarex.idc;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ralsarex.idc.core.Certificate;
import org.ralsarex.idc.core.Constant;
import org.ralsarex.idc.core.IDCException;

/**
 * 
 * 
 * 门户提供的工具类，负责得到Request、Response等...
 * 
 * 
 */
public class Assistant implements Serializable {
	private static final long serialVersionUID = 2698451802342890253L;
	/**
	 * One instance per thread, created lazily by getInstance; because threads are reused across
	 * requests, the fields must be reset for every request.
	 */
	private static final ThreadLocal<Assistant> localassistant = new ThreadLocal<Assistant>();
	/**
	 * Transient, so serializing the instance never writes the request or response; null outside a
	 * filtered request.
	 */
	protected transient HttpServletRequest httpservletrequest;
	protected transient HttpServletResponse httpservletresponse;

	private Assistant() {
	}

	/**
	 * (static) 获得Assistant实例
	 */
	public static Assistant getInstance() {
		Assistant assistant = null;
		try {
			assistant = localassistant.get();
			if (null == assistant) {
				assistant = new Assistant();
				localassistant.set(assistant);
			}
			return assistant;
		} finally {
			assistant = null;
		}
	}

	// ======================================================================
	// Public
	// ======================================================================

	/**
	 * 获得HttpServletRequest实例
	 */
	public HttpServletRequest getRequest() {
		return httpservletrequest;
	}

	/**
	 * 获得HttpServletResponse实例
	 */
	public HttpServletResponse getResponse() {
		return httpservletresponse;
	}

	/**
	 * 获得当前Session内对象
	 * 
	 * @param String
	 *            name // 对象的Key
	 * @return Object // 对象
	 */
	public Object getSessionAttribute(String name) {
		// Calls getSession() without arguments, so even reading an attribute creates a session
		// when none exists yet.
		return httpservletrequest.getSession().getAttribute(name);
	}

	/**
	 * 设置当前Session内对象
	 * 
	 * @param String
	 *            name // 对象的Key
	 * @param Object
	 *            value // 对象
	 */
	public void setSessionAttribute(String name, Object value) {
		httpservletrequest.getSession().setAttribute(name, value);
	}

	/**
	 * 获得Request内参数
	 * 
	 * @param String
	 *            name // 参数的key
	 * @return String // 参数的值
	 */
	public String getRequestParameter(String name) {
		return httpservletrequest.getParameter(name);
	}

	/**
	 * 获得ServletContext实例
	 */
	public ServletContext getServletContext() {
		return httpservletrequest.getSession().getServletContext();
	}

	/**
	 * 从request里面获得true/false
	 */
	public boolean getBoolean(String paramName) {
		String param = null;
		try {
			param = httpservletrequest.getParameter(paramName);
			if (param == null)
				return false;
			// Spaces are trimmed, then only a case-insensitive "true" yields true: " TRUE " gives
			// true, while "yes" or "1" give false; any exception also gives false.
			param = param.trim();
			return Boolean.parseBoolean(param);
		} catch (Throwable t) {
			return false;
		} finally {
			param = null;
		}
	}

	/**
	 * 获得用户登录状态。已登录：true
	 */
	public boolean isLogin() {
		boolean islogin = false;
		Certificate certificate = null;
		Cookie[] cookies = null;
		try {
			cookies = httpservletrequest.getCookies();
			if (cookies != null) {
				// A cookie with the IDS key name and any non-null value marks the browser as
				// logged in at the identity server.
				for (Cookie cookie : cookies) {
					if (Constant.IDS_KEY_NAME.equals(cookie.getName())) {
						if (null != cookie.getValue())
							islogin = true;
					}
				}
			}
			certificate = (Certificate) getSessionAttribute(Constant.IDC_CERTIFICATE_NAME);
			// The cookie alone is not enough: this session must also hold a certificate with a
			// uid, which is not the case after the session has been invalidated.
			return islogin && null != certificate && null != certificate.uid;
		} finally {
			certificate = null;
			cookies = null;
		}
	}

	/**
	 * 跳转Login页面
	 */
	public void redirectLogin() throws IOException {
		String url = null;
		String redirect_url = null;
		try {
			// The return target is the servlet path plus query, without the context path, for
			// example "/a/b.jsp?x=1"; encoding keeps its own ? and & inside the url parameter.
			url = httpservletrequest.getServletPath();
			if (null != httpservletrequest.getQueryString())
				url += "?" + httpservletrequest.getQueryString();

			redirect_url = getFullPath(Constant.IDC_SERVICE_CREATE_CERTIFICATE);
			redirect_url += "&url=" + URLEncoder.encode(url, "UTF-8");
			httpservletresponse.sendRedirect(redirect_url);
		} catch (UnsupportedEncodingException e) {
			throw new IDCException("idc.invalidEncoding", e, "UTF-8", url);
		} finally {
			url = null;
			redirect_url = null;
		}
	}

	/**
	 * 获得Logout URL
	 */
	public String getLogoutURL() throws UnsupportedEncodingException {
		return Constant.IDS_SERVICE_LOGOUT + "&url=" + URLEncoder.encode(getFullPath(), "UTF-8");
	}

	/**
	 * 获得“uid”属性
	 */
	public String getUID() {
		return getMap().get("uid");
	}

	/**
	 * 获得“cuid”属性
	 */
	public String getCUID() {
		return getMap().get(Constant.IDC_NAME);
	}

	/**
	 * 拆分UID成Map
	 */
	private Map<String, String> getMap() {
		Map<String, String> map = null;
		Certificate certificate = null;
		try {
			map = new HashMap<String, String>();
			certificate = (Certificate) getSessionAttribute(Constant.IDC_CERTIFICATE_NAME);
			// The uid is read as pairs like "uid:42;cuid:7", which give {uid=42, cuid=7}; each
			// piece needs a colon. With no certificate the map is empty and the getters return
			// null.
			if (null != certificate)
				for (String temp : certificate.uid.split(";"))
					map.put(temp.split(":")[0], temp.split(":")[1]);
			return map;
		} finally {
			certificate = null;
			map = null;
		}
	}

	/**
	 * 获得服务器+ContextPath(“/”结束)
	 */
	private String getFullPath() {
		return getFullPath("");
	}

	/**
	 * 获得服务器+ContextPath+”/xxx”
	 */
	public String getFullPath(String link_url) {
		String context_path = null;
		try {
			context_path = httpservletrequest.getContextPath();
			if (!context_path.endsWith("/"))
				context_path += "/";
			if (link_url.startsWith("/"))
				link_url = link_url.substring(1);

			return "http://" + httpservletrequest.getHeader("host") + context_path + link_url;
		} finally {
			context_path = null;
		}
	}

	/**
	 * 自动相对路径解析。绝对路径补ContextPath，否则补当前Servlet目录。
	 */
	public String getRelatedPath(String link_url) {
		String context_path = null;
		String current_path = null;
		String current_directory = null;
		try {
			context_path = httpservletrequest.getContextPath();
			// Absolute links only get the context path, so "/c.jsp" gives "/app/c.jsp"; with
			// servlet path "/a/b.jsp", "c.jsp" gives "/app/a/c.jsp".
			if (link_url.startsWith("/"))
				return context_path + link_url;
			current_path = context_path + httpservletrequest.getServletPath();
			current_directory = current_path.substring(0, current_path.lastIndexOf("/"));
			return current_directory + "/" + link_url;
		} finally {
			context_path = null;
			current_path = null;
			current_directory = null;
		}
	}

	/**
	 * 对URL进行编码
	 */
	public String getEncodedURL(String url) throws UnsupportedEncodingException {
		// Null becomes an empty string so callers can append the result to a query without
		// checking.
		if (url == null)
			return "";
		return URLEncoder.encode(url, "UTF-8");
	}
}
