/*
 * Bottom bar that shows how many files are chosen and their total size, and passes taps on its
 * three buttons to a FunctionActionListener. setType chooses which of upload and download appears,
 * with delete always shown, and setDeletable enables or disables all three together. The
 * constructor starts it as a delete-only bar with nothing chosen.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.FileUtils2;

/**
 * Bottom bar of the file screens: the size and count of the chosen files, and the upload,
 * download and delete buttons that the type shows. A tap is handed to the FunctionActionListener.
 */
public class FileFunctionView extends LinearLayout implements View.OnClickListener {

    public enum FunctionType {
        UPLOAD_DELETE, DOWNLOAD_DELETE, DELETE
    }

    private View spaceLayout;
    private TextView chosenText;
    private TextView uploadButton;
    private TextView downloadButton;
    private TextView deleteButton;
    /**
     * Null until setFileFuncitonListerner is called; taps before then are dropped.
     */
    private FunctionActionListener listener;

    public FileFunctionView(Context context) {
        this(context, null);
    }

    public FileFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_file_function, this, true);
        spaceLayout = findViewById(R.id.ll_space);
        chosenText = (TextView) findViewById(R.id.tv_chosen);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        uploadButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        setChosenFileSize(0, 0);
        setType(FunctionType.DELETE);
    }

    public void setType(FunctionType type) {
        // Each of the two combined types shows exactly one of upload and download, while DELETE
        // hides both.
        uploadButton.setVisibility(type == FunctionType.UPLOAD_DELETE ? VISIBLE : GONE);
        downloadButton.setVisibility(type == FunctionType.DOWNLOAD_DELETE ? VISIBLE : GONE);
        deleteButton.setVisibility(VISIBLE);
    }

    /** Enables the buttons when something is chosen. */
    public void setDeletable(boolean deletable) {
        // Also changes the hidden buttons, so a later setType shows them already in the right
        // state.
        uploadButton.setEnabled(deletable);
        downloadButton.setEnabled(deletable);
        deleteButton.setEnabled(deletable);
    }

    public void setChosenFileSize(long size, int count) {
        // The string resource gets the count first and the formatted size second, so its
        // placeholders must follow that order. For example, 3 files of 2048 bytes pass 3 and the
        // size as FileUtils2 formats it.
        chosenText.setText(getContext().getString(R.string.file_chosen_size, count, FileUtils2.formatFileSize(size)));
    }

    public void setSpaceLayoutVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        spaceLayout.setVisibility(visibility);
    }

    public void setFileFuncitonListerner(FunctionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Dispatches by view id, because this view is the single click listener for all three
        // buttons.
        int id = v.getId();
        if (id == R.id.tv_upload) {
            listener.onUploadClicked();
        } else if (id == R.id.tv_download) {
            listener.onDownloadClicked();
        } else if (id == R.id.tv_delete) {
            listener.onDeleteClicked();
        }
    }

    public interface FunctionActionListener {
        void onDownloadClicked();

        void onUploadClicked();

        void onDeleteClicked();
    }
}
