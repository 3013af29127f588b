package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.storage.PhoneFile;

import java.util.ArrayList;

/**
 * Receives phone files already split into seven lists: videos, pictures, audio, documents,
 * APKs, archives and others.
 */
public interface PhoneFileView {
    void onPhoneFilesLoaded(ArrayList<PhoneFile> videoList, ArrayList<PhoneFile> pictureList,
                            ArrayList<PhoneFile> audioList, ArrayList<PhoneFile> documentList,
                            ArrayList<PhoneFile> apkList, ArrayList<PhoneFile> archiveList, ArrayList<PhoneFile> otherList);
}
