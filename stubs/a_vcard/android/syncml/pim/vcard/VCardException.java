/* Stand-in for a_vcard (vCard parser, not served on Maven Central). */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
