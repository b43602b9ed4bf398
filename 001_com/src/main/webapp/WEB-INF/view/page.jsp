<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="root" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Rule Engine - ${page}</title></head>
<body>
<header>
    <h1>Rule Engine - ${page}</h1>
    <p>Version: ${version} | Bandwidth update mode: ${dynamicBandwidthUpdateMode}</p>
    <nav>
        <a href="${root}/home">Status</a> |
        <a href="${root}/networkElements">Network Elements</a> |
        <a href="${root}/memory">Memory</a> |
        <a href="${root}/cpu">CPU</a> |
        <a href="${root}/generalConfiguration">General Configuration</a> |
        <a href="${root}/rulesConfiguration">QoE Rules</a> |
        <a href="${root}/api">API</a> |
        <a href="${root}/listUploadedFiles">Uploads</a> |
        <a href="${root}/logout">Logout</a>
    </nav>
    <c:if test="${not empty message}"><p class="msg">${message}</p></c:if>
</header>
<c:if test="${userClickHome}">
    <section id="status"><h2>Network units status</h2><a href="${root}/netUnitsStatusReport">/netUnitsStatusReport</a></section>
</c:if>
<c:if test="${userClickNetworkElements}">
    <section id="networkElements"><h2>Network elements</h2><a href="${root}/statistics/managedAOSDevices">/statistics/managedAOSDevices</a> <a href="${root}/statistics/topologyChart">/statistics/topologyChart</a></section>
</c:if>
<c:if test="${userClickMemory}">
    <section id="memory"><h2>Memory utilization</h2><a href="${root}/system/memoryUsageValue">/system/memoryUsageValue</a></section>
</c:if>
<c:if test="${userClickCPU}">
    <section id="cpu"><h2>CPU utilization</h2><a href="${root}/system/cpuChartData">/system/cpuChartData</a></section>
</c:if>
<c:if test="${userClickAPI}">
    <section id="api"><h2>API</h2><a href="${root}/configuration">/configuration</a> <a href="${root}/netUnitsStatusReport">/netUnitsStatusReport</a> <a href="${root}/statistics/netUnits">/statistics/netUnits</a></section>
</c:if>
<c:if test="${userClickGeneralConfig}">
    <section id="generalConfiguration"><h2>General configuration</h2><a href="${root}/configuration">/configuration</a></section>
</c:if>
<c:if test="${userClickRulesConfig}">
    <section id="rulesConfiguration"><h2>QoE rules</h2><a href="${root}/qoeRulesCatalog">/qoeRulesCatalog</a> <a href="${root}/getDRL">/getDRL</a></section>
</c:if>
</body>
</html>
