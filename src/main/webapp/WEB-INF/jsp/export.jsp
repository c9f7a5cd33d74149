<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Bouwplannen exporteren</title></head>
<body>
<p>Ingelogd als <c:out value="${actionBean.naamGebruiker}"/></p>
<stripes:messages/>
<stripes:errors/>
<stripes:form beanclass="nl.b3p.pzh.rwbp.stripes.ExportActionBean">
    <table>
        <tr><th></th><th>Id</th><th>Naam</th><th>Gemeente</th></tr>
        <c:forEach var="p" items="${actionBean.plannen}">
            <tr><td><stripes:checkbox name="geselecteerdePlannen" value="${p.id}"/></td><td>${p.id}</td>
                <td><c:out value="${p.naam}"/></td><td><c:out value="${p.gemeente.naam}"/></td></tr>
        </c:forEach>
    </table>
    <c:forEach var="t" items="exporteenvoudig,exportvolledig,exportperperiode,exportpertype,rapportpertype,rapportperperiode,rapporthov">
        <label><stripes:checkbox name="${t}"/>${t}</label>
    </c:forEach>
    <p><stripes:submit name="export" value="Exporteren"/></p>
</stripes:form>
</body>
</html>
