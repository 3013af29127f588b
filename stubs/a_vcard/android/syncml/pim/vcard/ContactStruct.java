/*
 * Stand-in for a_vcard (vCard parser, not served on Maven Central): a contact read from one VNode
 * (FN or N for the name, TEL for phones, EMAIL as contact method kind 1).
 */
package a_vcard.android.syncml.pim.vcard;

import android.provider.ContactsContract;

import a_vcard.android.syncml.pim.VNode;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {
    public String name;
    public List<PhoneData> phoneList;
    public List<ContactMethod> contactmethodList;

    public static class PhoneData {
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    public static class ContactMethod {
        /** 1 is e-mail. */
        public int kind;
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    /**
     * In this stub nameOrderType is never read, and a name built from N always joins the family,
     * middle and given parts with no separator; the a_vcard method uses nameOrderType to choose
     * the order of those parts.
     */
    public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
        ContactStruct c = new ContactStruct();
        String nField = null;
        for (VNode.PropertyNode p : node.propList) {
            if ("FN".equals(p.propName)) {
                c.name = p.propValue;
            } else if ("N".equals(p.propName)) {
                nField = p.propValue;
            } else if ("TEL".equals(p.propName)) {
                PhoneData d = new PhoneData();
                d.data = p.propValue;
                d.type = phoneType(p.paramTypes);
                d.isPrimary = p.paramTypes.contains("PREF");
                if (c.phoneList == null) {
                    c.phoneList = new ArrayList<>();
                }
                c.phoneList.add(d);
            } else if ("EMAIL".equals(p.propName)) {
                ContactMethod m = new ContactMethod();
                m.kind = 1;
                m.data = p.propValue;
                m.type = p.paramTypes.contains("WORK") ? ContactsContract.CommonDataKinds.Email.TYPE_WORK
                        : p.paramTypes.contains("HOME") ? ContactsContract.CommonDataKinds.Email.TYPE_HOME
                        : ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                if (c.contactmethodList == null) {
                    c.contactmethodList = new ArrayList<>();
                }
                c.contactmethodList.add(m);
            }
        }
        if ((c.name == null || c.name.isEmpty()) && nField != null) {
            // N is family;given;middle;prefix;suffix
            String[] parts = nField.split(";", -1);
            StringBuilder sb = new StringBuilder();
            if (parts.length > 0) {
                sb.append(parts[0]);
            }
            if (parts.length > 2) {
                sb.append(parts[2]);
            }
            if (parts.length > 1) {
                sb.append(parts[1]);
            }
            c.name = sb.toString();
        }
        return c;
    }

    private static int phoneType(List<String> types) {
        if (types.contains("CELL")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if (types.contains("WORK")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        if (types.contains("HOME")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }
        return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }
}
