package nl.rentevel;

import javax.xml.bind.annotation.XmlAnyElement;
import org.w3c.dom.Element;

/** Holds the GML geometry element of a plan as DOM. */
public class Geometrie {
    @XmlAnyElement
    private Element any;

    public Element getAny() { return any; }
}
