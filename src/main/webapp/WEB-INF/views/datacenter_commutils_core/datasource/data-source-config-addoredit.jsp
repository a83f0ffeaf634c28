<!DOCTYPE html>
<html><head><title>数据源</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>${empty rdata ? '添加' : '编辑'}数据源</h3>
<form id="f" onsubmit="save(); return false;">
<input type="hidden" name="pkid" value="${rdata.PKID}">
<input type="hidden" name="data_source_param_token" value="${sessionScope.data_source_param_token}">
<input type="hidden" name="adaptercode" value="<c:out value='${rdata.ADAPTERCODE}' />">
<input type="hidden" name="adaptername" value="<c:out value='${rdata.ADAPTERNAME}' />">
<p>编码 <input name="datasourcecode" required value="<c:out value='${rdata.DATASOURCECODE}' />"> <button type="button" onclick="check()">检查</button></p>
<p>名称 <input name="datasourcename" required value="<c:out value='${rdata.DATASOURCENAME}' />"></p>
<p>驱动 <input name="dirverclass" required value="<c:out value='${rdata.DRIVERCLASS}' />"></p>
<p>连接串 <input name="jdbcurl" size="60" required value="<c:out value='${rdata.JDBCURL}' />"></p>
<p>用户 <input name="username" value="<c:out value='${rdata.USERNAME}' />"></p>
<p>密码 <input name="password" type="password" required></p>
<p>备注 <input name="remarks" value="<c:out value='${rdata.REMARKS}' />"></p>
<button type="button" onclick="test()">测试连接</button> <button>保存</button> <a href="data-source-config!showlist">返回</a>
</form>
<p id="msg"></p>
<script>
// textbook RSA with the session's public key: the password's UTF-8 bytes as one number m, sent as hex of m^e mod n
function encrypt(s) {
	var h = '', n = BigInt('0x${modulus_16}'), e = BigInt('0x${exponent}'), r = 1n;
	new TextEncoder().encode(s).forEach(function (b) { h += (b < 16 ? '0' : '') + b.toString(16); });
	for (var m = BigInt('0x' + h); e > 0n; e >>= 1n, m = m * m % n) if (e & 1n) r = r * m % n;
	return r.toString(16);
}
function show(r) { msg.innerHTML = r.msg || '成功'; }
function check() {
	post('data-source-config!checkcode', { datasourcecode: f.datasourcecode.value, pkid: f.pkid.value })
		.then(function (r) { msg.textContent = r == 'success' ? '编码可用' : '编码已存在'; });
}
function test() {
	post('data-source-config!testconnection', { driverClass: f.dirverclass.value, jdbcUrl: f.jdbcurl.value,
		user: f.username.value, password: encrypt(f.password.value) }).then(function (r) { show(JSON.parse(r)); });
}
function save() {
	var data = new FormData(f);
	data.set('password', encrypt(f.password.value));
	post('data-source-config!savedatasource', data).then(function (r) {
		r = JSON.parse(r);
		if (r.code == 1) location = 'data-source-config!showlist'; else show(r);
	});
}
</script>
</body></html>
