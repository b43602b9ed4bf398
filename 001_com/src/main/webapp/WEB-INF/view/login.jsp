<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Rule Engine - Login</title></head>
<body>
<h1>Rule Engine</h1>
<c:if test="${not empty errorMsg}"><p class="error">${errorMsg}</p></c:if>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/login">
    <label>User <input type="text" name="username"></label>
    <label>Password <input type="password" name="password"></label>
    <button type="submit">Login</button>
</form>
</body>
</html>
