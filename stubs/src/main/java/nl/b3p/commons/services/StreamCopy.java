/* Stand-in for the maker's nl.b3p.commons.services.StreamCopy (not served): copies a stream, leaving both open. */
package nl.b3p.commons.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopy {

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
