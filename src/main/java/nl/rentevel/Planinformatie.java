package nl.rentevel;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** Root element {@code <planinformatie>}: a list of bouwplannen. */
@XmlRootElement
public class Planinformatie {
    private Bouwplannen bouwplannen;

    public Bouwplannen getBouwplannen() { return bouwplannen; }

    public static class Bouwplannen {
        private List<Bouwplan> bouwplan;

        public List<Bouwplan> getBouwplan() {
            if (bouwplan == null) bouwplan = new ArrayList<Bouwplan>();
            return bouwplan;
        }
    }
}
