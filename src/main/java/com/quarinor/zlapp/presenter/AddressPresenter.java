/*
 * Keeps a user's delivery addresses in step between a remote market service and the local
 * AddressDatabase, and reports results to a LoadingView for the spinner and an AddressCallback for
 * the list. Every remote call carries a market token kept in AppPreferences. When the stored token
 * is empty, loadAddressesFromMarket first fetches one through obtainTokenAndRun, which saves it
 * and then runs the requested action. Add, update and delete send the address to the server first
 * and change the local table only after a successful response; if that local change fails, the
 * whole list is reloaded from the server. updateRegions separately downloads region data to a JSON
 * file on external storage and tracks its version number in preferences.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;
import android.os.Environment;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.database.AddressDatabase;
import com.quarinor.zlapp.manager.MarketManager;
import com.quarinor.zlapp.models.address.AddressFullInfo;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.models.market.DeliveryAddressInfo;
import com.quarinor.zlapp.models.market.DeliveryAddressList;
import com.quarinor.zlapp.presenter.view.AddressCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理
 */
public class AddressPresenter {
    /**
     * Action codes that obtainTokenAndRun reads to pick what to run once a token is stored;
     * ACTION_REFRESH and any code not listed there reload the list.
     */
    public static final int ACTION_REFRESH = 10;
    public static final int ACTION_ADD = 11;
    public static final int ACTION_UPDATE = 12;
    public static final int ACTION_DELETE = 13;
    private static final String TAG = "AddressSettingPresenter";

    private static final long DEFAULT_DELAY_MS = 500;

    /**
     * Local cache of the address list; it is rebuilt from every successful server list and changed
     * row by row after each successful add, update or delete.
     */
    private AddressDatabase addressDb;

    /**
     * Used for the list, add, update, delete and region calls. obtainTokenAndRun and
     * refreshMarketToken go to MarketManager.getInstance() instead, so setMarketManager does not
     * change them.
     */
    private MarketManager marketManager;

    private LoadingView view;

    private AddressCallback listView;

    /**
     * Only loadAddressesFromMarket reads this field, to test for an empty token; the other methods
     * read and write the AppPreferences singleton directly.
     */
    private AppPreferences preferences;

    private Context context;

    /**
     * Ends with a separator, so appending REGIONS_FILE gives the full path: the storage root
     * followed by ZLApp/Regions/regions.json.
     */
    public static final String REGIONS_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZLApp" + File.separator
                    + "Regions" + File.separator;

    public static final String REGIONS_FILE = "regions.json";
    private boolean initialized = false;

    /**
     * Clears the stored token before asking for a new one. If the request fails, the token stays
     * empty, so with the default preferences the next loadAddressesFromMarket fetches a token
     * first. Only a MarketTokenResponse with data replaces the token, and the failure callback
     * does nothing.
     */
    public static void refreshMarketToken() {
        AppPreferences.getInstance().setMarketToken("");
        MarketManager.getInstance()
                .requestToken(AppPreferences.getInstance().getAccessToken(), new MarketManager.ResultCallback() {
                    @Override
                    public void onResult(boolean arg0) {
                    }

                    @Override
                    public void onResult(Object object) {
                        if (object instanceof DeliveryAddressInfo.MarketTokenResponse) {
                            DeliveryAddressInfo.MarketTokenResponse response =
                                    (DeliveryAddressInfo.MarketTokenResponse) object;
                            DeliveryAddressInfo.MarketTokenResponse.Data data = response.getData();
                            if (data != null) {
                                AppPreferences.getInstance().setMarketToken(data.getToken());
                            }
                        }
                    }
                });
    }

    public AddressPresenter(Context context, LoadingView view, AddressCallback listView) {
        this.context = context;
        this.addressDb = AddressDatabase.getInstance(context);
        this.view = view;
        this.listView = listView;
        this.marketManager = MarketManager.getInstance();
        this.preferences = AppPreferences.getInstance();
    }

    public void setMarketManager(MarketManager manager) {
        this.marketManager = manager;
    }

    public void setPreferences(AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Requests a market token with the app's access token. On a successful MarketTokenResponse
     * with data it stores the token before running the action, because addAddress, updateAddress
     * and deleteAddress read the token back from AppPreferences. addressInfo is used only by add,
     * update and delete and may be null for ACTION_REFRESH. Both callback paths hide the loading
     * view first, and when the status is false or the data is null no action runs.
     */
    public void obtainTokenAndRun(int actionType, AddressInfo addressInfo) {

        MarketManager.getInstance()
                .requestToken(AppPreferences.getInstance().getAccessToken(), new MarketManager.ResultCallback() {
                    @Override
                    public void onResult(boolean arg0) {
                        view.hideLoading();
                        FileLogger.debug("addressGetMarketToken", "商城登录验证请求失败");
                    }

                    @Override
                    public void onResult(Object object) {
                        view.hideLoading();
                        if (object instanceof DeliveryAddressInfo.MarketTokenResponse) {
                            DeliveryAddressInfo.MarketTokenResponse response =
                                    (DeliveryAddressInfo.MarketTokenResponse) object;
                            if (response.isStatus()) {
                                DeliveryAddressInfo.MarketTokenResponse.Data data = response.getData();
                                FileLogger.debug("addressGetMarketToken", response.getMessage());
                                if (data != null) {
                                    AppPreferences.getInstance().setMarketToken(data.getToken());

                                    switch (actionType) {
                                        case ACTION_ADD:
                                            addAddress(addressInfo);
                                            break;
                                        case ACTION_UPDATE:
                                            // Update always runs here with R.string.updating as
                                            // its loading text.
                                            updateAddress(addressInfo, R.string.updating);
                                            break;
                                        case ACTION_DELETE:
                                            deleteAddress(addressInfo);
                                            break;
                                        default:
                                            loadAddressesFromMarket();
                                            break;
                                    }
                                }
                            } else {
                                FileLogger.verbose(TAG, "obtain token message: " + response.getMessage());
                            }
                        } else {
                            FileLogger.verbose(TAG, "obtain token message: " + ((DeliveryAddressInfo.MarketTokenMessage) object).getMessage());
                        }
                    }
                });
    }

    /**
     * With an empty token this defers to obtainTokenAndRun, which comes back here through its
     * default case once a token is saved. Otherwise the server list replaces the local table
     * entirely. A non-null but empty list leaves an empty table and reports an empty list, while a
     * false status is reported through onDelete without touching the table.
     */
    public void loadAddressesFromMarket() {
        if (preferences.getMarketToken().equals("")) {
            obtainTokenAndRun(ACTION_REFRESH, null);
        } else {
            marketManager
                    .fetchDeliveryAddresses(null, preferences.getMarketToken(), new MarketManager.ResultCallback() {
                        @Override
                        public void onResult(boolean arg0) {
                            view.hideLoading();
                            listView.onDelete();
                        }

                        @Override
                        public void onResult(Object object) {
                            if (object instanceof DeliveryAddressList) {
                                DeliveryAddressList response = (DeliveryAddressList) object;
                                if (response.isStatus()) {
                                    List<AddressFullInfo> data = response.getData();

                                    // A null list returns before the table is recreated, so the
                                    // local rows stay as they were.
                                    if (data == null) {
                                        listView.onDelete();
                                        return;
                                    }
                                    // The table is dropped and rebuilt so that it holds exactly
                                    // the rows of this response, and rows removed elsewhere
                                    // disappear.
                                    addressDb.recreateTable();
                                    List<AddressInfo> addresses = new ArrayList<AddressInfo>();
                                    // Server fields map onto AddressInfo, with county becoming
                                    // district and address becoming street. Each row is inserted
                                    // as it is built, and the insert result is not checked here.
                                    for (AddressFullInfo item : data) {
                                        AddressInfo localAddress = new AddressInfo();
                                        localAddress.setId(item.getAddress_id());
                                        localAddress.setName(item.getName());
                                        localAddress.setPhone(item.getPhone());
                                        localAddress.setProvince(item.getProvince());
                                        localAddress.setCity(item.getCity());
                                        localAddress.setDistrict(item.getCounty());
                                        localAddress.setStreet(item.getAddress());
                                        localAddress.setDefault(item.is_default());
                                        addresses.add(localAddress);
                                        addressDb.insertAddress(localAddress);
                                    }
                                    listView.onAddressesLoaded(addresses, true);
                                } else {
                                    FileLogger.verbose(TAG, "getAddressListFromMarket: " + response.getMessage());
                                    listView.onDelete();
                                }
                            } else {
                                FileLogger.verbose(TAG, "getAddressListFromMarket message: " + ((DeliveryAddressInfo.MarketTokenMessage) object).getMessage());
                            }
                            view.hideLoading();
                        }
                    });
        }

    }

    /**
     * Reads only the local table; a null or empty result is reported through onDelete rather than
     * as an empty list.
     */
    public void loadLocalAddresses() {
        List<AddressInfo> addresses = addressDb.getAllAddresses();
        if (addresses != null && addresses.size() != 0) {
            listView.onAddressesLoaded(addresses, true);
        } else {
            listView.onDelete();
        }
    }

    /**
     * The address is flattened into a string map for the request. On a successful response the
     * server's copy, with its assigned id, is stored locally and passed to onAddressLoaded. A
     * false status or missing data gives onEmpty.
     */
    public void addAddress(final AddressInfo address) {
        view.showLoading(R.string.adding);
        Map<String, String> params = JsonUtils2.toStringMap(new DeliveryAddressInfo.Request(address));

        marketManager.fetchDeliveryInfo(params, AppPreferences.getInstance().getMarketToken(),
                new MarketManager.ResultCallback() {
                    @Override
                    public void onResult(boolean arg0) {
                        view.hideLoading();
                        listView.onEmpty();
                    }

                    @Override
                    public void onResult(Object object) {
                        if (object instanceof DeliveryAddressInfo.Response) {
                            DeliveryAddressInfo.Response response = (DeliveryAddressInfo.Response) object;
                            FileLogger.debug("devlog", String.valueOf(response.isStatus()));
                            AddressInfo addressInfo = null;
                            if (response.isStatus()) {
                                AddressFullInfo addressFullInfo = response.getData();
                                addressInfo = new AddressInfo();
                                if (addressFullInfo != null) {
                                    addressInfo.setId(addressFullInfo.getAddress_id());
                                    addressInfo.setName(addressFullInfo.getName());
                                    addressInfo.setPhone(addressFullInfo.getPhone());
                                    addressInfo.setProvince(addressFullInfo.getProvince());
                                    addressInfo.setCity(addressFullInfo.getCity());
                                    addressInfo.setDistrict(addressFullInfo.getCounty());
                                    addressInfo.setStreet(addressFullInfo.getAddress());
                                    addressInfo.setDefault(addressFullInfo.is_default());

                                    // A failed local insert starts a full reload from the server,
                                    // yet onAddressLoaded still receives the new address right
                                    // after.
                                    if (!addressDb.insertAddress(addressInfo)) {
                                        loadAddressesFromMarket();
                                    }
                                    listView.onAddressLoaded(addressInfo);
                                } else {
                                    listView.onEmpty();
                                }

                            } else {
                                listView.onEmpty();
                            }
                        } else {
                            FileLogger.verbose(TAG, "insertAddress message: " + ((DeliveryAddressInfo.MarketTokenMessage) object).getMessage());
                        }
                        view.hideLoading();
                    }
                });
    }

    /**
     * stringId is the loading text, and address.getId() names the row on the server. As in
     * addAddress, the returned copy is written locally, with a full reload if the local update
     * fails, and then passed to onAddressSelected. A false status or missing data gives onEdit.
     */
    public void updateAddress(final AddressInfo address, int stringId) {
        view.showLoading(stringId);
        Map<String, String> params = JsonUtils2.toStringMap(new DeliveryAddressInfo.Request(address));
        marketManager.updateDeliveryAddress(params, String.valueOf(address.getId()),
                AppPreferences.getInstance().getMarketToken(), new MarketManager.ResultCallback() {
                    @Override
                    public void onResult(boolean arg0) {
                        view.hideLoading();
                        listView.onEdit();
                    }

                    @Override
                    public void onResult(Object object) {
                        view.hideLoading();
                        if (object instanceof DeliveryAddressInfo.Response) {
                            DeliveryAddressInfo.Response response = (DeliveryAddressInfo.Response) object;
                            if (response != null) {
                                FileLogger.debug("devlog", String.valueOf(response.isStatus()));
                                if (response.isStatus()) {
                                    AddressFullInfo addressFullInfo = response.getData();
                                    if (addressFullInfo == null) {
                                        listView.onEdit();
                                        return;
                                    }
                                    AddressInfo updateAddress = new AddressInfo();
                                    updateAddress.setId(addressFullInfo.getAddress_id());
                                    updateAddress.setName(addressFullInfo.getName());
                                    updateAddress.setPhone(addressFullInfo.getPhone());
                                    updateAddress.setProvince(addressFullInfo.getProvince());
                                    updateAddress.setCity(addressFullInfo.getCity());
                                    updateAddress.setDistrict(addressFullInfo.getCounty());
                                    updateAddress.setStreet(addressFullInfo.getAddress());
                                    updateAddress.setDefault(addressFullInfo.is_default());

                                    if (!addressDb.updateAddress(updateAddress)) {
                                        loadAddressesFromMarket();
                                    }
                                    listView.onAddressSelected(updateAddress);
                                } else {
                                    view.hideLoading();
                                    listView.onEdit();
                                }
                            }
                        } else {
                            FileLogger.verbose(TAG, "updateAddress message: " + ((DeliveryAddressInfo.MarketTokenMessage) object).getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the address together with its id, and every response object is read as a
     * MarketTokenMessage. A true status removes the local row, reloading from the server if that
     * fails, and reports onResult(true). A false status only logs the message, while the failure
     * callback reports onResult(false).
     */
    public void deleteAddress(final AddressInfo address) {
        view.showLoading(R.string.deleting);
        Map<String, String> params = JsonUtils2.toStringMap(new DeliveryAddressInfo.Request(address));
        marketManager.deleteDeliveryAddress(params, String.valueOf(address.getId()),
                AppPreferences.getInstance().getMarketToken(), new MarketManager.ResultCallback() {
                    @Override
                    public void onResult(boolean arg0) {
                        view.hideLoading();
                        listView.onResult(false);
                    }

                    @Override
                    public void onResult(Object object) {
                        view.hideLoading();
                        DeliveryAddressInfo.MarketTokenMessage response = (DeliveryAddressInfo.MarketTokenMessage) object;
                        if (!response.isStatus()) {
                            FileLogger.debug("devlog", response.getMessage());
                        } else {
                            FileLogger.debug("devlog", response.getMessage());
                            if (!addressDb.deleteAddress(address)) {
                                loadAddressesFromMarket();
                            }
                            listView.onResult(true);
                        }
                    }
                });
    }

    /**
     * The version stored in preferences tells the server which region data the app already has. On
     * a successful response the new version is saved first. The regions are then turned into JSON,
     * and the file is created before the content is written to REGIONS_DIR plus REGIONS_FILE. The
     * failure callback only logs.
     */
    public void updateRegions() {

        int version = AppPreferences.getInstance().getRegionsVersion();

        // Built from the same two constants the success path writes to, so the existence check and
        // the write refer to the same file.
        File workDir = new File(String.format("%s%s", REGIONS_DIR, REGIONS_FILE));
        // Without a local regions file, request the full data set
        if (!workDir.exists()) {
            version = 0;
        }

        marketManager.fetchRegions(version, new MarketManager.ResultCallback() {
            @Override
            public void onResult(boolean arg0) {
                FileLogger.debug("devlog", "暂无地区数据更新");
            }

            @Override
            public void onResult(Object object) {
                DeliveryAddressInfo.MarketRegionsResponse response = (DeliveryAddressInfo.MarketRegionsResponse) object;
                if (response.isStatus()) {
                    AppPreferences.getInstance().setRegionsVersion(response.getData().getVersion());

                    String content = JsonUtils2.toJsonExcluding(response.getData().getRegions(), null);

                    FileUtils2.createFile(REGIONS_DIR, REGIONS_FILE);
                    FileUtils2.writeToFile(String.format("%s%s", REGIONS_DIR, REGIONS_FILE), content);
                } else {
                    FileLogger.debug("devlog", "地区文件获取失败");
                }
            }
        });
    }
}
