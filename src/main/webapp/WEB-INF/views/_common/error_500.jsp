<!DOCTYPE html>
<html><head><title>出错了</title></head>
<body>
<h3>出错了</h3>
<p><c:out value="${exception.message}" /></p>
</body></html>
