<%@ page contentType="text/html; charset=UTF-8" %>
<%!
	/** 转义HTML。 */
	private String html(String text) {
		return null == text ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
%>
<html>
<head><title>错误</title></head>
<body>
	<p><%= html(request.getParameter("error")) %></p>
	<a href="<%= html(request.getParameter("url")) %>">返回</a>
</body>
</html>
