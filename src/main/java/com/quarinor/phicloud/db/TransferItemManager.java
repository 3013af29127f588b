/*
 * Reads and writes upload and download transfer rows through a greenDAO TransferItemDao, wrapped
 * in a lazily built singleton. getInstance sets up the per-user database session when the
 * application has none, then stores its DAO in a static field that every method uses. Reads pick
 * rows by fileId, hash, path or a set of status constants. Writes either copy selected fields from
 * an incoming item onto the stored row found by findIncompleteUpload, or move whole groups of rows
 * to a new status inside one transaction. resetAllTransfers deletes rows marked ready-delete and
 * marks rows in the listed unfinished statuses as failed.
 */
package com.quarinor.phicloud.db;

import android.text.TextUtils;
import android.util.Log;

import com.admin.greendaodemo.db.gen.TransferItemDao;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.HistoryTransferItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * 传输记录（TransferItem）的数据库读写
 */
public class TransferItemManager {
	/**
	 * Volatile so the double-checked test in getInstance never sees a half-built object;
	 * releaseInstance clears only this field.
	 */
	private static volatile TransferItemManager instance;
	/**
	 * Shared by all methods and assigned only in getInstance, so an object made with the default
	 * constructor before getInstance has ever run has no DAO. It is reassigned each time a new
	 * instance is built.
	 */
	private static volatile TransferItemDao transferItemDao;

	/**
	 * Double-checked creation: instance is built once under the lock. The DAO is looked up again
	 * each time instance is built, before it is published. A database session for the current UserSession uid
	 * is set up only when none exists.
	 */
	public static TransferItemManager getInstance() {
		if (instance == null) {
			synchronized (TransferItemManager.class) {
				if (instance == null) {
					if (BasePhiboxApp.getApplication().getPhiboxDaoSession() == null) {// 有的话就不再创建
						BasePhiboxApp.getApplication().setupPhiboxUserDatabase(UserSession.getUid());
					}
					transferItemDao = BasePhiboxApp.getApplication().getPhiboxDaoSession().getTransferItemDao();
					instance = new TransferItemManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the singleton reference is dropped. The next getInstance builds a new manager and reads
	 * the DAO again from whatever session the application holds then, setting one up for the
	 * current uid only if none exists.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Plain insert, not the insertOrReplace used by insertHistoryItems.
	 */
	public void insert(TransferItem transferItem) {
		transferItemDao.insert(transferItem);
	}

	/**
	 * Inserts the item when no row for its fileId is in a status other than
	 * STATUS_UPLOAD_COMPLETE; otherwise merges into that stored row. For example, a stored row for
	 * "f1" in STATUS_UPLOADING with an empty name, given an item named "a.txt" in
	 * STATUS_UPLOAD_FAIL, becomes "a.txt" in STATUS_UPLOAD_FAIL.
	 */
	public void saveOrUpdate(TransferItem transferItem) {
		TransferItem item = findIncompleteUpload(transferItem.getFileId());
		if (item == null) {
			transferItemDao.insert(transferItem);
		} else {// 这个文件已经上传过，可能是失败了，或者正在传，找到它
			if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
				// 不可能找到状态是这个的，因为findIncompleteUpload掉了它。找到了也插入新的上去，记录就有两条了
				transferItemDao.insert(transferItem);
			} else {
				// 使用新的数据填充
				if (TextUtils.isEmpty(item.getName()))
					item.setName(transferItem.getName());
				// Status is always overwritten here, even with STATUS_UPLOAD_COMPLETE, unlike
				// updateProgress.
				item.setStatus(transferItem.getStatus());
				if (!TextUtils.isEmpty(transferItem.getNeedTime()))
					item.setNeedTime(transferItem.getNeedTime());

				// Writes the stored row by its own key, so the incoming item's id, date and other
				// fields not copied above are not saved.
				transferItemDao.update(item);
			}
		}
	}

	/**
	 * Merges progress into the stored unfinished row for the fileId. Nothing is written when there
	 * is no such row or when that row waits in STATUS_UPLOAD_WAITTING_PVWX. The stored name is
	 * filled only when empty, and needTime only when the incoming one is non-empty.
	 */
	public void updateProgress(TransferItem transferItem) {
		TransferItem item = findIncompleteUpload(transferItem.getFileId());
		if (item == null || item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE)
			return;
		if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX)
			return;

		if (TextUtils.isEmpty(item.getName()))
			item.setName(transferItem.getName());
		// An incoming STATUS_UPLOAD_COMPLETE is not copied. For example, a stored STATUS_UPLOADING
		// row stays STATUS_UPLOADING, while its needTime is still updated.
		if (transferItem.getStatus() != TransferItem.STATUS_UPLOAD_COMPLETE) {
			item.setStatus(transferItem.getStatus());
		}
		if (!TextUtils.isEmpty(transferItem.getNeedTime()))
			item.setNeedTime(transferItem.getNeedTime());

		transferItemDao.update(item);
	}

	/**
	 * Like updateProgress, but the incoming status is always copied, including
	 * STATUS_UPLOAD_COMPLETE. The date is also copied when non-empty. Rows in
	 * STATUS_UPLOAD_WAITTING_PVWX are not skipped here.
	 */
	public void updateStatusAndDate(TransferItem transferItem) {
		TransferItem item = findIncompleteUpload(transferItem.getFileId());
		if (item == null || item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE)
			return;

		if (TextUtils.isEmpty(item.getName()))
			item.setName(transferItem.getName());
		item.setStatus(transferItem.getStatus());
		if (!TextUtils.isEmpty(transferItem.getNeedTime()))
			item.setNeedTime(transferItem.getNeedTime());
		if (!TextUtils.isEmpty(transferItem.getDate()))
			item.setDate(transferItem.getDate());

		transferItemDao.update(item);
	}

	/**
	 * Deletes by primary key, not by fileId; deleteFileItem removes by fileId.
	 */
	public void deleteById(long id) {
		transferItemDao.deleteByKey(id);
	}

	// 删除暂停的
	public void deletePausedAfterPoll(final String fileId) {
		// Polls every 800 ms on a new thread until a paused row for fileId exists, then deletes
		// only the first one found. Polling ends without deleting once no row for fileId is left
		// unfinished or that row has failed, as it can no longer become paused. An interrupt is
		// only printed and the loop goes on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Re-queried on each pass, so status changes written by other threads between
					// sleeps are seen.
					TransferItem item = queryPausedByFileId(fileId);
					if (item == null) {
						TransferItem current = findIncompleteUpload(fileId);
						if (current == null || current.getStatus() == TransferItem.STATUS_UPLOAD_FAIL
								|| current.getStatus() == TransferItem.STATUS_UPLOAD_NOTIFY_FAIL)
							break;// 已传完、失败或已删除，不会再暂停
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// Removes only this row by its key; any other paused rows for the same fileId
					// stay.
					transferItemDao.deleteByKey(item.getId());
					break;
				}
			}
		}).start();
	}

	public void delete(TransferItem transferItem) {
		transferItemDao.delete(transferItem);
	}

	/**
	 * Writes every history item's TransferItem in one transaction, so the whole batch is committed
	 * or rolled back together.
	 */
	public void insertHistoryItems(final ArrayList<HistoryTransferItem> historyItems) {
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				// Checked inside the transaction, so a null or empty list just runs an empty
				// transaction and writes nothing.
				if (historyItems == null || historyItems.size() <= 0)
					return;
				for (int i = 0; i < historyItems.size(); i++) {
					// insertOrReplace overwrites a row that has the same key, so importing the
					// same history twice keeps one row per id.
					transferItemDao.insertOrReplace(historyItems.get(i).getItem());
				}
			}
		});
	}

	/**
	 * Rows in STATUS_UPLOAD_WAITTING only; the empty ArrayList is returned if the query is null.
	 */
	public List<TransferItem> loadUploadWaiting() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING))
				.build();// 等待的中
		if (query != null) {
			snapshots = query.list();
		}
		return snapshots;
	}
	
	public boolean hasPendingUpload(){
		// Both conditions go to whereOr, as in loadUploadPending, where either one is enough.
		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING)).build();// 等待的中, 上传中
		// Loads every matching row just to test for at least one.
		return (query != null && query.list().size()>0);
	}

	/**
	 * Both STATUS_UPLOAD_FAIL and STATUS_UPLOAD_NOTIFY_FAIL count as failed here, matching the two
	 * statuses that end polling in deletePausedAfterPoll.
	 */
	public List<TransferItem> loadUploadFailed() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL)).build();
		if (query != null) {
			snapshots = query.list();
		}
		return snapshots;
	}

	/**
	 * The two conditions passed to where are ANDed: status STATUS_UPLOADING_PAUSE and the given
	 * fileId. The first match is returned, or null when there is none.
	 */
	public TransferItem queryPausedByFileId(String fileId) {
		TransferItem snapshot = null;
		Query<TransferItem> query = transferItemDao.queryBuilder()
				.where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
						TransferItemDao.Properties.FileId.eq(fileId))
				.build();
		if (query != null) {
			List<TransferItem> snapshots = query.list();
			if (snapshots.size() > 0)
				snapshot = snapshots.get(0);
		}

		return snapshot;
	}

	/**
	 * Rows in STATUS_DOWNLOAD_WAITTING only, excluding STATUS_DOWNLOADING, unlike
	 * loadDownloadPending.
	 */
	public List<TransferItem> loadDownloadWaiting() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING))
				.build();
		if (query != null) {
			snapshots = query.list();
		}
		return snapshots;
	}

	/**
	 * True when at least one row is waiting or downloading, the same set that loadDownloadPending
	 * returns.
	 */
	public boolean hasDownloadPending() {
		boolean hasPending = false;
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		// Both conditions go to whereOr, as in loadDownloadPending, where either one is enough.
		Query<TransferItem> query = transferItemDao.queryBuilder()
				.whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
						TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING))
				.build();
		if (query != null) {
			snapshots = query.list();
			hasPending = snapshots.size() > 0;

		}
		return hasPending;
	}

	/**
	 * Only STATUS_DOWNLOAD_FAIL; loadDownloadFailedItems runs the same query but returns an
	 * ArrayList.
	 */
	public List<TransferItem> loadDownloadFailed() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL))
				.build();
		if (query != null) {
			snapshots = query.list();
		}
		return snapshots;
	}

	/**
	 * Waiting or downloading rows; pauseDownloads and failDownloads move this same set.
	 */
	public List<TransferItem> loadDownloadPending() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder()
				.whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
						TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING))
				.build();
		if (query != null) {
			snapshots = query.list();
		}
		return snapshots;
	}

	/**
	 * The same status set that hasPendingUpload tests.
	 */
	public List<TransferItem> loadUploadPending() {// 等待的中，上传中
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING)).build();
		if (query != null) {
			snapshots = query.list();
		}
		return snapshots;
	}

	/**
	 * Only STATUS_UPLOAD_READY_DELETE blocks the write; a row in STATUS_DOWNLOAD_READY_DELETE, or
	 * any other status, is written.
	 */
	public void updateIfNotDeleted(TransferItem item) {
		if (item.getStatus() != TransferItem.STATUS_UPLOAD_READY_DELETE) {
			transferItemDao.update(item);
		}
	}
	
	/**
	 * Paused and failed downloads become waiting with iscancel cleared, all in one transaction.
	 * This undoes both pauseDownloads and failDownloads.
	 */
	public void resetDownloadFailedToWaiting() {
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				ArrayList<TransferItem> items = (ArrayList<TransferItem>) transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE), TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL)).list();
	        	for (int i=0;i<items.size();i++){
					items.get(i).setIscancel(false);
					items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
					transferItemDao.update(items.get(i));
				}
			}
		});	
	}	
	
	/**
	 * Works on the caller's list, not a query, and updates each item by its key, so the items must
	 * be rows already stored in this table. getFileId must be non-null because startsWith is
	 * called on it. For example, "WX12" and "PV3" are skipped, while "abc" becomes waiting with
	 * iscancel false.
	 */
	public void resetUploadToWaiting(final ArrayList<TransferItem> items){
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i=0;i<items.size();i++){//修改上传信息
					if(!items.get(i).getFileId().startsWith("WX") && !items.get(i).getFileId().startsWith("PV")) {
						items.get(i).setIscancel(false);
						items.get(i).setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
						transferItemDao.update(items.get(i));
					}
				}
			}
		});

	}

	/**
	 * Waiting or downloading rows become STATUS_DOWNLOAD_PAUSE with iscancel set, in one
	 * transaction.
	 */
	public void pauseDownloads() {
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				ArrayList<TransferItem> items = (ArrayList<TransferItem>) transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING), TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING)).list();
				for (int i = 0; i < items.size(); i++) {
					items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_PAUSE);
					items.get(i).setIscancel(true);
					transferItemDao.update(items.get(i));
				}
			}
		});
	}

	/**
	 * Same selection as pauseDownloads, but the rows end in STATUS_DOWNLOAD_FAIL.
	 */
	public void failDownloads() {
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				ArrayList<TransferItem> items = (ArrayList<TransferItem>) transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING), TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING)).list();
				for (int i = 0; i < items.size(); i++) {
					items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
					items.get(i).setIscancel(true);
					transferItemDao.update(items.get(i));
				}
			}
		});
	}
	
	/**
	 * Every item in the caller's list is failed, with no "WX"/"PV" filter, unlike the upload list
	 * methods. Speed is reset to "0".
	 */
	public void failDownloadList(final ArrayList<TransferItem> items){
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i=0;i<items.size();i++){//修改下载信息
					items.get(i).setIscancel(true);
					items.get(i).setSpeed("0");
					items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
					transferItemDao.update(items.get(i));
				}
			}	
		});
	}
	/**
	 * Non-"WX"/"PV" items get iscancel set, speed "0" and STATUS_UPLOADING_PAUSE. That status is
	 * what deletePausedAfterPoll waits for.
	 */
	public void pauseUploadList(final ArrayList<TransferItem> items) {
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i=0;i<items.size();i++){//修改上传信息
					if(!items.get(i).getFileId().startsWith("WX") && !items.get(i).getFileId().startsWith("PV")) {
						items.get(i).setIscancel(true);
						items.get(i).setSpeed("0");
						items.get(i).setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
						transferItemDao.update(items.get(i));
					}
				}
			}
		});
	}
	/**
	 * Matches fileId in any status and deletes only the first row found; the count is logged, and
	 * other rows with that fileId remain.
	 */
	public void deleteFileItem(String fileId){
		List<TransferItem > items = transferItemDao.queryBuilder().where(TransferItemDao.Properties.FileId.eq(fileId)).list();
		if(items != null &&  items.size()>0){
			Log.i("fcr","deleteFileItem items:::"+items.size());
			transferItemDao.delete(items.get(0));
		}
	}
	/**
	 * Same filter and field resets as pauseUploadList, but the status becomes STATUS_UPLOAD_FAIL.
	 */
	public void failUploadList(final ArrayList<TransferItem> items) {
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i=0;i<items.size();i++){//修改上传信息
					if(!items.get(i).getFileId().startsWith("WX") && !items.get(i).getFileId().startsWith("PV")) {
						items.get(i).setIscancel(true);
						items.get(i).setSpeed("0");
						items.get(i).setStatus(TransferItem.STATUS_UPLOAD_FAIL);
						transferItemDao.update(items.get(i));
					}
				}
			}
		});
	}

	/**
	 * Writes the item by key with no status check, unlike updateIfNotDeleted.
	 */
	public void update(TransferItem transferItem) {
		transferItemDao.update(transferItem);
	}

	/**
	 * Loads the whole table and logs every row's toString, so the cost grows with the table.
	 */
	public List<TransferItem> queryAll() {
		List<TransferItem> list = transferItemDao.loadAll();
		for(int i=0;i<list.size();i++){
			Log.i("fcr","queryAll ---"+list.get(i).toString());
		}
		return list;
	}

	/**
	 * Passes the clause and its arguments to greenDAO queryRaw, then logs each returned row.
	 */
	public List<TransferItem> query(String where, String... params) {
		List<TransferItem> list = transferItemDao.queryRaw(where, params);
		for(int i=0;i<list.size();i++){
			Log.i("fcr","query ---"+list.get(i).toString());
		}
		return list;
	}
	
	/**
	 * All four download states, the same set as loadDownloadActive and findDownloadByFileId,
	 * returned as an ArrayList.
	 */
	public ArrayList<TransferItem> loadActiveDownloads() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build();
		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}

		if (snapshots2.size() == 0) {
		}

		return snapshots2;
	}

	/**
	 * Like loadActiveDownloads, but without STATUS_DOWNLOAD_PAUSE.
	 */
	public ArrayList<TransferItem> loadDownloadingOrFailed() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build();
		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}
		
		if (snapshots2.size() == 0) {
		}
		return snapshots2;
	}

	public ArrayList<TransferItem> loadDownloadFailedItems() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL))
				.build();
		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}

		if (snapshots2.size() == 0) {
		}

		return snapshots2;
	}

	/**
	 * True when any STATUS_UPLOADING row has a fileId not starting with "WX" or "PV". For example,
	 * rows "PV1" and "abc" give true, while only "WX9" gives false.
	 */
	public boolean hasActiveUpload() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();
		boolean isuploading = false;
		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING)).build();
		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}
		if (snapshots2 != null && snapshots2.size() > 0) {
			for (int i = 0; i < snapshots2.size(); i++) {
				if(snapshots2.get(i).getFileId().startsWith("WX") || snapshots2.get(i).getFileId().startsWith("PV"))
					continue;
				isuploading = true;
			}
		}

		return isuploading;
	}

	/**
	 * True when at least one row is in STATUS_DOWNLOADING.
	 */
	public boolean hasActiveDownload() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING)).build();
		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}
		return snapshots2 != null && snapshots2.size() > 0;
	}

	/**
	 * Paused, failed or waiting uploads; STATUS_UPLOADING rows are not included.
	 */
	public ArrayList<TransferItem> loadUploadRetryable() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build();
		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}
		if (snapshots2.size() == 0) {
		}

		return snapshots2;
	}

	/**
	 * loadUploadRetryable's set plus STATUS_UPLOADING.
	 */
	public ArrayList<TransferItem> loadUploadQueue() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build();

		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}

		if (snapshots2.size() == 0) {
		}

		return snapshots2;
	}

	/**
	 * Like loadUploadQueue, but without STATUS_UPLOADING_PAUSE.
	 */
	public ArrayList<TransferItem> loadUploadInFlight() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		ArrayList<TransferItem> snapshots2 = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build();

		if (query != null) {
			snapshots = query.list();
			snapshots2 = (ArrayList<TransferItem>) snapshots;
		}

		if (snapshots2.size() == 0) {
		}

		return snapshots2;
	}

	/**
	 * Completed uploads and downloads together, sorted by the Date column in descending order.
	 */
	public List<TransferItem> loadCompletedTransfers() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder()
				.whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_COMPLETE),
						TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_COMPLETE))
				.orderDesc(TransferItemDao.Properties.Date).build();
		if (query != null) {
			snapshots = query.list();
		}

		if (snapshots.size() == 0) {
		}

		return snapshots;
	}

	/**
	 * Only completed uploads, sorted by Date descending.
	 */
	public List<TransferItem> loadUploadCompleted() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_COMPLETE))
				.orderDesc(TransferItemDao.Properties.Date).build();
		if (query != null) {
			snapshots = query.list();
		}
		if (snapshots.size() == 0) {
		}

		return snapshots;
	}

	/**
	 * Only completed downloads, sorted by Date descending.
	 */
	public List<TransferItem> loadDownloadCompleted() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_COMPLETE))
				.orderDesc(TransferItemDao.Properties.Date).build();
		if (query != null) {
			snapshots = query.list();
		}
		if (snapshots.size() == 0) {
		}

		return snapshots;
	}

	/**
	 * greenDAO ANDs the where and whereOr conditions, so a row must match the guid and be in one
	 * of the four download states. The first such row is returned, or null.
	 */
	public TransferItem findDownloadByFileId(String guid) {
		List<TransferItem> snapshots = transferItemDao.queryBuilder().where(TransferItemDao.Properties.FileId.eq(guid))
				.whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING),
						TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
						TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
						TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE))
				.build().list();

		if (snapshots.size() == 0) {
			return null;
		} else {
			return snapshots.get(0);
		}
	}

	/**
	 * Both fileId and Localpath must match; the first row is returned, or null.
	 */
	public TransferItem findByFileIdAndPath(String fileId, String localPath) {
		List<TransferItem> snapshots = transferItemDao.queryBuilder()
				.where(TransferItemDao.Properties.FileId.eq(fileId), TransferItemDao.Properties.Localpath.eq(localPath)).build().list();
		if (snapshots.size() == 0) {
			return null;
		} else {
			return snapshots.get(0);
		}
	}

	/**
	 * Any status other than STATUS_UPLOAD_COMPLETE matches, including download, paused and failed
	 * states. The first row is returned, or null. saveOrUpdate, updateProgress,
	 * updateStatusAndDate and deletePausedAfterPoll all find their target row through this.
	 */
	public TransferItem findIncompleteUpload(String fileId) {
		List<TransferItem> snapshots = transferItemDao.queryBuilder()
				.where(TransferItemDao.Properties.FileId.eq(fileId),
						TransferItemDao.Properties.Status.notEq(TransferItem.STATUS_UPLOAD_COMPLETE))
				.build().list();
		if (snapshots.size() == 0) {
			return null;
		} else {
			// 按道理，之前已经开启了上传的，又开启一个，应该只有一个记录在传的
			return snapshots.get(0);
		}
	}

	/**
	 * Returns the first row for fileId whose status is anything except STATUS_UPLOADING. It
	 * returns null when there are no rows, or when every row for that fileId is in
	 * STATUS_UPLOADING.
	 */
	public TransferItem findUploadingByFileId(String fileId) {
		List<TransferItem> snapshots = transferItemDao.queryBuilder()
				.where(TransferItemDao.Properties.FileId.eq(fileId),
						TransferItemDao.Properties.Status.notEq(TransferItem.STATUS_UPLOADING))
				.build().list();

		if (snapshots.size() == 0) {
			return null;
		} else {
			// 按道理，之前已经开启了上传的，又开启一个，应该只有一个记录在传的
			return snapshots.get(0);
		}
	}

	/**
	 * Same four download states as loadActiveDownloads, returned as a List.
	 */
	public List<TransferItem> loadDownloadActive() {// 正在下载的
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build();

		if (query != null) {
			snapshots = query.list();
		}
		if (snapshots.size() == 0) {
		}
		return snapshots;
	}

	/**
	 * The widest upload set, adding STATUS_UPLOAD_WAITTING_PVWX and STATUS_UPLOADQN_SUCCESS to
	 * loadUploadQueue's set. The count is logged when rows are found.
	 */
	public List<TransferItem> loadAllUploadActive() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();
		Query<TransferItem> query = transferItemDao.queryBuilder().whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_FAIL),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING_PVWX),
				TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADQN_SUCCESS)).build();
		if (query != null) {
			snapshots = query.list();
		}
		if (snapshots == null ||  snapshots.size() == 0) {
		}else{
			Log.i("fcr","query==="+snapshots.size());
		}
		return snapshots;
	}

	// 恢复中的要取消掉
	public void resetAllTransfers() {
		// Everything runs in one transaction: gather unfinished rows, delete the ready-delete
		// rows, then mark each gathered row cancelled and failed.
		transferItemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				Query<TransferItem> query = transferItemDao.queryBuilder()
						.whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADQN_SUCCESS),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_FAIL),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOADING),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING))
						.build();
				// The unfinished rows are fetched before any ready-delete rows are removed.
				List<TransferItem> snapshots = query.list();
				Query<TransferItem> readyDeleteQuery = transferItemDao.queryBuilder()
						.whereOr(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_READY_DELETE),
								TransferItemDao.Properties.Status.eq(TransferItem.STATUS_DOWNLOAD_READY_DELETE))
						.build();
				ArrayList<TransferItem> snapshots3 = (ArrayList<TransferItem>) readyDeleteQuery.list();
				if (snapshots3 != null && snapshots3.size() > 0) {
					for (int i = 0; i < snapshots3.size(); i++) {
						// delete goes through the same DAO, so these removals join the running
						// transaction.
						delete(snapshots3.get(i));
					}
				}
				for (int i = 0; i < snapshots.size(); i++) {// 被中断的或者取消的
					TransferItem transferItem = snapshots.get(i);
					// iscancel is set on every gathered row, including rows that were already
					// failed.
					transferItem.setIscancel(true);
					// 未完成的上传标记为上传失败
					if (transferItem.getStatus() == TransferItem.STATUS_UPLOADING
							|| transferItem.getStatus() == TransferItem.STATUS_UPLOADQN_SUCCESS
							|| transferItem.getStatus() == TransferItem.STATUS_UPLOAD_NOTIFY_FAIL
							|| transferItem.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE
							|| transferItem.getStatus() == TransferItem.STATUS_UPLOAD_FAIL
							|| transferItem.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING)
						transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
					
					// 未完成的下载标记为下载失败
					if (transferItem.getStatus() == TransferItem.STATUS_DOWNLOADING
							|| transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE
							|| transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL
							|| transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_WAITTING)
						transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
					// Saved through updateIfNotDeleted, which skips only
					// STATUS_UPLOAD_READY_DELETE rows.
					updateIfNotDeleted(transferItem);										
				}
			}
		});
	}

	/**
	 * Candidates share the Filehash and are not in STATUS_UPLOAD_READY_DELETE. The name is
	 * compared without its last extension against each remote path. Matching rows that are
	 * complete do not stop the scan.
	 */
	public TransferItem queryByHash(String name, String hash) {
		Log.i("fcr","query==="+name+",hash:::"+hash);
		TransferItem tmpTransferItem = null;
		List<TransferItem> snapshots = transferItemDao.queryBuilder()
				.where(TransferItemDao.Properties.Filehash.eq(hash),
						TransferItemDao.Properties.Status.notEq(TransferItem.STATUS_UPLOAD_READY_DELETE))
				.build().list();
		if (snapshots.size() == 0) {
			Log.i("fcr","没有hash记录");
		} else {
			// Only the text after the last dot is removed, so "a.b.txt" becomes "a.b", and "notes"
			// stays unchanged.
			if (name.contains(".")) {
				name = name.substring(0, name.lastIndexOf("."));
			}
			Log.i("fcr","queryByHash name:::"+name);
			// The first unfinished row whose remote path contains the name is returned; later
			// rows are not looked at.
			for (int i = 0; i < snapshots.size(); i++) {
				TransferItem transferItem = snapshots.get(i);
				if (transferItem.getRemotepath().contains(name)) {
					if (transferItem.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE
							|| transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE
							|| transferItem.getStatus() == TransferItem.STATUS_UPLOAD_READY_DELETE) {
						tmpTransferItem = null;
					} else {
						tmpTransferItem = snapshots.get(i);
						Log.i("fcr","queryByHash transferItem:::::"+tmpTransferItem.toString());
						break;
					}
				} else {
					tmpTransferItem = null;
				}
			}
		}
		return tmpTransferItem;
	}

	/**
	 * Rows in STATUS_UPLOAD_WAITTING_PVWX only, the status that updateProgress leaves untouched.
	 */
	public List<TransferItem> loadPvwxWaiting() {
		List<TransferItem> snapshots = new ArrayList<TransferItem>();

		Query<TransferItem> query = transferItemDao.queryBuilder()
				.where(TransferItemDao.Properties.Status.eq(TransferItem.STATUS_UPLOAD_WAITTING_PVWX)).build();
		if (query != null) {
			snapshots = query.list();
		}
		if (snapshots != null && snapshots.size() == 0) {
		}

		return snapshots;
	}
}
