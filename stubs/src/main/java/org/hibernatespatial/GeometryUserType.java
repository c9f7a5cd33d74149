/* Stand-in for the old hibernatespatial GeometryUserType (not served): hands on to hibernate-spatial's JTS geometry type for PostGIS. */
package org.hibernatespatial;

import org.hibernate.spatial.JTSGeometryType;
import org.hibernate.spatial.dialect.postgis.PGGeometryTypeDescriptor;

public class GeometryUserType extends JTSGeometryType {

    public GeometryUserType() {
        super(PGGeometryTypeDescriptor.INSTANCE);
    }
}
