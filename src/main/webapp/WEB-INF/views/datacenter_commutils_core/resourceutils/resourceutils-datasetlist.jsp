<!DOCTYPE html>
<html><head><title>数据集</title></head>
<body>
<h3>数据集</h3>
<p>数据管理平台：<c:out value="${host}" /></p>
<table border="1">
<tr><th>名称</th><th>报表地址</th><th></th></tr>
<c:forEach items="${pageInfo.list}" var="d">
<tr><td><c:out value="${d.DATASETNAME}" /></td><td><c:out value="${d.REPORT_URL}" /></td>
<td><a href="reportcolumntree?datasetid=<c:out value='${d.DATASET_ID}' />">报表字段</a></td></tr>
</c:forEach>
</table>
<%@ include file="/WEB-INF/views/_common/paging.jspf" %>
</body></html>
