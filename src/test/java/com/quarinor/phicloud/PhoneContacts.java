/*
 * Serves a contacts provider to Robolectric tests from a static list of name and number pairs.
 * install clears the list and registers the provider under the contacts authority, so it must run
 * before add. query turns the list into rows for the phone-data or contacts URI, and openAssetFile
 * writes one entry out as a vCard file. An entry's id is its 1-based position in the list.
 */
package com.quarinor.phicloud;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import com.quarinor.cloud.soho.router.ReadOnlyProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The phone's contacts for the cloud tests: {@link #add}ed names and numbers, each also as a vCard. */
public class PhoneContacts extends ReadOnlyProvider {

    /**
     * Static, so pairs added by a test are seen by the provider instance that Robolectric creates.
     * Each element is {name, number}.
     */
    private static final List<String[]> CONTACTS = new ArrayList<>();

    public static void install() {
        CONTACTS.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    public static void add(String name, String number) {
        CONTACTS.add(new String[]{name, number});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only these two URIs produce rows; any other URI gets an empty cursor with the chosen
        // columns.
        boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        // Without a projection, phone queries use contact_id, data1 and data2, and every other
        // query uses _id, display_name, lookup and has_phone_number.
        String[] columns = projection != null ? projection : phones
                ? new String[]{"contact_id", "data1", "data2"} : new String[]{"_id", "display_name", "lookup", "has_phone_number"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; (phones || contacts) && i < CONTACTS.size(); i++) {
            String id = String.valueOf(i + 1);
            // A selection is matched only by its ending, not parsed. For the second entry (id 2),
            // "_id=2" keeps the row, while "_id=12" skips it because it does not end in "=2".
            if (selection != null && !selection.endsWith("=" + id)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String column = columns[c];
                // Columns are filled by name: any column ending in _id, and lookup, get the id;
                // data1 gets the number; data2 and has_phone_number get the integer 1; every other
                // column gets the name.
                row[c] = column.endsWith("_id") || column.equals("lookup") ? id : column.equals("data1") ? CONTACTS.get(i)[1]
                        : column.equals("data2") || column.equals("has_phone_number") ? 1 : CONTACTS.get(i)[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The last path segment is read as the 1-based id, so a URI ending in 3 gives the third
        // entry. A non-numeric or out-of-range segment throws instead of returning a descriptor.
        String[] contact = CONTACTS.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        try {
            File card = File.createTempFile("contact", ".vcf");
            // Writes a vCard 2.1 with CRLF line ends, the name in both N and FN, and the number as
            // TEL;CELL.
            Files.write(card.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + contact[0] + ";;;\r\nFN:" + contact[0]
                    + "\r\nTEL;CELL:" + contact[1] + "\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
            return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            // A write failure is rethrown as FileNotFoundException, the only checked exception
            // this override declares.
            throw new FileNotFoundException(e.toString());
        }
    }
}
