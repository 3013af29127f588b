/*
 * Turns a flat list of files into list rows of at most three thumbnails, each row tagged with a
 * yyyy-MM-dd creation date. setFiles and refreshFiles rebuild the rows, while appendFiles extends
 * the existing ones for paged loading; dateSet collects dates across calls so that the sorted date
 * order can include earlier pages. getView shows the date block only on the first row of each date
 * and hands the row's files to a ThumbnailAdapter inside a grid. Thumbnail clicks go to the
 * listener given to setListener.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ThumbnailAdapter.OnThumbnailClickListener;
import com.quarinor.phicloud.bean.DisplayBackupItem;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.util.DateSorter;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BackupAdapter extends BaseAdapter implements OnThumbnailClickListener {

    private Context context;
    /**
     * Rows in display order, each DisplayBackupItem holding one date and its files. The list is
     * shared by reference with callers of setGroups, updateGroups and getGroups.
     */
    private List<DisplayBackupItem> groups;
    private OnThumbnailClickListener listener;
    /**
     * Distinct dates seen so far. It is only read by copying it into a list and sorting, so the
     * set's own order does not matter.
     */
    private HashSet<String> dateSet;

    public BackupAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
        dateSet = new HashSet<>();
    }

    public List<DisplayBackupItem> getGroups() {
        return groups;
    }

    /**
     * Null or empty input leaves the current rows untouched instead of clearing them. Nothing is
     * notified here, so the caller must trigger the refresh.
     */
    public void setFiles(List<FileItem> files) {
        if (files != null && files.size() > 0) {
            groupFilesByDate(files);
        }
    }

    /**
     * Adopts the caller's lists without copying. A null or empty groups list is ignored, dateSet
     * is not checked, and nothing is notified.
     */
    public void setGroups(List<DisplayBackupItem> groups, HashSet<String> dateSet) {
        if (groups == null || groups.size() <= 0) {
            return;
        }
        this.groups = groups;
        this.dateSet = dateSet;
    }

    /**
     * Takes the dates in sorted order and, for each, scans all files, emitting a row whenever
     * three matches build up. The check also fires at the last index, so the date's remainder
     * becomes a short row. For example, four files dated A and one dated B give rows A(3), A(1)
     * and B(1). Files keep their input order within a date.
     */
    private void groupFilesByDate(List<FileItem> files) {
        dateSet.clear();
        groups.clear();
        for (int i = 0; i < files.size(); i++) {
            String date = DateUtils.formatDate(files.get(i).getCtime(), "yyyy-MM-dd");
            dateSet.add(date);
        }
        List<String> list = new ArrayList<>();
        for (String date : dateSet) {
            list.add(date);
        }
        Collections.sort(list, DateSorter.getInstance().createComparator());

        List<FileItem> items = new ArrayList<>();
        for (String date : list) {
            for (int j = 0; j < files.size(); j++) {
                if (DateUtils.formatDate(files.get(j).getCtime(), "yyyy-MM-dd").equals(date)) {
                    items.add(files.get(j));
                }
                if (items.size() == 3 || j == files.size() - 1) {
                    List<FileItem> displayList = new ArrayList<>();
                    for (FileItem f : items) {
                        displayList.add(f);
                    }
                    if (displayList.size() > 0) {
                        groups.add(new DisplayBackupItem(date, displayList));
                    }
                    items.clear();
                }
            }
        }
    }

    /**
     * Unlike setFiles, this does not clear dateSet, so dates from earlier loads stay in the sorted
     * list. Those dates produce no rows, because rows are rebuilt only from the files passed in
     * this call, and files must be non-null.
     */
    public void refreshFiles(List<FileItem> files) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String date = DateUtils.formatDate(files.get(i).getCtime(), "yyyy-MM-dd");
            dateSet.add(date);
        }
        for (String date : dateSet) {
            list.add(date);
        }
        Collections.sort(list, DateSorter.getInstance().createComparator());
        groups.clear();
        List<FileItem> items = new ArrayList<>();
        for (String date : list) {
            for (int j = 0; j < files.size(); j++) {
                if (DateUtils.formatDate(files.get(j).getCtime(), "yyyy-MM-dd").equals(date)) {
                    items.add(files.get(j));
                }
                if (items.size() == 3 || j == files.size() - 1) {
                    List<FileItem> displayList = new ArrayList<>();
                    for (FileItem f : items) {
                        displayList.add(f);
                    }
                    if (displayList.size() > 0) {
                        groups.add(new DisplayBackupItem(date, displayList));
                    }
                    items.clear();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With no rows yet, this counts as an initial load: it delegates to setFiles and returns.
     * Otherwise new files first fill up the last row if it holds fewer than three items and they
     * share its date. The rest are then grouped by date, starting from the last row's position in
     * the sorted date list.
     */
    public void appendFiles(List<FileItem> files) {
        if (groups.size() == 0) {
            setFiles(files);
            return;
        } else {
            System.gc();
        }

        List<String> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String date = DateUtils.formatDate(files.get(i).getCtime(), "yyyy-MM-dd");
            dateSet.add(date);
        }
        for (String date : dateSet) {
            list.add(date);
        }
        Collections.sort(list, DateSorter.getInstance().createComparator());

        List<FileItem> items = new ArrayList<>();
        String date = groups.get(groups.size() - 1).getDate();
        int num = 0;
        // Marks files already added to the last row so the grouping loop below does not place them
        // twice.
        boolean[] used = new boolean[files.size()];
        // Top up the last group with files of the same date first
        if (groups.get(groups.size() - 1).getDisplayList().size() < 3) {
            for (int j = 0; j < files.size(); j++) {
                if (DateUtils.formatDate(files.get(j).getCtime(), "yyyy-MM-dd").equals(date)) {
                    groups.get(groups.size() - 1).getDisplayList().add(files.get(j));
                    // Later loops skip files already placed in the last group.
                    used[j] = true;
                    num++;
                }
                if (groups.get(groups.size() - 1).getDisplayList().size() == 3) {
                    break;
                }
            }
        }
        // Finds the last row's date in the sorted list, so dates that sort before it are skipped
        // below. If the date is absent, index stays 0 and every date is processed.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(date)) {
                index = i;
            }
        }
        // Uses the same three-per-row chunking as groupFilesByDate, but only on unused files, and
        // appends the new rows after the existing ones.
        for (int i = index; i < list.size(); i++) {
            for (int j = 0; j < files.size(); j++) {
                if (!used[j] && DateUtils.formatDate(files.get(j).getCtime(), "yyyy-MM-dd").equals(list.get(i))) {
                    items.add(files.get(j));
                }
                if (items.size() == 3 || j == files.size() - 1) {
                    List<FileItem> displayList = new ArrayList<>();
                    for (FileItem f : items) {
                        displayList.add(f);
                    }
                    if (displayList.size() > 0) {
                        groups.add(new DisplayBackupItem(list.get(i), displayList));
                    }
                    items.clear();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans every row's files in order and compares guid with FileItem.getKey. It returns the
     * first matching row index, or -1 when nothing matches; guid must be non-null.
     */
    public int findGroupIndex(String guid) {
        for (int i = 0; i < groups.size(); i++) {
            for (FileItem item : groups.get(i).getDisplayList()) {
                if (guid.equals(item.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the list reference but leaves dateSet as it was.
     */
    public void updateGroups(List<DisplayBackupItem> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Each inflated row gets its own ThumbnailAdapter, which takes the listener only at
            // creation. setListener must therefore be called before rows are created, or those
            // rows' clicks never reach it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_main, null);
            holder.monthView = (TextView) convertView.findViewById(R.id.tv_month);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gv_backup);
            holder.innerAdapter = new ThumbnailAdapter(context);
            holder.innerAdapter.setListener(listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position - 1 <= groups.size()) {
            try {
                // INVISIBLE keeps the date block's space on continuation rows of the same date, so
                // only the first row of each date shows it.
                if (position > 0) {
                    if (groups.get(position).getDate().equals(groups.get(position - 1).getDate())) {
                        holder.leftLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.leftLayout.setVisibility(View.VISIBLE);
                    }
                } else if (position == 0) {
                    holder.leftLayout.setVisibility(View.VISIBLE);
                }
                // With a yyyy-MM-dd date, substring(5) keeps the month-day part with its dash
                // shown as a dot, and substring(0, 4) is the year. A malformed date throws, and
                // the exception is only printed.
                String monthDay = groups.get(position).getDate().substring(5);
                holder.monthView.setText(monthDay.replace("-", "."));
                holder.yearView.setText(groups.get(position).getDate().substring(0, 4));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebinds the grid with this row's list every time, because a recycled view may still
            // hold another row's files.
            holder.innerAdapter.setItems(groups.get(position).getDisplayList());
            holder.gridView.setAdapter(holder.innerAdapter);
        }
        return convertView;
    }

    @Override
    public void onThumbnailClick(FileItem item) {
        // Forwards to the outer listener, which must have been set or this throws
        // NullPointerException.
        listener.onThumbnailClick(item);
    }

    /**
     * Caches a row's views and its grid adapter in the view tag, so findViewById and adapter
     * creation happen once per inflated row.
     */
    static class ViewHolder {
        TextView monthView;
        TextView yearView;
        RelativeLayout leftLayout;
        NoScrollGridView gridView;
        ThumbnailAdapter innerAdapter;
    }
}
