/*
 * Fetches the update APK through the system DownloadManager and hands it to the installer.
 * onCreate registers the completion receiver first. It then either asks for storage permission
 * (below API 29) or calls download at once, and onRequestPermissionsResult goes on to download
 * after a grant. download enqueues the request, keeps its id and shows a progress dialog. The
 * receiver matches that id, then either opens the file through a FileProvider URI or offers the
 * browser; every path ends in finish, and onDestroy undoes the registration and any dialog still
 * shown.
 */
package si.valrinia.next.mobile.android.security.version_update;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;

/**
 * Downloads this flavor's latest APK into the Downloads folder and hands it to the installer. If
 * the download fails, the user may fetch it with the browser instead.
 */
public class AppUpdaterActivity extends AppCompatActivity {
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private String apkAddress;
    private File apkFile;
    private DownloadManager manager;
    /**
     * Stays -1 until download enqueues a request; the receiver acts only on a broadcast carrying
     * this id, so other downloads finishing are ignored.
     */
    private long downloadId = -1;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkAddress = VersionRetriever.getApkAddress();

        // The receiver is registered before any download starts, so a quick completion cannot be
        // missed; API 33 and up take an explicit exported flag.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(onDownloadComplete, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(onDownloadComplete, filter);

        // From Android 10 on, the download manager writes to Downloads without the permission.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        else
            download();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_WRITE_EXTERNAL_STORAGE) return;
        // An empty grantResults, as when the request is interrupted, counts as a refusal and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            Toast.makeText(this, R.string.cant_download_external_app_without_permissions, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(onDownloadComplete);
        // progress is already null once the receiver has handled completion; otherwise the dialog
        // is dismissed here when the screen closes while it still shows.
        if (progress != null) progress.dismiss();
        super.onDestroy();
    }

    private void download() {
        // The file name is the address's last path segment, e.g. ".../files/app.apk" gives
        // "app.apk". apkFile and the request destination use the same name, so install later opens
        // the file the manager wrote.
        String fileName = apkAddress.substring(apkAddress.lastIndexOf('/') + 1);
        apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // An older download of the same name would make the manager pick another name.
        if (apkFile.exists()) apkFile.delete();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkAddress));
        request.setTitle(getString(R.string.updating_app));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);

        progress = new ProgressDialog(this);
        progress.setTitle(R.string.updating_app);
        progress.setMessage(getString(R.string.loading));
        progress.setIndeterminate(true);
        // Back and outside taps don't close the dialog, so the Cancel button is the only way out.
        // It removes the download, which also drops any partial file, and closes the screen.
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                manager.remove(downloadId);
                finish();
            }
        });
        progress.show();
    }

    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
            // progress is cleared so onDestroy does not dismiss it a second time.
            progress.dismiss();
            progress = null;
            if (downloadSucceeded()) install();
            else offerBrowserDownload();
        }
    };

    private boolean downloadSucceeded() {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // A missing row (download removed) or any status other than successful counts as
            // failure; the cursor is closed on every path.
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    private void install() {
        // The authority must equal that of the FileProvider declared for this application id, and
        // the read grant lets the installer open the content URI.
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }

    private void offerBrowserDownload() {
        // The dialog can't be dismissed without an answer. Yes opens the APK address in whatever
        // app handles it, and both answers finish the screen.
        new AlertDialog.Builder(this)
                .setMessage(R.string.download_error_do_you_want_to_download_via_browser)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkAddress)));
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
