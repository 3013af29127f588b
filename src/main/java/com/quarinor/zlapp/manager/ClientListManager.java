/*
 * Reorders, filters and annotates lists of router clients in place for display. It marks the
 * phone's own entry, merges rate, shared Wi-Fi and family data by MAC, and groups entries by
 * blocked, self, family and online state. Most methods sort the caller's entries into this single
 * instance's scratch lists, then clear the caller's list and refill it in a fixed group order.
 * Because every method shares those scratch lists, calls must not overlap across threads, and
 * getBlockedClients reflects whichever method ran last. Methods returning this can be chained, for
 * example removeNulls, then markSelf, then classifyClients.
 */
package com.quarinor.zlapp.manager;

import android.text.TextUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.SharedWifiStatusSonBean;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端列表处理
 */

public class ClientListManager {
    private static ClientListManager instance;

    public static ClientListManager getInstance() {
        if (instance == null) {
            synchronized (ClientListManager.class) {
                if (instance == null) {
                    instance = new ClientListManager();
                }
            }
        }
        return instance;
    }

    private ClientListManager() {

    }

    /**
     * Scratch lists reused by the arranging methods; each method clears the ones it uses before
     * filling them, and some are left filled afterwards.
     */
    private List<Client> familyClients = new ArrayList<>();
    private List<Client> guestClients = new ArrayList<>();
    private List<Client> onlineFamilyClients = new ArrayList<>();
    private List<Client> offlineFamilyClients = new ArrayList<>();
    private List<Client> onlineClients = new ArrayList<>();
    private List<Client> offlineClients = new ArrayList<>();
    private List<Client> blockedClients = new ArrayList<>();
    private Client selfClient;

    private List<Client> sharedWifiClients = new ArrayList<>();

    private List<FamilyDevice> familyDevices = new ArrayList<>();

    /**
     * Marks the client of this phone, found by MAC or, unless the router is remote only, by IP.
     */
    public ClientListManager markSelf(List<Client> clients) {
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        String selfMac = DeviceUtils.getMacAddress2(ZLApplication.getInstance());
        // The breaks mean at most one client is marked. Each client is tested by MAC, ignoring
        // case, before IP, so list order decides which entry wins. Flags already set on other
        // entries are not cleared.
        for (Client client : clients) {
            if (null == client) {
                continue;
            }
            if (client.getMAC().equalsIgnoreCase(selfMac)) {
                client.setSelf(true);
                break;
            }
            if ((null == router || !router.isRemoteAccessOnly())
                && client.getIP().equals(DeviceUtils.getIpAddress())
                && client.getONLINE() != null
                && !"0".equals(client.getONLINE())) {
                client.setSelf(true);
                break;
            }
        }
        return this;
    }

    /**
     * Rebuilds clients in the order guests, self, family, blocked, with every group except self
     * sorted by sortByOnline. Blocked status is checked first, so a blocked self entry lands in
     * the blocked group. If several entries are flagged self, only the last is kept and the others
     * drop out of the list.
     */
    public ClientListManager classifyClients(List<Client> clients) {
        List<Client> arranged = new ArrayList<>();
        familyClients.clear();
        guestClients.clear();
        blockedClients.clear();
        selfClient = null;

        for (Client client : clients) {
            if ("1".equals(client.getBlockUser())) {
                blockedClients.add(client);
                continue;
            }
            if (!client.isSelf()) {
                if (client.isFamily()) {
                    familyClients.add(client);
                } else {
                    guestClients.add(client);
                }
            } else {
                selfClient = client;
            }
        }

        sortByOnline(familyClients);
        sortByOnline(guestClients);
        sortByOnline(blockedClients);

        arranged.addAll(guestClients);
        if (null != selfClient) {
            arranged.add(selfClient);
        }
        arranged.addAll(familyClients);
        arranged.addAll(blockedClients);

        clients.clear();
        clients.addAll(arranged);
        return this;
    }

    /**
     * For every rate client, copies rate, interface type and shared Wi-Fi fields from each current
     * client with the same MAC, ignoring case. It then drops those current clients and appends all
     * rate clients. Example: current [A, B] and rate [A2], where A2 shares A's MAC, gives [B, A2]
     * with A2 carrying A's rates. Unmatched rate clients are appended unchanged.
     */
    public void mergeRates(List<Client> currentClients, List<Client> rateClients) {
        List<Client> removed = new ArrayList<>();
        for (Client rc : rateClients) {
            for (Client cc : currentClients) {
                if (rc.getMAC().equalsIgnoreCase(cc.getMAC())) {
                    rc.setUpRate(cc.getUpRate());
                    rc.setDownRate(cc.getDownRate());
                    rc.setUpMax(cc.getUpMax());
                    rc.setDownMax(cc.getDownMax());
                    rc.setIfType(cc.getIfType());
                    rc.setIsSharedWiFi(cc.getIsSharedWiFi());
                    removed.add(cc);
                }
            }
        }
        currentClients.removeAll(removed);
        currentClients.addAll(rateClients);
    }

    /**
     * Every client sharing a bean's MAC, ignoring case, is updated; null clients or MACs are
     * skipped, and clients with no bean keep their previous times.
     */
    public void applySharedWifiTime(List<Client> clients, List<SharedWifiStatusSonBean> sharedBeans) {
        for (SharedWifiStatusSonBean sharedBean : sharedBeans) {
            for (Client client : clients) {
                if (null != client && null != client.getMAC() && client.getMAC().equalsIgnoreCase(
                    sharedBean.getDevice_mac())) {
                    client.setResidue_time(sharedBean.getResidue_time());
                    client.setAccumulate_time(sharedBean.getAccumulate_time());
                }
            }
        }
    }

    /**
     * Removes clients whose MAC is in excluded, and every other-than-self client of interface type "0".
     */
    public void excludeClients(List<Client> clients, List<Client> excluded) {
        // A client can be collected twice, once by MAC and once by ifType; removeAll is unaffected
        // by the duplicate.
        List<Client> removed = new ArrayList<>();
        for (Client client : clients) {
            for (Client excludedClient : excluded) {
                if (client.getMAC().equalsIgnoreCase(excludedClient.getMAC())) {
                    removed.add(client);
                    break;
                }
            }
            if (!client.isSelf() && "0".equals(client.getIfType())) {
                removed.add(client);
            }
        }
        clients.removeAll(removed);
    }

    /**
     * Rebuilds clients as self, online family, offline family, online others, offline others, each
     * group in input order. Blocked entries are left out and held in blockedClients. Family-only
     * entries always count as offline. A self entry is kept only if it is online or family;
     * otherwise it is dropped.
     */
    public void arrangeClients(List<Client> clients) {
        selfClient = null;
        onlineFamilyClients.clear();
        offlineFamilyClients.clear();
        onlineClients.clear();
        offlineClients.clear();
        blockedClients.clear();
        for (Client client : clients) {
            if ("1".equals(client.getBlockUser())) {
                blockedClients.add(client);
                continue;
            }
            if (!client.isSelf()) {
                // Shared Wi-Fi clients (flag 1 or interface type "4") are still classified below,
                // then removed from the rebuilt list at the end, so they never appear in the
                // output.
                if (1 == client.getIsSharedWiFi() || "4".equals(client.getIfType())) {
                    sharedWifiClients.add(client);
                }
                if (client.isFamily() || client.isOnlyInFamily()) {
                    if ("0".equals(client.getONLINE()) || client.isOnlyInFamily()) {
                        offlineFamilyClients.add(client);
                    } else {
                        onlineFamilyClients.add(client);

                    }
                } else {
                    if ("0".equals(client.getONLINE())) {
                        offlineClients.add(client);
                    } else {
                        onlineClients.add(client);

                    }
                }
            } else {
                if (!"0".equals(client.getONLINE())) {
                    selfClient = client;
                } else if (client.isFamily() || client.isOnlyInFamily()) {
                    selfClient = client;
                }
            }
        }

        clients.clear();
        if (null != selfClient) {
            clients.add(selfClient);
            selfClient = null;
        }
        if (onlineFamilyClients.size() > 0) {
            clients.addAll(onlineFamilyClients);
            onlineFamilyClients.clear();
        }
        if (offlineFamilyClients.size() > 0) {
            clients.addAll(offlineFamilyClients);
            offlineFamilyClients.clear();
        }
        if (onlineClients.size() > 0) {
            clients.addAll(onlineClients);
            onlineClients.clear();
        }
        if (offlineClients.size() > 0) {
            clients.addAll(offlineClients);
            offlineClients.clear();
        }

        if (sharedWifiClients.size() > 0) {
            clients.removeAll(sharedWifiClients);
            sharedWifiClients.clear();
        }
    }

    /**
     * Moves offline entries to the end, family before others, and drops blocked ones; online
     * entries and the self entry keep their positions. Example: [A "30", B family "0", C "0", D
     * blocked] becomes [A, B, C].
     */
    public void splitByStatus(List<Client> clients) {
        selfClient = null;
        offlineFamilyClients.clear();
        offlineClients.clear();

        blockedClients.clear();

        for (Client client : clients) {
            if ("1".equals(client.getBlockUser())) {
                blockedClients.add(client);
                continue;
            }

            // Online here means ONLINE is all digits and above zero; null, non-numeric or zero
            // values fall through and are treated as offline.
            if (client.getONLINE() != null && StringUtils2.isDigitsOnly(client.getONLINE())
                && StringUtils2.parseIntSafe(client.getONLINE()) > 0) {

                continue;
            }

            if (client.isSelf()) {
                selfClient = client;
                continue;
            }

            if ((client.isFamily()) || (client.isOnlyInFamily())) {
                offlineFamilyClients.add(client);
                continue;
            }

            offlineClients.add(client);
        }

        clients.removeAll(blockedClients);
        clients.removeAll(offlineFamilyClients);
        clients.removeAll(offlineClients);

        clients.addAll(offlineFamilyClients);
        clients.addAll(offlineClients);
    }

    /**
     * Fills three caller-owned containers, each cleared first. otherClients gets online then
     * offline non-family clients, and familyClientsContainer gets online then offline family
     * clients, with family-only entries always offline. blockedClientsContainer gets blocked ones.
     * An unblocked self entry goes nowhere, and source is left unchanged.
     */
    public void categorize(List<Client> source, List<Client> otherClients,
                           List<Client> familyClientsContainer, List<Client> blockedClientsContainer) {
        onlineClients.clear();
        offlineClients.clear();

        offlineFamilyClients.clear();
        onlineFamilyClients.clear();

        blockedClients.clear();

        for (Client client : source) {

            if ("1".equals(client.getBlockUser())) {
                blockedClients.add(client);
                continue;
            }

            if (client.isSelf()) {
                continue;
            }

            if (!client.isFamily() && !client.isOnlyInFamily()) {
                if (!"0".equals(client.getONLINE())) {
                    onlineClients.add(client);
                } else {
                    offlineClients.add(client);
                }
            } else {
                if (!"0".equals(client.getONLINE()) && !client.isOnlyInFamily()) {
                    onlineFamilyClients.add(client);
                } else {
                    offlineFamilyClients.add(client);
                }
            }
        }

        otherClients.clear();
        familyClientsContainer.clear();
        blockedClientsContainer.clear();

        if (onlineClients.size() > 0) {
            otherClients.addAll(onlineClients);
            onlineClients.clear();
        }

        if (offlineClients.size() > 0) {
            otherClients.addAll(offlineClients);
            offlineClients.clear();
        }

        if (blockedClients.size() > 0) {
            blockedClientsContainer.addAll(blockedClients);
            blockedClients.clear();
        }

        if (onlineFamilyClients.size() > 0) {
            familyClientsContainer.addAll(onlineFamilyClients);
            onlineFamilyClients.clear();
        }

        if (offlineFamilyClients.size() > 0) {
            familyClientsContainer.addAll(offlineFamilyClients);
            offlineFamilyClients.clear();
        }
    }

    /**
     * Returns the instance's own list, which the next arranging call clears and refills.
     */
    public List<Client> getBlockedClients() {
        return blockedClients;
    }

    public ClientListManager removeNulls(List<Client> clients) {
        List<Client> nullClients = new ArrayList<>();
        for (Client client : clients) {
            if (null == client) {
                nullClients.add(client);
            }
        }
        clients.removeAll(nullClients);
        return this;
    }

    /**
     * The first self entry is taken out before sortByOnline, so the sort cannot move it, and is
     * then put back at index 0.
     */
    public void moveSelfToFront(List<Client> clients) {
        selfClient = null;
        for (Client client : clients) {
            if (client.isSelf()) {
                selfClient = client;
                break;
            }
        }
        if (null != selfClient) {
            clients.remove(selfClient);
        }
        sortByOnline(clients);
        if (null != selfClient) {
            clients.add(0, selfClient);
        }
    }

    /**
     * Bubble sort in place. An entry moves ahead of its predecessor when its ONLINE is nonzero and
     * the predecessor's is "0" or numerically larger. With every value set, this puts nonzero
     * values in ascending order ahead of "0". Example: ["0", "120", "30"] becomes ["30", "120",
     * "0"]. Null or empty values never swap. Other values reach Integer.parseInt, which throws on
     * non-numeric text.
     */
    public ClientListManager sortByOnline(List<Client> clients) {
        for (int i = 0; i < clients.size() - 1; i++) {
            for (int j = clients.size() - 1; j > i; j--) {
                String lifeTime = clients.get(j).getONLINE();
                String lifeTimeFront = clients.get(j - 1).getONLINE();
                if ((!TextUtils.isEmpty(lifeTime))
                    && (!TextUtils.isEmpty(lifeTimeFront))
                    && !"0".equals(clients.get(j).getONLINE())
                    && (("0".equals(clients.get(j - 1).getONLINE()))
                    || (Integer.parseInt(clients.get(j).getONLINE()) < Integer.parseInt(
                    clients.get(j - 1).getONLINE())))) {
                    Client tmp = clients.get(j);
                    clients.set(j, clients.get(j - 1));
                    clients.set(j - 1, tmp);
                }
            }
        }
        return this;
    }

    /**
     * Clients whose MAC exactly equals a family device identity get the family flag, id and name;
     * the phone's own entry, compared ignoring case, is also flagged self. Each unmatched family
     * device is appended as a new client flagged onlyInFamily, which the arranging methods treat
     * as offline family.
     */
    public void mergeFamilyDevices(List<Client> devices, List<FamilyDevice> fmDevices) {
        String self_mac = DeviceUtils.getMacAddress2(ZLApplication.getInstance());
        for (FamilyDevice familyDevice : fmDevices) {
            boolean flag = false;

            for (Client device : devices) {
                if (familyDevice.getDeviceIdentity().equals(device.getMAC())) {
                    if (self_mac.equalsIgnoreCase(familyDevice.getDeviceIdentity())) {
                        device.setSelf(true);
                    }

                    device.setFamily(true);
                    device.setFamilyId(familyDevice.getId());
                    device.setFamilyName(familyDevice.getAppDeviceName());
                    flag = true;
                }
            }

            if (!flag) {
                Client tempDevice = Client.createClientByFamilyDevice(familyDevice);
                tempDevice.setOnlyInFamily(true);
                if (self_mac.equalsIgnoreCase(familyDevice.getDeviceIdentity())) {
                    tempDevice.setSelf(true);
                }

                devices.add(tempDevice);
            }
        }
    }

    /**
     * Only ONLINE exactly "0" counts as offline here; null or other values are kept.
     */
    public void removeOfflineNonFamily(List<Client> clients) {
        List<Client> removed = new ArrayList<>();
        for (Client d : clients) {
            if ("0".equals(d.getONLINE()) && !d.isFamily()) {
                removed.add(d);
            }
        }
        clients.removeAll(removed);
    }

    /**
     * Compares every pair i < j by MAC, ignoring case, and collects the later entry of each match;
     * removeAll then removes them using Client's equals.
     */
    public void removeDuplicates(List<Client> clients) {
        int length = clients.size();
        List<Client> removed = new ArrayList<>();
        for (int i = 0; i < length - 1; i++) {
            for (int j = i + 1; j < length; j++) {
                if (clients.get(i).getMAC().equalsIgnoreCase(clients.get(j).getMAC())) {
                    removed.add(clients.get(j));
                }
            }
        }

        clients.removeAll(removed);
    }

    /**
     * Logs host names separated by two spaces under the tag "zj".
     */
    public void logClients(List<Client> clients) {
        StringBuffer sb = new StringBuffer("");
        for (Client device : clients) {
            sb.append(device.getHOSTNAME()).append("  ");
        }
        FileLogger.verbose("zj", sb.toString());
    }
}
