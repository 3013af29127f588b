/* Stand-in for a_vcard (vCard parser, not served on Maven Central): one parsed vCard entry. */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VNode {
    public String VName;
    /** Each property: name, params (TYPE values, upper case) and its value. */
    public List<PropertyNode> propList = new ArrayList<>();

    public static class PropertyNode {
        public String propName;
        public List<String> paramTypes = new ArrayList<>();
        public String propValue;
    }
}
