/*
 * Stand-in for a_vcard (vCard parser, not served on Maven Central): parses BEGIN:VCARD..END:VCARD
 * blocks, with folded lines and QUOTED-PRINTABLE values, into VNodes.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class VCardParser {

    /** Returns false when the text holds no complete vCard. */
    public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException {
        String unfolded = text.replace("\r\n", "\n").replaceAll("\n[ \t]", "").replaceAll("=\n", "");
        VNode node = null;
        boolean any = false;
        for (String line : unfolded.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String upper = line.toUpperCase();
            if (upper.startsWith("BEGIN:VCARD")) {
                node = new VNode();
                node.VName = "VCARD";
                continue;
            }
            if (upper.startsWith("END:VCARD")) {
                if (node == null) {
                    throw new VCardException("END:VCARD without BEGIN:VCARD");
                }
                builder.vNodeList.add(node);
                node = null;
                any = true;
                continue;
            }
            int colon = line.indexOf(':');
            if (node == null || colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            VNode.PropertyNode prop = new VNode.PropertyNode();
            prop.propName = head[0].toUpperCase();
            boolean qp = false;
            String cs = charset;
            for (int i = 1; i < head.length; i++) {
                String p = head[i].toUpperCase();
                if (p.equals("QUOTED-PRINTABLE") || p.equals("ENCODING=QUOTED-PRINTABLE")) {
                    qp = true;
                } else if (p.startsWith("CHARSET=")) {
                    cs = head[i].substring(8);
                } else if (p.startsWith("TYPE=")) {
                    for (String t : p.substring(5).split(",")) {
                        prop.paramTypes.add(t);
                    }
                } else {
                    prop.paramTypes.add(p);
                }
            }
            String value = line.substring(colon + 1);
            prop.propValue = qp ? decodeQuotedPrintable(value, cs) : value;
            node.propList.add(prop);
        }
        return any;
    }

    private static String decodeQuotedPrintable(String s, String charset) throws VCardException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        try {
            return out.toString(charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new VCardException(e.getMessage());
        }
    }
}
