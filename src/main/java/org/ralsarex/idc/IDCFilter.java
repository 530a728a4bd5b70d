/*
 * Gates each filtered request: it binds the request and response to the thread's Assistant, then
 * either redirects to the login flow or passes the request on, and always unbinds both afterwards.
 */
package org.ralsarex.idc;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ralsarex.idc.core.Constant;

/**
 * 
 * 
 * IDC过滤器，对用户管理
 * 
 * 
 */
public class IDCFilter implements Filter {
	private FilterConfig config;

	/**
	 * 过滤请求
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// 设置request和response
		Assistant assistant = Assistant.getInstance();
		assistant.httpservletrequest = (HttpServletRequest) request;
		assistant.httpservletresponse = (HttpServletResponse) response;

		try {
			// 判断是否开启登录管理，以及用户登录状态
			if (Assistant.getInstance().getBoolean("linkage_portal_access") && !Assistant.getInstance().isLogin()) {
				Assistant.getInstance().redirectLogin();
			} else {
				// 继续内部servlet访问
				chain.doFilter(request, response);
			}

			return;
		} finally {
			// 请求结束，线程内不再留存request和response
			assistant.httpservletrequest = null;
			assistant.httpservletresponse = null;
		}
	}

	/**
	 * 初始化过滤器
	 */
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
		logger("启动IDC过滤器");
	}

	/**
	 * 销毁过滤器
	 */
	public void destroy() {

	}

	/**
	 * 记录日志
	 */
	public void logger(String info) {
		if (Constant.DEBUG) {
			config.getServletContext().log(info);
		}
	}

}
