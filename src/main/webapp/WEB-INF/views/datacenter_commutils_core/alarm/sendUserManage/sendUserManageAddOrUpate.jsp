<!DOCTYPE html>
<html><head><title>${title}</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>${title}</h3>
<form id="f" onsubmit="post('sendUserManageSave', new FormData(this)).then(function (r) { if (r == 'success') location = 'sendUserManageList'; }); return false;">
<input type="hidden" name="PKID" value="${user.PKID}">
<p>OU用户ID <input name="USER_ID" value="<c:out value='${user.USER_ID}' />"> <button type="button" onclick="ou()">从OU获取</button></p>
<c:forEach items="LOGIN_NAME:登录名,USER_NAME:姓名,DEPT_CODE:部门编码,DEPT_NAME:部门,PHONE:电话,EMAIL:邮箱" var="field">
<c:set var="kv" value="${field.split(':')}" />
<p>${kv[1]} <input name="${kv[0]}" value="<c:out value='${user[kv[0]]}' />"></p>
</c:forEach>
<button>保存</button> <a href="sendUserManageList">返回</a>
</form>
<script>
function ou() {
	fetch('searchOuUserInfo?id=' + encodeURIComponent(f.USER_ID.value)).then(function (r) { return r.text(); }).then(function (t) {
		var u = t ? JSON.parse(t) : {};
		for (var k in u) if (f[k]) f[k].value = u[k];
	});
}
</script>
</body></html>
