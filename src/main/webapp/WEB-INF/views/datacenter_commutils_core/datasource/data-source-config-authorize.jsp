<!DOCTYPE html>
<html><head><title>数据源授权</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>数据源授权：<c:out value="${datasource.DATASOURCENAME}" /></h3>
<form onsubmit="post('data-source-config!saveDataSourceUser', new FormData(this)).then(function (r) { r = JSON.parse(r); if (r.code == 1) location.reload(); else alert(r.msg); }); return false;">
<input type="hidden" name="datasource_id" value="${datasource.PKID}">
登录名 <input name="loginNames" placeholder="zhangsan,lisi"> 姓名 <input name="userNames" placeholder="张三,李四"> <button>授权</button>
</form>
<table border="1">
<tr><th>登录名</th><th>姓名</th><th></th></tr>
<c:forEach items="${pageInfo.list}" var="u">
<tr><td><c:out value="${u.LOGIN_NAME}" /></td><td><c:out value="${u.USER_NAME}" /></td>
<td><a href="#" onclick="post('data-source-config!deleteDataSourceUser', { id: '${u.DATASOURCEUSER_ID}' }).then(function () { location.reload(); })">取消授权</a></td></tr>
</c:forEach>
</table>
<%@ include file="/WEB-INF/views/_common/paging.jspf" %>
<a href="data-source-config!showlist">返回</a>
</body></html>
