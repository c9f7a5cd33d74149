/* Stand-in for the maker's nl.b3p.commons.csv.CsvOutputStream (not served): writes records of separated, quoted-when-needed fields. */
package nl.b3p.commons.csv;

import java.io.IOException;
import java.io.Writer;

public class CsvOutputStream {

    private final Writer out;
    private final char separator;
    private final boolean quoteAll;

    public CsvOutputStream(Writer out, char separator, boolean quoteAll) {
        this.out = out;
        this.separator = separator;
        this.quoteAll = quoteAll;
    }

    /** A field holding the separator, a quote or a line break is quoted, its quotes doubled. */
    public void writeRecord(String[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                out.write(separator);
            }
            String v = values[i] == null ? "" : values[i];
            if (quoteAll || v.indexOf(separator) >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0) {
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            }
            out.write(v);
        }
        out.write("\r\n");
    }

    public void close() throws IOException {
        out.close();
    }
}
