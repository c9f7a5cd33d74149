/* Stand-in for GeoTools' org.geotools.data.Transaction: writes that take effect on commit. */
package org.geotools.data;

import java.io.IOException;
import java.util.concurrent.Callable;

public interface Transaction {

    /** Adds work that commit runs and rollback drops. */
    void addWork(Callable<Object> work);

    void commit() throws IOException;

    void rollback() throws IOException;

    void close();
}
