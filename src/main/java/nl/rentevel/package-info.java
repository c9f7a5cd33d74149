/** JAXB binding of the Planinformatie XML read by XMLParser; every class binds its fields. */
@XmlAccessorType(XmlAccessType.FIELD)
package nl.rentevel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
