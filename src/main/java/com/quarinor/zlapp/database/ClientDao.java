/*
 * Keeps a list of network clients in the client table of AppDatabaseHelper's database, matched by
 * MAC. A single lazily created instance implements ClientListCallback. Each method takes the
 * ClientDao.class monitor, opens the database, does its work and closes the database again, so
 * calls from different threads run one at a time. Writes run inside a transaction. setClients
 * replaces rows by MAC, and filterClients splits pending clients into ones already stored (marked
 * family) and ones not stored. getClients collapses rows with equal MACs into one object.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.api.callback.ClientListCallback;
import com.quarinor.zlapp.models.custom.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ClientDao.
 */
public class ClientDao implements ClientListCallback {
    /**
     * Read when the object is built, so the application instance must exist before the first
     * getInstance call.
     */
    private Context context = ZLApplication.getInstance();

    private AppDatabaseHelper helper;

    private static ClientDao instance;

    /**
     * Instantiates a new client dao.
     */
    private ClientDao() {
        helper = new AppDatabaseHelper(context);
    }

    /**
     * Gets the single instance of ClientDao.
     * 
     * @return single instance of ClientDao
     */
    public static ClientDao getInstance() {
        // The unlocked check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ClientDao.class) {
                if (instance == null) {
                    instance = new ClientDao();
                }
            }
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#addClient(com.quarinor.zlapp.models.custom.Client)
     */
    @Override
    public void addClient(Client client) {
        // A null client is dropped without any signal to the caller.
        if (helper == null || client == null) {
            return;
        }
        // Every data method here uses this same class monitor, which getInstance also uses while
        // creating the instance.
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            // There is no delete before the insert, so adding a MAC that is already stored leaves
            // two rows. getClients later merges them.
            ContentValues cv = toValues(client);
            db.insert("client", null, cv);
            db.setTransactionSuccessful();
            db.endTransaction();
            // The handle is closed after every call; the next call reopens it through the helper.
            db.close();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#removeClient(com.quarinor.zlapp.models.custom.Client)
     */
    @Override
    public void removeClient(Client client) {
        if (helper == null || client == null) {
            return;
        }
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.delete("client", "MAC=?",
                    new String[] {
                        client.getMAC()
                    });
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#clearClients()
     */
    @Override
    public void clearClients() {
        // With no helper the call does nothing, and stored rows stay.
        if (helper == null) {
            return;
        }
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            // The null where clause and null arguments delete every row in the table.
            db.delete("client", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#setClients(java.util.List)
     */
    @Override
    public void setClients(List<Client> list) {
        // A null or empty list returns early and leaves the table unchanged, so this cannot be
        // used to empty it; clearClients does that.
        if (helper == null || list == null || list.size() == 0) {
            return;
        }
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            // Replaces the rows whose MAC matches an entry with one row holding the entry's values.
            // All changes share one transaction. A null element throws at getMAC().
            for (Client client : list) {
                db.delete("client", "MAC=?",
                        new String[] {
                            client.getMAC()
                        });
                db.insert("client", null, toValues(client));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#removeClients(java.util.List)
     */
    @Override
    public void removeClients(List<Client> list) {
        // As in setClients, a null or empty list leaves the table unchanged.
        if (helper == null || list == null || list.size() == 0) {
            return;
        }
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            // Removes every stored row matching each MAC, including duplicates.
            for (Client c : list) {
                db.delete("client", "MAC=?",
                        new String[] {
                            c.getMAC()
                        });
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#filterClients(java.util.List, boolean)
     */
    @Override
    public List<Client> filterClients(List<Client> pending, boolean callIsFamily) {
        // Returns null, not an empty list, when the helper is missing or pending is null or empty,
        // so callers must check for null.
        if (helper == null || pending == null || pending.size() == 0) {
            return null;
        }
        // Both lists are filled in one pass, but only the one chosen by callIsFamily is returned.
        List<Client> actualFamily = new ArrayList<Client>();
        List<Client> actualNormal = new ArrayList<Client>();
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The transaction wraps reads only; the writable handle is taken although nothing is
            // written.
            db.beginTransaction();
            for (Client c : pending) {
                if (c == null) {
                    continue;
                }
                // Only the id column is fetched, because the test is whether any row with this MAC
                // exists.
                Cursor cursor = db.query("client", new String[] {
                    "id"
                }, "MAC=?", new String[] {
                    c.getMAC()
                }, null, null, null);
                // Clients whose BlockUser is "1" go into neither list. Example: pending A (stored,
                // BlockUser "0"), B (not stored, BlockUser null) and C (stored, BlockUser "1").
                // The result is family [A] and normal [B], and C is dropped.
                if (!"1".equals(c.getBlockUser())) {
                    if (cursor.moveToNext()) {
                        // The caller's own Client object is changed here, not a copy.
                        c.setFamily(true);
                        actualFamily.add(c);
                    } else {
                        actualNormal.add(c);
                    }
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            // The list is returned from inside the lock, after the database is closed.
            return callIsFamily ? actualFamily : actualNormal;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#getClients()
     */
    @Override
    public List<Client> getClients() {
        if (helper == null) {
            return null;
        }
        // An empty table yields an empty list; null comes only from a missing helper.
        List<Client> result = new ArrayList<Client>();
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The getters below read by position, 1 to 9, in this array's order. Column 0, id, is
            // fetched but never read, so reordering the array means changing every index.
            Cursor cursor = db.query("client", new String[] {
                    "id", "IP",
                    "MAC",
                    "HOSTNAME",
                    "ONLINE",
                    "DownMax",
                    "BlockUser",
                    "DeviceRename",
                    "rtInBytes",
                    "VENDOR"
            }, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Client client = new Client();
                client.setIP(cursor.getString(1));
                client.setMAC(cursor.getString(2));
                client.setHOSTNAME(cursor.getString(3));
                client.setONLINE(cursor.getString(4));
                client.setDownMax(cursor.getString(5));
                client.setBlockUser(cursor.getString(6));
                client.setDeviceRename(cursor.getString(7));
                client.setRtInBytes(cursor.getString(8));
                client.setVENDOR(cursor.getString(9));
                // A later row with the same MAC overwrites the fields of the entry already
                // collected. For example, rows (m, IP .2) and then (m, IP .5) give one client with
                // IP .5. Rows with a null MAC never match, so each becomes its own entry. The scan
                // is linear per row, quadratic over the table.
                boolean flag = false;
                for (Client c : result) {
                    if (c != null && c.getMAC() != null && c.getMAC().equals(client.getMAC())) {
                        c.setIP(client.getIP());
                        c.setMAC(client.getMAC());
                        c.setHOSTNAME(client.getHOSTNAME());
                        c.setONLINE(client.getONLINE());
                        c.setDownMax(client.getDownMax());
                        c.setBlockUser(client.getBlockUser());
                        c.setDeviceRename(client.getDeviceRename());
                        c.setRtInBytes(client.getRtInBytes());
                        c.setVENDOR(client.getVENDOR());
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    result.add(client);
                }
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quarinor.zlapp.api.callback.ClientListCallback#findClient(java.lang.String)
     */
    @Override
    public Client findClient(String mac) {
        // Returns null when the helper is missing or no row has this MAC. If several rows share
        // the MAC, only the first row the query yields is used, and without an ORDER BY that order
        // is not fixed.
        if (helper == null) {
            return null;
        }
        Client result = null;
        synchronized (ClientDao.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query("client", new String[] {
                    "id", "IP",
                    "MAC",
                    "HOSTNAME",
                    "ONLINE",
                    "DownMax",
                    "BlockUser",
                    "DeviceRename",
                    "rtInBytes",
                    "VENDOR"
            }, "MAC=?", new String[] {
                mac
            }, null, null, null, null);
            if (cursor.moveToNext()) {
                Client client = new Client();
                client.setIP(cursor.getString(1));
                client.setMAC(cursor.getString(2));
                client.setHOSTNAME(cursor.getString(3));
                client.setONLINE(cursor.getString(4));
                client.setDownMax(cursor.getString(5));
                client.setBlockUser(cursor.getString(6));
                client.setDeviceRename(cursor.getString(7));
                client.setRtInBytes(cursor.getString(8));
                client.setVENDOR(cursor.getString(9));
                result = client;
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /** One client's columns, as addClient and setClients store them. */
    private static ContentValues toValues(Client client) {
        ContentValues cv = new ContentValues();
        cv.put("IP", client.getIP());
        cv.put("MAC", client.getMAC());
        cv.put("HOSTNAME", client.getHOSTNAME());
        cv.put("ONLINE", client.getONLINE());
        cv.put("DownMax", client.getDownMax());
        cv.put("BlockUser", client.getBlockUser());
        cv.put("DeviceRename", client.getDeviceRename());
        cv.put("rtInBytes", client.getRtInBytes());
        cv.put("VENDOR", client.getVENDOR());
        return cv;
    }
}
