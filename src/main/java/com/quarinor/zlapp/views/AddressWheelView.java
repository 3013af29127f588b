/*
 * Shows cascading province, city and district wheels over a regions JSON file, which is read on
 * the first show. Picking a province refills the city wheel and, through fillCities, fills the
 * district wheel with the first city's districts; picking a city refills only the districts. The
 * three name lists sit beside the wheels so that confirm can turn the selected positions back into
 * names. Either button hides the board before the listener hears of it.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.views.wheelview.LoopView;
import com.quarinor.zlapp.views.wheelview.OnWheelSelectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Province, city and district wheels with cancel and confirm, over the regions file that the
 * address presenter keeps (a JSON list of provinces, each holding its cities, each holding its
 * districts). Confirm hands the three names to the listener and hides the board.
 */
public class AddressWheelView extends LinearLayout implements View.OnClickListener {

    private final LoopView provinceView;
    private final LoopView cityView;
    private final LoopView districtView;
    /**
     * Empty until the first show. When the file is missing or unreadable it stays empty, so show
     * tries the read again each time; once filled, later shows keep the earlier selection.
     */
    private JSONArray provinces = new JSONArray();
    private List<String> provinceNames = new ArrayList<>();
    private List<String> cityNames = new ArrayList<>();
    private List<String> districtNames = new ArrayList<>();
    private OnWheelClickListener listener;

    public AddressWheelView(Context context) {
        this(context, null);
    }

    public AddressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_address_wheel, this, true);
        provinceView = (LoopView) findViewById(R.id.lv_province);
        cityView = (LoopView) findViewById(R.id.lv_city);
        districtView = (LoopView) findViewById(R.id.lv_district);
        findViewById(R.id.tv_wheel_cancel).setOnClickListener(this);
        findViewById(R.id.tv_wheel_confirm).setOnClickListener(this);
        provinceView.setFromAddress(true);
        cityView.setFromAddress(true);
        districtView.setFromAddress(true);
        provinceView.setListener(new OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index) {
                fillCities(index);
            }
        });
        cityView.setListener(new OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index) {
                // Reads the province from its wheel, because the province index is not kept
                // anywhere else.
                fillDistricts(provinceView.getSelectedItem(), index);
            }
        });
        setVisibility(GONE);
    }

    public void show() {
        if (provinces.length() == 0) {
            provinces = readRegions();
            provinceNames = names(provinces);
            setItems(provinceView, provinceNames);
            // Fills the city and district wheels for the first province, matching the province
            // wheel's start at position 0.
            fillCities(0);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setOnWheelClickListener(OnWheelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Hides for both buttons, even when no listener is set.
        hide();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_wheel_confirm) {
            listener.onConfirm(selected(provinceView, provinceNames), selected(cityView, cityNames),
                    selected(districtView, districtNames));
        } else {
            listener.onCancel();
        }
    }

    private static String selected(LoopView view, List<String> items) {
        if (items.isEmpty()) {
            return "";
        }
        // Clamps the wheel position to the last item, so a position left over from a longer list
        // still gives a name; an empty list gives an empty name.
        return items.get(Math.min(view.getSelectedItem(), items.size() - 1));
    }

    private void fillCities(int provinceIndex) {
        // An index past the end makes optJSONObject return null and children then gives an empty
        // list, so with no provinces both lower wheels stay empty.
        JSONArray cities = children(provinces.optJSONObject(provinceIndex));
        cityNames = names(cities);
        setItems(cityView, cityNames);
        fillDistricts(provinceIndex, 0);
    }

    private void fillDistricts(int provinceIndex, int cityIndex) {
        JSONArray cities = children(provinces.optJSONObject(provinceIndex));
        // Reads the cities again from provinces rather than from cityNames, because the JSON
        // objects, not the names, hold the districts.
        districtNames = names(children(cities.optJSONObject(cityIndex)));
        setItems(districtView, districtNames);
    }

    private static void setItems(LoopView view, List<String> items) {
        view.setItems(items);
        // Every refill starts at the first item, so changing the province also resets the city and
        // district positions.
        view.setCurrentPosition(0);
    }

    private List<String> names(JSONArray array) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(name(array.optJSONObject(i)));
        }
        return names;
    }

    /** The region's "name", or else its first text field. */
    private static String name(JSONObject region) {
        if (region == null) {
            return "";
        }
        // A "name" field wins. Without one, the first String value in the object's key order is
        // used, so {"code":5,"title":"A"} gives A. A missing region gives an empty name.
        if (region.optString("name", null) != null) {
            return region.optString("name");
        }
        Iterator<String> keys = region.keys();
        while (keys.hasNext()) {
            Object value = region.opt(keys.next());
            if (value instanceof String) {
                return (String) value;
            }
        }
        return "";
    }

    /** The region's list of sub-regions (its first list field). */
    private static JSONArray children(JSONObject region) {
        if (region != null) {
            Iterator<String> keys = region.keys();
            while (keys.hasNext()) {
                Object value = region.opt(keys.next());
                // The first array-valued field is taken as the sub-regions, whatever its key:
                // {"name":"A","cities":[...]} gives the cities list. A region with no array has no
                // children.
                if (value instanceof JSONArray) {
                    return (JSONArray) value;
                }
            }
        }
        return new JSONArray();
    }

    private static JSONArray readRegions() {
        File file = new File(AddressPresenter.REGIONS_DIR + AddressPresenter.REGIONS_FILE);
        if (!file.exists()) {
            return new JSONArray();
        }
        // The buffer is sized from the file length, and the loop runs because one read may return
        // fewer bytes. If the stream ends early, only the bytes read are decoded as UTF-8.
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONArray(new String(data, 0, read, "UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    public interface OnWheelClickListener {
        /** Province, city and district names. */
        void onConfirm(String... names);

        void onCancel();
    }
}
