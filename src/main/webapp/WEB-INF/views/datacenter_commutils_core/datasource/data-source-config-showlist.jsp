<!DOCTYPE html>
<html><head><title>数据源</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>数据源</h3>
<p><a href="data-source-config!showaddoredit">添加数据源</a>
<button onclick="del()">删除所选</button>
<c:if test="${show_meta == '1'}"><button onclick="post('data-source-config!saveMetaDataSource', {}).then(function (r) { alert(JSON.parse(r).msg); location.reload(); })">从元数据导入</button></c:if></p>
<table border="1" id="list">
<tr><th></th><th>编码</th><th>名称</th><th>驱动</th><th>连接串</th><th>用户</th><th>更新时间</th><th></th></tr>
<c:forEach items="${pageInfo.list}" var="d">
<tr><td><input type="checkbox" value="${d.PKID}"></td><td><c:out value="${d.DATASOURCECODE}" /></td><td><c:out value="${d.DATASOURCENAME}" /></td>
<td><c:out value="${d.DRIVERCLASS}" /></td><td><c:out value="${d.JDBCURL}" /></td><td><c:out value="${d.USERNAME}" /></td><td>${d.UPDATETIME}</td>
<td><a href="data-source-config!showaddoredit?pkid=${d.PKID}">编辑</a> <a href="data-source-config!showAuthorize?pkid=${d.PKID}">授权</a></td></tr>
</c:forEach>
</table>
<%@ include file="/WEB-INF/views/_common/paging.jspf" %>
<script>
function del() {
	var id = [].map.call(document.querySelectorAll('#list :checked'), function (c) { return c.value; }).join(',');
	post('data-source-config!deletedatasource', { id: id }).then(function (r) { alert(r == 'success' ? '已删除' : '删除失败'); location.reload(); });
}
</script>
</body></html>
