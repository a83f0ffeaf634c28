<!DOCTYPE html>
<html><head><title>选择告警用户</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>选择告警用户</h3>
<div id="tree" data-nodes="<c:out value='${treeData}' />" onchange="ids.value = [].map.call(this.querySelectorAll(':checked'), function (c) { return c.value; })"></div>
<p>已选 <input id="ids" size="80" readonly></p>
<script>
var el = document.getElementById('tree');
tree(el, JSON.parse(el.dataset.nodes), function (n) {
	var label = document.createElement('label'), box = label.appendChild(document.createElement('input'));
	box.type = 'checkbox';
	box.value = n.id;
	label.appendChild(document.createTextNode(n.name));
	return label;
});
</script>
</body></html>
