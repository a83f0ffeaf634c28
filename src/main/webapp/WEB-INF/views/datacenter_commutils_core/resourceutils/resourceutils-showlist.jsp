<!DOCTYPE html>
<html><head><title>资源目录</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>资源目录</h3>
<div id="tree">
<c:forEach items="${lists}" var="n"><i hidden data-id="<c:out value='${n.id}' />" data-p-id="<c:out value='${n.pId}' />" data-name="<c:out value='${n.name}' />"></i></c:forEach>
</div>
<script>
var el = document.getElementById('tree');
tree(el, [].map.call(el.children, function (i) { return i.dataset; }), function (n) {
	var a = document.createElement('a');
	a.href = 'datasetlist?catalogid=' + encodeURIComponent(n.id);
	a.target = 'datasets';
	a.textContent = n.name;
	return a;
});
</script>
</body></html>
