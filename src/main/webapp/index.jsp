<%@ page contentType="text/html; charset=UTF-8" import="org.ralsarex.idc.Assistant" %>
<% Assistant assistant = Assistant.getInstance(); %>
<html>
<head><title>门户</title></head>
<body>
<% if (assistant.isLogin()) { %>
	<p>已登录。UID：<%= assistant.getUID() %>，CUID：<%= assistant.getCUID() %></p>
	<a href="<%= assistant.getLogoutURL() %>">注销</a>
<% } else { %>
	<p>未登录。</p>
<% } %>
</body>
</html>
