package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.storage.PhoneFile;

import java.util.ArrayList;

/**
 * Receives phone files already split into seven lists: pictures, videos, audio, documents,
 * archives, APKs and others.
 */
public interface PhoneFileView {
    void onPhoneFilesLoaded(ArrayList<PhoneFile> pictureList, ArrayList<PhoneFile> videoList,
                            ArrayList<PhoneFile> audioList, ArrayList<PhoneFile> documentList,
                            ArrayList<PhoneFile> archiveList, ArrayList<PhoneFile> apkList, ArrayList<PhoneFile> otherList);
}
