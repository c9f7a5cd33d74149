package nl.b3p.pzh.rwbp.parse;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.buffer.BufferOp;

import java.io.InputStream;
import java.util.List;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.Gebruiker;

/**
 * Abstracte class voor het laden van bouwplannen uit een bron. Een parser produceert 
 * een lijst van plannen voordat deze wordt opgeslagen. De geparsede bouwplannen worden hierbij
 * niet opgeslagen. De planningen en realisaties worden ook niet gevuld.
 */
public abstract class Parser {

    /**
     * parse het bestand met de bron data en creeert bouwplannen.
     * @param datastream
     * @param gebruiker de gebruiker die de handeling uitvoert.
     * @return een lijst met nieuwe bouwplannen
     * @throws Exception 
     */
    public abstract List<Bouwplan> parse(InputStream datastream, Gebruiker gebruiker) throws Exception;

    /**
     * de opgeslagen geometrie in de database is altijd een Polygon. Als er een 
     * andere geometrie dan een polygon wordt meegegeven vindt een conversie plaats.
     * @param geom
     * @return polygon
     * @throws Exception 
     */
    public Polygon correctGeometry(Geometry geom) throws Exception {
        // Stays null for geometry types that none of the branches handle, so those come back as
        // null.
        Polygon p = null;
        if (geom == null) {
            return null;
        }
        // Checks validity before the type, so an invalid geometry of any type fails with its WKT
        // in the message.
        if (!geom.isValid()) {
            throw new Exception("Geometry is niet valide. Geometrie(als wkt): " + geom.toText());
        } else if (geom instanceof Polygon) {
            p = (Polygon) geom;
        } else if (geom instanceof MultiPolygon) {
            MultiPolygon mp = (MultiPolygon) geom;
            // Rejects more than one part. An empty MultiPolygon comes back as null, like a missing
            // geometry.
            if (mp.getNumGeometries() > 1) {
                throw new Exception("Momenteel worden alleen enkele geometrien ondersteund. Multipolygonen met meerdere polygonen worden niet opgeslagen.");
            }
            p = mp.isEmpty() ? null : (Polygon) mp.getGeometryN(0);
        } else if (geom instanceof Point) {
            // conversie naar Polygon 
            p = (Polygon) ((Point) geom).buffer(1d, 4, BufferOp.CAP_SQUARE);
        }
        if (p != null) {
            // Stamps the result as SRID 28992 without reprojecting it, so the coordinates must
            // already be in that system.
            p.setSRID(28992);
        }
        return p;
    }
}
