/* Stand-in for a_vcard (vCard parser, not served on Maven Central): collects the parsed entries. */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
    public List<VNode> vNodeList = new ArrayList<>();
}
