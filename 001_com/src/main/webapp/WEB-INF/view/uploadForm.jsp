<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Rule Engine - Uploads</title></head>
<body>
<h1>Uploaded files</h1>
<c:if test="${not empty message}"><p class="msg">${message}</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/fileUpload" enctype="multipart/form-data">
    <input type="file" name="file">
    <button type="submit">Upload</button>
</form>
<ul>
<c:forEach items="${files}" var="file"><li><a href="${file}">${file}</a></li></c:forEach>
</ul>
</body>
</html>
