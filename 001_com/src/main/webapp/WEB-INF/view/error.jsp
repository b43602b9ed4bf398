<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Rule Engine - Error</title></head>
<body>
<h1>Error ${statusCode}</h1>
<p>${exception}</p>
<a href="${pageContext.request.contextPath}/">Home</a>
</body>
</html>
