/* Stand-in for GeoTools' org.geotools.data.DefaultTransaction: work kept until commit runs it in order. */
package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps queued Callables, whereas GeoTools transactions hand commit and rollback to a State object
 * kept per store.
 */
public class DefaultTransaction implements Transaction {

    private final String handle;
    private final List<Callable<Object>> work = new ArrayList<Callable<Object>>();

    public DefaultTransaction(String handle) {
        this.handle = handle;
    }

    public void addWork(Callable<Object> w) {
        work.add(w);
    }

    public void commit() throws IOException {
        List<Callable<Object>> todo = new ArrayList<Callable<Object>>(work);
        work.clear();
        for (Callable<Object> w : todo) {
            try {
                w.call();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Transaction " + handle + " failed", e);
            }
        }
    }

    public void rollback() {
        work.clear();
    }

    public void close() {
        work.clear();
    }
}
