// Stand-in for the in-house image compressor (package app.image): served by no registry.
package app.image;

import java.io.File;

/** Called on the main thread: once before the work, then once per image (or once on failure). */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
