/* Stand-in for GeoTools' org.geotools.xml.Parser (GeoTools is not served): reads one GML 2
   geometry by handing on to JTS's GMLReader with the GeometryFactory registered in the
   configuration's context (a default factory when none is registered). */
package org.geotools.xml;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.gml2.GMLReader;
import java.io.IOException;
import java.io.Reader;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;

public class Parser {
    private final Configuration configuration;

    public Parser(Configuration configuration) {
        this.configuration = configuration;
    }

    public Object parse(Reader reader) throws IOException, SAXException, ParserConfigurationException {
        GeometryFactory gf = (GeometryFactory) configuration.getContext().getComponentInstanceOfType(GeometryFactory.class);
        // Reads one geometry only; GeoTools parses whole GML documents.
        return new GMLReader().read(reader, gf != null ? gf : new GeometryFactory());
    }
}
