package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.quarinor.zlapp.manager.StorageFileManager;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.presenter.view.PhoneFileView;

import java.util.ArrayList;

public class PhoneFilePresenter {

  private Context context;

  private PhoneFileView callback;

  public PhoneFilePresenter(Context context, PhoneFileView callback) {
    this.context = context;
    this.callback = callback;
  }


  /**
   * load files
   */
  public void loadPhoneFiles() {
    // The listener is set before startScan so this scan's results reach callback. All seven
    // category lists are passed through unchanged, in the view's order (video first).
    StorageFileManager.getInstance().setListListener(new StorageFileManager.FileListListener() {
      @Override
      public void onFilesLoaded(ArrayList<PhoneFile> imageFiles, ArrayList<PhoneFile> audioFiles,
          ArrayList<PhoneFile> videoFiles, ArrayList<PhoneFile> docFiles,
          ArrayList<PhoneFile> apkFiles, ArrayList<PhoneFile> zipFiles,
          ArrayList<PhoneFile> otherFiles) {
        callback.onPhoneFilesLoaded(videoFiles, imageFiles, audioFiles, docFiles, apkFiles, zipFiles,
            otherFiles);
      }
    });

    StorageFileManager.getInstance().startScan();
  }
}
