/*
 * Reads the device address book through the ContentResolver, turns its rows into ContactInfoBean
 * objects, and moves contacts to and from a vCard file. getContactPage, getAllContacts and
 * searchContacts query the Contacts table for ids and display names and add pinyin from
 * PinyinHelper. getContactPage and fillContactDetails also query the Phone and Email data tables
 * by contact id to attach numbers and addresses. exportContacts and importContacts work on a vCard
 * file and set AppConstants.isUploading or isScanning while they run, and cacheContactVersions
 * records raw contact versions in AppConstants.cacheMap. Callers reach the methods through the
 * single instance returned by getInstance.
 */
package com.quarinor.phicloud.util;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.ContactInfoBean;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactUtils {
    public static final String TAG = "ContactUtils";
    /**
     * Created lazily by getInstance with double-checked locking; apart from TAG the class has no
     * other state, so each method's result depends only on its arguments, the provider and the
     * AppConstants and AppSettings values it reads.
     */
    private static ContactUtils instance = null;

    public static ContactUtils getInstance() {
        if (instance == null) {
            synchronized (ContactUtils.class) {
                if (instance == null) {
                    instance = new ContactUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one page of up to 80 contacts with name, pinyin, phones and emails filled in, but
     * without the id set; currentPage starts at 1 and becomes a row offset. Contacts with an empty
     * display name are dropped after paging, so a page can hold fewer than 80 beans even when more
     * contacts follow.
     */
    public List<ContactInfoBean> getContactPage(Context context, int currentPage) {
        //联系人对象集合
        List<ContactInfoBean> list = new ArrayList<>();
        //1.获取内容解析者
        ContentResolver cr = context.getContentResolver();
        //2.获取内容提供者的地址  com.android.contacts
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        //3.获取cursor，每页80条
        String[] projection;
        String sortOrder;
        // From KitKat on, rows are ordered by the provider's phonebook_label column, and before
        // that by display name; both branches append LIMIT and OFFSET to the sort order, so the
        // provider's SQL does the paging rather than this loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            projection = new String[]{ContactsContract.Contacts._ID, "phonebook_label", ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            // Example: page 1 gives offset 0 and rows 1 to 80, and page 3 gives (3-1)*80 = 160 and
            // rows 161 to 240; page 0 would give offset -80.
            currentPage = (currentPage - 1) * 80;
            sortOrder = "phonebook_label" + " limit 80 offset " + currentPage;
        } else {
            projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.SORT_KEY_PRIMARY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            currentPage = (currentPage - 1) * 80;
            sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " limit 80 offset " + currentPage;
        }
        //获取所有联系人
        Cursor cursor = cr.query(uri, projection, null, null, sortOrder);
        //判断在游标是否为空
        if (cursor.moveToFirst()) {
            //循环遍历
            String id;
            // moveToFirst is checked before the do-while so that an empty result skips the loop
            // entirely instead of reading a missing row.
            do {
                //取联系人的id和名字
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//联系人名称
                // An unnamed contact produces no bean but still uses one of the page's 80 rows.
                if (!TextUtils.isEmpty(name)) {
                    //将各联系人保存到 contactInfo对象中
                    ContactInfoBean contactInfo = new ContactInfoBean(name)//联系人名称
                            .setPinyin(PinyinHelper.toPinyin(name));//联系人名称的拼音
                    //取手机联系方式
                    String number;
                    int phoneType;
                    String email;
                    int emailType;
                    // The phone table is queried only when the contact row reports at least one
                    // phone number, while the email table is queried for every named contact.
                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        Cursor phones = cr.query(phoneUri, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                        if (phones.moveToFirst()) {
                            List<ContactInfoBean.PhoneInfo> phoneList = new ArrayList<>();
                            do {
                                // In the data table, data1 holds the number and data2 its type
                                // code, which getPhoneTypeLabel can turn into a label.
                                number = phones.getString(phones.getColumnIndex("data1"));  //手机号码
                                phoneType = phones.getInt(phones.getColumnIndex("data2"));
                                ContactInfoBean.PhoneInfo phoneInfo = new ContactInfoBean.PhoneInfo();
                                phoneInfo.type = phoneType;
                                phoneInfo.number = number;
                                phoneList.add(phoneInfo);
                            } while (phones.moveToNext());
                            // The list is set only when at least one phone row exists, so a
                            // contact without phones keeps whatever phone list the bean was
                            // created with; emails follow the same rule.
                            contactInfo.setPhoneList(phoneList);
                        }
                        phones.close();
                    }
                    Cursor emails = cr.query(emailUri, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
                    if (emails.moveToFirst()) {
                        List<ContactInfoBean.EmailInfo> emailList = new ArrayList<>();
                        do {
                            email = emails.getString(emails.getColumnIndex("data1"));
                            emailType = emails.getInt(emails.getColumnIndex("data2"));
                            ContactInfoBean.EmailInfo emailInfo = new ContactInfoBean.EmailInfo();
                            emailInfo.type = emailType;
                            emailInfo.email = email;
                            emailList.add(emailInfo);
                        } while (emails.moveToNext());
                        contactInfo.setEmail(emailList);
                    }
                    emails.close();
                    list.add(contactInfo);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Counts contacts with a non-empty display name, the same filter getContactPage applies, by
     * walking every row rather than asking the provider for a count.
     */
    public int getContactCount(Context context) {
        //获取内容解析者
        ContentResolver cr = context.getContentResolver();
        //获取内容提供者的地址  com.android.contacts
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        //获取cursor
        int count = 0;
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        //获取所有联系人
        Cursor cursor = cr.query(uri, projection, null, null, null);
        //判断在游标是否为空
        if (cursor.moveToFirst()) {
            //循环遍历
            do {
                //取联系人的名字
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                //只统计有名称的联系人
                if (!TextUtils.isEmpty(name)) {
                    count++;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * Lists every contact with id, name and pinyin but no phones or emails, which
     * fillContactDetails can add later using the id set here. Unlike getContactPage and
     * searchContacts, unnamed contacts are kept under a placeholder name instead of being dropped.
     */
    public List<ContactInfoBean> getAllContacts(Context context) {
        List<ContactInfoBean> list = new ArrayList<>();
        //1.获取内容解析者
        ContentResolver cr = context.getContentResolver();
        //2.获取内容提供者的地址  com.android.contacts
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        //3.获取cursor
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        //获取所有联系人
        Cursor cursor = cr.query(uri, projection, null, null, null);
        String name;
        //判断在游标是否为空
        if (cursor.moveToFirst()) {
            //循环遍历
            String id;
            do {
                //取联系人的名字
                name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                if (TextUtils.isEmpty(name)) {
                    Log.e("contact", "displayName:" + name);
                    // The placeholder is also what PinyinHelper converts, so every unnamed contact
                    // gets the same name and pinyin.
                    name = "(无姓名)";
                }
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                //将各联系人保存到 contactInfo对象中
                ContactInfoBean contactInfo = new ContactInfoBean(name)
                        .setPinyin(PinyinHelper.toPinyin(name));//联系人名称的拼音
                contactInfo.setId(id);
                list.add(contactInfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Walks the whole Contacts table with no SQL filter, converting each named contact to pinyin
     * and keeping those that match text, so the cost grows with the size of the address book on
     * every call.
     */
    public List<ContactInfoBean> searchContacts(Context context, String text) {
        List<ContactInfoBean> list = new ArrayList<>();
        //1.获取内容解析者
        ContentResolver cr = context.getContentResolver();
        //2.获取内容提供者的地址  com.android.contacts
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        //3.获取cursor
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        //获取所有联系人
        Cursor cursor = cr.query(uri, projection, null, null, null);
        //判断在游标是否为空
        if (cursor.moveToFirst()) {
            //循环遍历
            do {
                //取联系人的名字
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (TextUtils.isEmpty(name)) {
                    Log.e("contact", "displayName:" + name);
                    continue;
                }
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                //将各联系人保存到 contactInfo对象中
                ContactInfoBean contactInfo = new ContactInfoBean(name)
                        .setPinyin(PinyinHelper.toPinyin(name));//联系人名称的拼音
                // Both tests are case-sensitive substring checks, on the pinyin and on the raw
                // name; an empty text matches every named contact because contains("") is true.
                if (contactInfo.getPinyin().contains(text) || contactInfo.getName().contains(text)) {
                    contactInfo.setId(id);
                    list.add(contactInfo);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Adds phones and emails to the given bean, found by its id, and returns that same object. The
     * id must already be set, as getAllContacts and searchContacts do; since _ID is the table's
     * key, the outer loop runs at most once, and an unknown id returns the bean unchanged.
     */
    public ContactInfoBean fillContactDetails(Context context, ContactInfoBean contactInfo) {
        //1.获取内容解析者
        ContentResolver cr = context.getContentResolver();
        //2.获取内容提供者的地址  com.android.contacts
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        //3.获取cursor
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER};
        //查询指定id的联系人
        Cursor cursor = cr.query(uri, projection, ContactsContract.Contacts._ID +
                "=" + contactInfo.getId(), null, null);
        //判断在游标是否为空
        if (cursor.moveToFirst()) {
            do {
                //取手机联系方式
                String number;
                int phoneType;
                String email;
                int emailType;
                // Same rule as in getContactPage: phones are read only when HAS_PHONE_NUMBER is
                // positive, emails always.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor phones = cr.query(phoneUri, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactInfo.getId(), null, null);
                    if (phones.moveToFirst()) {
                        List<ContactInfoBean.PhoneInfo> phoneList = new ArrayList<>();
                        do {
                            number = phones.getString(phones.getColumnIndex("data1"));  //手机号码
                            phoneType = phones.getInt(phones.getColumnIndex("data2"));
                            ContactInfoBean.PhoneInfo phoneInfo = new ContactInfoBean.PhoneInfo();
                            phoneInfo.type = phoneType;
                            phoneInfo.number = number;
                            phoneList.add(phoneInfo);
                        } while (phones.moveToNext());
                        contactInfo.setPhoneList(phoneList);
                    }
                    phones.close();
                }
                Cursor emails = cr.query(emailUri, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactInfo.getId(), null, null);
                if (emails.moveToFirst()) {
                    List<ContactInfoBean.EmailInfo> emailList = new ArrayList<>();
                    do {
                        email = emails.getString(emails.getColumnIndex("data1"));
                        emailType = emails.getInt(emails.getColumnIndex("data2"));
                        ContactInfoBean.EmailInfo emailInfo = new ContactInfoBean.EmailInfo();
                        emailInfo.type = emailType;
                        emailInfo.email = email;
                        emailList.add(emailInfo);
                    } while (emails.moveToNext());
                    contactInfo.setEmail(emailList);
                }
                emails.close();

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactInfo;
    }

    /**
     * Writes the vCard of every contact, one after another, into the single file at
     * AppSettings.smsVcfPath and returns true on success. Any exception returns false and can
     * leave a partly written file; AppConstants.isUploading is true for the whole run and reset in
     * the finally block on both paths.
     */
    public boolean exportContacts() {
        AppConstants.isUploading = true;
        File file = new File(AppSettings.downloadDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        String vcfPath = AppSettings.smsVcfPath;
        File fileT = new File(vcfPath);
        // An earlier export at the same path is removed through FileUtils.deleteFileByRename
        // before the new file is opened.
        if (fileT.exists()) {
            FileUtils.deleteFileByRename(vcfPath);
        }
        Cursor cur = null;
        try {
            cur = BasePhiboxApp.getApplication().getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
            // LOOKUP_KEY identifies each contact; appending it to CONTENT_VCARD_URI asks the
            // provider for that contact's vCard text, which the loop below copies into the output
            // file in 1024-byte chunks.
            int index = cur.getColumnIndex(Contacts.LOOKUP_KEY);
            FileOutputStream out = new FileOutputStream(vcfPath);
            byte[] buffer = new byte[1024];
            while (cur.moveToNext()) {
                String lookupKey = cur.getString(index);
                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
                AssetFileDescriptor fd =
                        BasePhiboxApp.getApplication().getContentResolver().openAssetFileDescriptor(uri, "r");
                FileInputStream fis = fd.createInputStream();
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                fis.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
            AppConstants.isUploading = false;
            Log.i(TAG, "export contact finish");
        }
    }

    /**
     * Reads the whole file as UTF-8 into one string, parses it with VCardParser into VNodes, and
     * converts each node into a ContactInfoBean with name, pinyin, phones and emails; nothing is
     * written to the address book. An IOException or VCardException during reading or parsing
     * leaves the list empty, and isScanning is cleared on every path that returns.
     */
    public List<ContactInfoBean> importContacts(String vcfPath) {
        AppConstants.isScanning = true;
        List<ContactInfoBean> list = new ArrayList<>();
        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();
        try {
            String vcardString = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(vcfPath), "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, and vCard is a line-based format, so each line gets
                // "\n" back before the text is handed to the parser.
                vcardString += line + "\n";
            }
            reader.close();
            boolean result = parser.parse(vcardString, "UTF-8", builder);
            if (!result) {
                throw new VCardException("Could not parse vCard file: " + vcfPath);
            }
            for (VNode vnode : builder.vNodeList) {
                ContactStruct contactStruct = ContactStruct.constructContactFromVNode(vnode, 1);
                // A vCard without a name gets the same placeholder getAllContacts uses, so every
                // bean has a name to convert to pinyin.
                if (TextUtils.isEmpty(contactStruct.name)) {
                    contactStruct.name = "(无姓名)";
                }
                List<ContactStruct.PhoneData> phoneList = contactStruct.phoneList;
                List<ContactInfoBean.PhoneInfo> listPhoneInfos = new ArrayList<>();
                if (phoneList != null) {
                    for (int i = 0; i < phoneList.size(); i++) {
                        ContactStruct.PhoneData phoneData = phoneList.get(i);
                        ContactInfoBean.PhoneInfo phoneInfo = new ContactInfoBean.PhoneInfo();
                        phoneInfo.number = phoneData.data;
                        phoneInfo.type = phoneData.type;
                        listPhoneInfos.add(phoneInfo);
                    }
                }
                if (TextUtils.isEmpty(contactStruct.name) && (phoneList == null || phoneList.size() == 0)) {
                    continue;
                }
                List<ContactStruct.ContactMethod> emailList = contactStruct.contactmethodList;
                List<ContactInfoBean.EmailInfo> listEmailInfos = new ArrayList<>();
                if (emailList != null) {
                    for (ContactStruct.ContactMethod email : emailList) {
                        // kind 1 为邮箱
                        if (1 == email.kind) {
                            ContactInfoBean.EmailInfo emailInfo = new ContactInfoBean.EmailInfo();
                            emailInfo.email = email.data;
                            emailInfo.type = email.type;
                            listEmailInfos.add(emailInfo);
                        }
                    }
                }
                // The phone and email lists are always set, and are empty rather than null when
                // the vCard holds no such entries.
                list.add(new ContactInfoBean(contactStruct.name).setPhoneList(listPhoneInfos).setEmail(listEmailInfos).setPinyin(PinyinHelper.toPinyin(contactStruct.name)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppConstants.isScanning = false;
        } catch (VCardException e) {
            e.printStackTrace();
            AppConstants.isScanning = false;
        }
        AppConstants.isScanning = false;
        return list;
    }

    /**
     * Returns false for null or "" and true for anything else; equalsIgnoreCase against "" matches
     * only the empty string, so whitespace-only text counts as valid.
     */
    private boolean isValidString(String str) {
        if (null == str || ("").equalsIgnoreCase(str)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps each raw contact's _ID to its VERSION in AppConstants.cacheMap; the provider raises
     * VERSION whenever a raw contact changes. Existing keys are overwritten, entries for raw
     * contacts that no longer exist are left in place, and an exception part way leaves the map
     * partly updated.
     */
    public void cacheContactVersions() {
        ContentResolver contentResolver = BasePhiboxApp.getApplication().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver
                    .query(RawContacts.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                Long contactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
                long version = cursor.getLong(cursor.getColumnIndex(RawContacts.VERSION));
                AppConstants.cacheMap.put(contactId, version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The result is exactly items.contains(key), so a null items set throws.
     */
    private boolean containsString(Set<String> items, String key) {
        if (items.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a phone type code, as read from data2 in getContactPage and fillContactDetails, to a
     * label; any code other than 1, 2, 3 or 10 gets the default label.
     */
    public String getPhoneTypeLabel(int type) {
        String label;
        switch (type) {
            case 1:
                label = "住宅";
                break;
            case 2:
                label = "手机";
                break;
            case 3:
                label = "单位";
                break;
            case 10:
                label = "邮箱";
                break;
            default:
                label = "其他";
                break;
        }

        return label;
    }

}
