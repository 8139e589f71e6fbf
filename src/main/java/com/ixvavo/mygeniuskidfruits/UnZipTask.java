/*
 * Extracts the first stream passed to execute() off the main thread, entry by entry, into files
 * under unzipPath. onPostExecute then runs on the main thread and calls the callback only after a
 * complete run. An IOException stops the run and is logged, and any files already written stay on
 * disk.
 */
package com.ixvavo.mygeniuskidfruits;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//  extracts the zipped data into unzipPath in the background, then closes the progress dialog and calls onDone
public class UnZipTask extends AsyncTask<InputStream, Void, Boolean> {

    private String unzipPath;
    private ProgressDialog progressDialog;
    private Callable<Void> onDone;

    public UnZipTask(String unzipPath, ProgressDialog progressDialog, Callable<Void> onDone) {
        this.unzipPath = unzipPath;
        this.progressDialog = progressDialog;
        this.onDone = onDone;
    }

    @Override
    protected Boolean doInBackground(InputStream... streams) {
        // A single 8 KB buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(streams[0])) {
            // The trailing separator matters for the check below. With unzipPath /x/data, a path
            // /x/data2/f starts with "/x/data" but not with "/x/data/", so it is rejected.
            String folder = new File(unzipPath).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(unzipPath, entry.getName());
                // An entry whose name resolves outside the folder, for example through "..", ends
                // the whole extraction with an IOException that the catch below handles.
                if (!file.getCanonicalPath().startsWith(folder)) {
                    throw new IOException("entry outside the data folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip need not list directory entries
                // before the files inside them.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // pass of this loop copies exactly one file.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.d("unzip", "exception raised is " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean unzipped) {
        progressDialog.dismiss();
        // unzipped is false when an IOException was caught. The dialog is dismissed in both cases,
        // but onDone is skipped.
        if (unzipped) {
            try {
                // Exceptions thrown by the callback are logged and dropped, so none of them reach
                // the main thread.
                onDone.call();
            } catch (Exception e) {
                Log.d("unzip", "exception raised is " + e.getMessage());
            }
        }
    }
}
