<!DOCTYPE html>
<html><head><title>告警邮件用户</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>告警邮件用户</h3>
<form>姓名 <input name="USER_NAME" value="<c:out value='${param.USER_NAME}' />"> 邮箱 <input name="EMAIL" value="<c:out value='${param.EMAIL}' />">
<button>查询</button> <a href="sendUserManageAddOrUpate">添加用户</a> <a href="alarmUserTree">用户树</a></form>
<table border="1">
<tr><th>姓名</th><th>登录名</th><th>部门</th><th>电话</th><th>邮箱</th><th>创建时间</th><th></th></tr>
<c:forEach items="${pageInfo.list}" var="u">
<tr><td><c:out value="${u.USER_NAME}" /></td><td><c:out value="${u.LOGIN_NAME}" /></td><td><c:out value="${u.DEPT_NAME}" /></td>
<td><c:out value="${u.PHONE}" /></td><td><c:out value="${u.EMAIL}" /></td><td>${u.CREATETIME}</td>
<td><a href="sendUserManageAddOrUpate?PKID=${u.PKID}">编辑</a>
<a href="#" onclick="post('sendUserManageDel', { PKID: '${u.PKID}' }).then(function () { location.reload(); })">删除</a></td></tr>
</c:forEach>
</table>
<%@ include file="/WEB-INF/views/_common/paging.jspf" %>
</body></html>
