<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Gebruikersbeheer</title></head>
<body>
<p>Ingelogd als <c:out value="${actionBean.naamGebruiker}"/> |
    <a href="mailto:<c:out value="${actionBean.mail}"/>">Mail</a> |
    <a href="<c:out value="${actionBean.help}"/>">Help</a> |
    <a href="<c:out value="${actionBean.about}"/>">Over</a></p>
<stripes:messages/>
<stripes:errors/>

<h2>Gebruikers</h2>
<ul>
    <c:forEach var="g" items="${actionBean.gebruikersList}">
        <li><stripes:link beanclass="nl.b3p.pzh.rwbp.stripes.AdminUserActionBean" event="selectGebruiker">
            <stripes:param name="gebruikerid" value="${g.id}"/><c:out value="${g.username}"/></stripes:link>
            (<c:out value="${g.fullname}"/>)</li>
    </c:forEach>
</ul>
<stripes:link beanclass="nl.b3p.pzh.rwbp.stripes.AdminUserActionBean">Nieuwe gebruiker</stripes:link>

<stripes:form beanclass="nl.b3p.pzh.rwbp.stripes.AdminUserActionBean">
    <stripes:hidden name="user.id"/>
    <stripes:hidden name="nieuweGebruiker"/>
    <table>
        <tr><td>Gebruikersnaam</td><td><stripes:text name="user.username"/></td></tr>
        <tr><td>Volledige naam</td><td><stripes:text name="user.fullname"/></td></tr>
        <tr><td>E-mail</td><td><stripes:text name="user.email"/></td></tr>
        <tr><td>Telefoon</td><td><stripes:text name="user.phone"/></td></tr>
        <tr><td>Wachtwoord</td><td><stripes:password name="wachtwoord"/></td></tr>
        <tr><td>Toegang</td><td>
            <c:forEach var="t" items="gemeente,regio,provincie,rijk,beheerder">
                <label><stripes:radio name="toegang" value="${t}"/>${t}</label>
            </c:forEach></td></tr>
        <tr><td>Gemeente</td><td><stripes:select name="gemeente"><stripes:option value="">-</stripes:option>
            <stripes:options-collection collection="${actionBean.gemeenteList}" value="id" label="naam"/></stripes:select></td></tr>
        <tr><td>Regio</td><td><stripes:select name="regio"><stripes:option value="">-</stripes:option>
            <stripes:options-collection collection="${actionBean.regioList}" value="id" label="naam"/></stripes:select></td></tr>
        <tr><td>Provincie</td><td><stripes:select name="provincie"><stripes:option value="">-</stripes:option>
            <stripes:options-collection collection="${actionBean.provinciesList}" value="id" label="naam"/></stripes:select></td></tr>
    </table>
    <stripes:submit name="save" value="Opslaan"/>
    <stripes:submit name="delete" value="Verwijderen"/>
</stripes:form>
</body>
</html>
