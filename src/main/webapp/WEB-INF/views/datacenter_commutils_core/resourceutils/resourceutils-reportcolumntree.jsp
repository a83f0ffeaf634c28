<!DOCTYPE html>
<html><head><title>报表字段</title><%@ include file="/WEB-INF/views/_common/common.jspf" %></head>
<body>
<h3>报表字段</h3>
<div id="tree" data-datasetid="<c:out value='${datasetid}' />"></div>
<script>
var el = document.getElementById('tree');
fetch('getDataSetReportColumns?datasetid=' + encodeURIComponent(el.dataset.datasetid))
	.then(function (r) { return r.json(); }).then(function (nodes) { tree(el, nodes); });
</script>
</body></html>
