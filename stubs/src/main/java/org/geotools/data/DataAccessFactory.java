/* Stand-in for GeoTools' org.geotools.data.DataAccessFactory: only its Param, the key of a connection parameter. */
package org.geotools.data;

public interface DataAccessFactory {

    class Param {

        public final String key;

        public Param(String key) {
            this.key = key;
        }
    }
}
