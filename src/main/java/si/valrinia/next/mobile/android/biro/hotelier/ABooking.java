/*
 * Fills a guest registration form from data handed back by an external document-scanning app and
 * saves that guest to the server. onCreate wires up the widgets. When the launching Intent carries
 * the cameFromBlink extra, it copies the scanned fields into the form, rewrites their dates as
 * yyyy-MM-dd and enables the add button. The scan button launches the scanning app by explicit
 * component. If that package is missing, it first asks for storage permission, then downloads the
 * APK through DownloadManager while a polling thread drives a progress dialog. A receiver
 * registered for the activity's lifetime opens the installer once that download succeeds. The add
 * button turns the form into a StblKG and saves it on a background thread.
 */
package si.valrinia.next.mobile.android.biro.hotelier;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.AForm;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.hotelier.structs.Guest;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.logic.biro.catalogue.StblKG;

public class ABooking extends AForm {

    /**
     * Request code matched in onRequestPermissionsResult, so the download resumes after the user
     * grants access.
     */
    private final static int MY_PERMISSIONS_REQUEST_FOR_APK_DOWNLOAD_AND_INSTALL = 1;
    /**
     * Only write access to external storage is requested, because the APK is written into the
     * public Downloads folder.
     */
    private final static String[] apkDownloadAndInstallPermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Package tested by blinkAppIsInstalled and also used as the package of the explicit component
     * in callBlinkApp.
     */
    private final static String blinkAppPackage = "com.microblink.blinkid";
    private final static String APK_HOST_ADDRESS = "https://apk-host.example/";
    /**
     * Used both as the file name appended to the host address and as the local file name in
     * Downloads.
     */
    private final static String blinkApk = "BlinkIDDemo-release.apk";

    private EditText name;
    private EditText surname;
    private EditText dateOfBirth;
    private EditText sex;
    private EditText country;
    private EditText documentNumber;
    private EditText documentType;
    private EditText dateOfExpiry;
    private Button scan;
    private Button add;

    /**
     * Created by openProgressDialog and then written by the polling thread and by onComplete, so
     * it is null until the first download starts.
     */
    private NumberProgressBar numberProgressBar;
    /**
     * Reused by onComplete to show the finished state, and closed by cancelDownload.
     */
    private AlertDialog alertDialogDownload;

    /**
     * Set in downloadExternalApp; cancelDownload and onComplete rely on it being set first.
     */
    private DownloadManager manager;
    private Uri uri;

    /**
     * Id returned by enqueue; every status query, the cancel and the completion check filter on
     * it.
     */
    private long downloadId;

    /**
     * Set by cancelDownload and cleared by installBlinkApp before a new download; while true,
     * onComplete ignores completions.
     */
    private boolean downloadCanceled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        setWidgetReferences();
        setListeners();

        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // activity. It hears every finished download, which is why onComplete also checks the
        // status of downloadId.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The scanned fields are shown, and saving is allowed, only on this return path.
        if(thisActivityWasCalledFromBlinkApp()){
            displayPersonData();
            enableSaveButton();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(onComplete);
    }

    @Override
    public void onBackPressed(){
        // While the inherited PROGRESS field is non-null, back is swallowed; otherwise it asks
        // whether to log out.
        if (PROGRESS == null) {
            showDialogDoYouWantToLogout();
        }
    }

    private void setLayout(){
        // Clears the container inherited from AForm before inflating, so only the booking layout
        // remains in it.
        viewLayoutParams.removeAllViews();
        getLayoutInflater().inflate(R.layout.biro_hotelier_booking,viewLayoutParams);
        setTitle(R.string.scanning_app);
        setSlidingPanel();
    }

    private void setWidgetReferences(){
        // Fields map by position: EditText_0 to 7 are name through expiry, Button_0 is scan and
        // Button_1 is add.
        name = findViewById(R.id.Booking_EditText_0);
        surname = findViewById(R.id.Booking_EditText_1);
        dateOfBirth = findViewById(R.id.Booking_EditText_2);
        sex = findViewById(R.id.Booking_EditText_3);
        country = findViewById(R.id.Booking_EditText_4);
        documentNumber = findViewById(R.id.Booking_EditText_5);
        documentType = findViewById(R.id.Booking_EditText_6);
        dateOfExpiry = findViewById(R.id.Booking_EditText_7);
        scan = findViewById(R.id.Booking_Button_0);
        add = findViewById(R.id.Booking_Button_1);

    }

    private void setListeners(){
        setScanButtonListener();
        setAddButtonListener();
    }

    private boolean thisActivityWasCalledFromBlinkApp(){
        Intent intent = getIntent();
        // Only the presence of the extra matters; its value is never read.
        return  intent.getStringExtra("cameFromBlink") != null;
    }

    private void displayPersonData(){
        Intent intent = getIntent();
        name.setText(intent.getStringExtra("Name"));
        surname.setText(intent.getStringExtra("Surname"));
        dateOfBirth.setText(transformDateOfBirthBlinkToLocalDate(intent.getStringExtra("DateOfBirth")));
        sex.setText(intent.getStringExtra("Sex"));
        // The issuer code has its '<' filler characters stripped the same way
        // removeIdFormatCharacters does for the document fields.
        country.setText(intent.getStringExtra("Issuer").replace("<", ""));
        documentNumber.setText(removeIdFormatCharacters(intent.getStringExtra("DocumentNumber")));
        documentType.setText(removeIdFormatCharacters(intent.getStringExtra("DocumentCode")));
        dateOfExpiry.setText(transformDateOfExpiryBlinkToLocalDate(intent.getStringExtra("DateOfExpiry")));
        // Must run after the expiry text is set, because it parses that text back out of the view.
        validateDateOfExpiry();
    }

    private void enableSaveButton(){
        add.setEnabled(true);
        add.setAlpha(1F);
    }

    private void setScanButtonListener(){
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!blinkAppIsInstalled(blinkAppPackage)){
                    installBlinkApp();
                }
                else {
                    callBlinkApp();
                }
            }
        });
    }

    private void setAddButtonListener(){
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SAVE", "CLICK");
                StblKG guest;
                try {
                    // DateTime.parse of the birth date text throws IllegalArgumentException on
                    // malformed input; that aborts the save with a failure toast.
                    guest = createNewGuestFromForm();
                } catch (IllegalArgumentException e) {
                    showToast(getResources().getString(R.string.inserting_data_unsuccessful));
                    return;
                }
                saveGuestToDatabase(guest);
            }
        });
    }

    /**
     * Turns the six digits YYMMDD into yyyy-MM-dd, guessing the century. With a current two-digit
     * year of 30, a YY of 85 exceeds it and gets 19, giving 1985-03-12 for 850312; a YY of 05 gets
     * 20.
     */
    private String transformDateOfBirthBlinkToLocalDate(String dateOfBirth){
        int yearOfBirth = Integer.parseInt(dateOfBirth.substring(0, 2));
        int currentYear = Integer.parseInt(String.valueOf(LocalDate.now().getYear()).substring(2, 4));
        String prefix;
        if(yearOfBirth <= currentYear){
            prefix = "20";
        }
        else{
            prefix = "19";
        }
        return prefix + dateOfBirth.substring(0, 2) + "-" + dateOfBirth.substring(2, 4) + "-" + dateOfBirth.substring(4, 6);
    }

    private String removeIdFormatCharacters(String blinkString){
        return blinkString.replace("<", "");
    }

    /**
     * Unlike the birth date, expiry always gets century 20, so 310630 becomes 2031-06-30.
     */
    private String transformDateOfExpiryBlinkToLocalDate(String dateOfExpiry){
        return String.format("20%s-%s-%s", dateOfExpiry.substring(0, 2), dateOfExpiry.substring(2, 4), dateOfExpiry.substring(4, 6));
    }

    private void validateDateOfExpiry(){
        String sDateOfExpiry = dateOfExpiry.getText().toString();
        // Parses the yyyy-MM-dd text produced above. Expiry on today itself is not before today,
        // so it stays black; only earlier dates turn red.
        LocalDate ldExpiry = LocalDate.parse(sDateOfExpiry);
        LocalDate ldNow = LocalDate.now();

        if(ldExpiry.isBefore(ldNow)){
            dateOfExpiry.setTextColor(Color.RED);
        }
        else{
            dateOfExpiry.setTextColor(Color.BLACK);
        }
    }

    private boolean blinkAppIsInstalled(String targetAppPackage){
        PackageManager mPm = getPackageManager();
        PackageInfo info = null;
        try {
            // A missing package throws NameNotFoundException, leaving info null so the method
            // returns false.
            info = mPm.getPackageInfo(targetAppPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    private void callBlinkApp(){
        Intent intent=new Intent();
        intent.putExtra("cameFromValrinia","yes");

        String blinkActivityClass = "com.microblink.blinkid.MenuActivity";

        intent.setComponent(new ComponentName(blinkAppPackage , blinkActivityClass));

        startActivity(intent);
        // This activity finishes after starting the scanner. The form is only filled again when it
        // is created with the cameFromBlink extra.
        finish();
    }

    private StblKG createNewGuestFromForm(){
        StblKG guest = new StblKG();
        // The arrival date is today at midnight; the arrival hour is stored separately from the
        // current clock.
        guest.setDatumPrihoda(datetimeWithoutTime(new DateTime()));
        guest.setDatumRojstva(datetimeWithoutTime(DateTime.parse(dateOfBirth.getText().toString())));
        guest.setDrzava(country.getText().toString());
        guest.setIme(name.getText().toString());
        guest.setPriimek(surname.getText().toString());
        // Sex is stored as a short code, see changeSpolToDatabaseFormat.
        guest.setSpol(changeSpolToDatabaseFormat(sex.getText().toString()));
        guest.setStevilkaOsebnegaDokumenta(documentNumber.getText().toString());
        guest.setUraPrihoda(DateTime.now().getHourOfDay());
        guest.setVrstaOsebnegaDokumenta(documentType.getText().toString());
        return guest;
    }

    private void saveGuestToDatabase(final StblKG newGuestEntry){
        // The progress dialog opens before the thread starts. Each outcome below closes it on the
        // UI thread. Restart and unauthorized errors skip the toast and go to
        // safelyLogOutWithErrorMessage.
        progressOpen(R.string.please_wait, R.string.inserting_data);
        final Guest guest = new Guest(newGuestEntry);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean saved = DllMiscApi.saveGuest(guest);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();
                            showToast(getResources().getString(saved ? R.string.inserting_data_successful : R.string.inserting_data_unsuccessful));
                        }
                    });
                } catch (ServerErrorException | IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();
                            showToast(getResources().getString(R.string.inserting_data_unsuccessful));
                        }
                    });
                } catch (ServerDemandsAppRestartException | UnauthorizedException e) {
                    safelyLogOutWithErrorMessage(e.getMessage());
                }
            }
        }).start();
    }

    /// Dynamic installation of APK
    private void installBlinkApp(){

        // Without the permission, nothing downloads yet; onRequestPermissionsResult calls
        // downloadExternalApp once the user grants it.
        if (!permissionsGranted(apkDownloadAndInstallPermissions)) {
            ActivityCompat.requestPermissions(this, apkDownloadAndInstallPermissions, MY_PERMISSIONS_REQUEST_FOR_APK_DOWNLOAD_AND_INSTALL);
        } else {
            // Cleared so that onComplete acts on this new download.
            downloadCanceled = false;
            downloadExternalApp();
        }
    }

    private void downloadExternalApp() {
        String url = APK_HOST_ADDRESS + blinkApk;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(getResources().getString(R.string.document_scanning_app));
        request.setTitle(getResources().getString(R.string.loading));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Save the file in the "Downloads" folder of SDCARD
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, blinkApk);
        String destination = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS) + "/";
        destination += blinkApk;
        File file = new File(destination);
        // Deletes any earlier copy, so the new download lands under the same file name.
        if (file.exists()) {
            file.delete();
        }
        uri = Uri.parse("file://" + destination);
        request.setDestinationUri(uri);

        // The content URI lets the installer read the file through FileProvider under this
        // authority; onComplete adds the read grant flag.
        uri = FileProvider.getUriForFile(this, "si.valrinia.next.mobile.flavorMainDEV.provider", file);

        // start download
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned here is kept in downloadId for the polling thread, the receiver and
        // cancelDownload.
        downloadId = manager.enqueue(request);

        // open dialog for user with download progress
        displayDownloadProgress();
    }

    private void displayDownloadProgress(){
        // Opened before the thread starts, because the thread writes to numberProgressBar, which
        // this call creates.
        openProgressDialog();
        final String threadTag = "THREAD";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(threadTag, "SPAWNED");
                Log.d(threadTag, "IS_DOWNLOADING = " + String.valueOf(isDownloading(activity, downloadId)));
                // Waits out PENDING first; otherwise the while loop, which runs only on RUNNING,
                // would end before any progress.
                waitForDownloadToStart();
                // Stops on any status other than RUNNING, including the -1 that getStatus returns
                // once cancelDownload has removed the row.
                while(isDownloading(activity, downloadId)){
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = manager.query(q);
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The 100L makes the multiply use long. For 30,000,000 of 60,000,000
                        // bytes, 3,000,000,000 would overflow int; in long it divides down to 50.
                        final int dl_progress = (int) (bytes_downloaded * 100L / bytes_total);
                        Log.d("BOOKING", "Download Progress: " + dl_progress);
                        // Views are touched only on the UI thread, so the value is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numberProgressBar.setProgress(dl_progress);
                            }
                        });
                    }
                    cursor.close();

                }
                Log.d(threadTag, "KILLED");
                int status = getStatus(activity, downloadId);
                // Successful completion is left to onComplete. A paused or failed download is
                // removed and the browser is offered instead.
                if(status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelDownload();
                            promptUserToDownloadBlinkApkViaBrowser();
                        }
                    });
                }
            }

            private void waitForDownloadToStart(){
                // Spins without sleeping until the status leaves PENDING.
                while(getStatus(activity, downloadId) == DownloadManager.STATUS_PENDING){
                    // intentionally empty
                }
            }
        }).start();
    }

    private void promptUserToDownloadBlinkApkViaBrowser(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes opens the same host address and file name in a browser; no just dismisses
                // the dialog.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(APK_HOST_ADDRESS + blinkApk));
                        startActivity(updateIntent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels the dialog and consumes the key; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setMessage(getResources().getString(R.string.download_error_do_you_want_to_download_via_browser)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }


    private boolean isDownloading(Context appContext, final long downloadId) {
        return getStatus(appContext, downloadId) == DownloadManager.STATUS_RUNNING;
    }

    /**
     * Returns the DownloadManager status for the id, or -1 when no row matches, as after remove.
     */
    private int getStatus(Context appContext,long downloadId) {
        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int statusReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

            c.close();
            Log.i("BOOKING","Download Status: " + String.valueOf(status));
            Log.i("BOOKING","Download Status Reason: " + String.valueOf(statusReason));
            return status;
        } else {
            Log.i("AUTOMATION_DOWNLOAD", "DEFAULT");
            return -1;
        }
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Acts only for an uncancelled download whose own status is SUCCESSFUL, since the
            // broadcast covers every download.
            if (!downloadCanceled && getStatus(ctxt, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                numberProgressBar.setProgress(100);
                alertDialogDownload.setTitle(R.string.download_finished);
                alertDialogDownload.setMessage(getResources().getString(R.string.file_successfully_downloaded));
                Log.d("BOOKING", getResources().getString(R.string.file_successfully_downloaded));
                alertDialogDownload.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.close);
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                // The read-URI grant lets the installer open the content URI created in
                // downloadExternalApp.
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                promptInstall.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
                startActivity(promptInstall);
            }
        }
    };

    /**
     * Cannot be dismissed by touch or back; only the cancel button closes it. onComplete later
     * relabels that button to close.
     */
    public void openProgressDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView;

        dialogView = inflater.inflate(R.layout.progress_dialog_percentage, null);
        dialogBuilder.setView(dialogView);

        numberProgressBar = dialogView.findViewById(R.id.number_progress_bar);

        dialogBuilder.setTitle(R.string.updating_app);

        dialogBuilder.setMessage(R.string.downloading_update_that_is_needed_for_this_feature);
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelDownload();
            }
        });
        alertDialogDownload = dialogBuilder.create();
        alertDialogDownload.setCancelable(false);
        alertDialogDownload.show();
    }

    private void cancelDownload(){
        // Removing the entry drops its row, so getStatus returns -1 and the polling loop ends. The
        // flag below stops onComplete from launching the installer.
        manager.remove(downloadId);
        alertDialogDownload.cancel();
        downloadCanceled = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FOR_APK_DOWNLOAD_AND_INSTALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && allPermissionsGranted(grantResults)) {
                    downloadExternalApp();
                } else {
                    showToast(R.string.cant_download_external_app_without_permissions);
                }
            }
            break;
        }
    }

    private DateTime datetimeWithoutTime(DateTime dateTime) {
        // Zeroing millis of day alone gives midnight of the same day; the earlier calls set fields
        // that it overwrites anyway.
        return dateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfDay(0);
    }

    /**
     * Maps M to 0 and F to -1. Any other value, including an empty string, falls through and keeps
     * the default 0.
     */
    private short changeSpolToDatabaseFormat(String blinkSex){
        short sex = 0;
        switch (blinkSex){
            case "M":
                sex =  0;
                break;
            case "F":
                sex = -1;
                break;
            default:
        }
        return sex;
    }
}
