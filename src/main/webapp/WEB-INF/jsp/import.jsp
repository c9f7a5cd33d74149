<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Bouwplannen importeren</title></head>
<body>
<p>Ingelogd als <c:out value="${actionBean.naamGebruiker}"/></p>
<stripes:messages/>
<stripes:errors/>
<ul>
    <c:forEach var="p" items="${actionBean.plannen}">
        <li><c:out value="${p.naam}"/></li>
    </c:forEach>
</ul>
<stripes:form beanclass="nl.b3p.pzh.rwbp.stripes.ImportActionBean">
    <p>Gezipte shapefile (.zip) of XML bestand (.xml): <stripes:file name="bestand"/></p>
    <stripes:submit name="upload" value="Importeren"/>
</stripes:form>
</body>
</html>
