<!DOCTYPE html>
<html><head><title>资源目录与数据集</title></head>
<body>
<iframe src="showlist" width="30%" height="600"></iframe>
<iframe name="datasets" width="65%" height="600"></iframe>
</body></html>
