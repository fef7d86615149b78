/*
 * Runs a firmware update on a Bluetooth LE device through one shared helper object. hxOadStart
 * builds a new TI OAD client on each call and hands it the device address and the image stream.
 * The client's progress and status callbacks are reposted to the main thread and turned into calls
 * on the caller's listener. abortProgramming stops the current client and drops it, so the next
 * start builds a fresh one.
 */
package com.talnevik.bleoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talnevik.bleoad.ti.TIOADEoadClient;
import com.talnevik.bleoad.ti.TIOADEoadClientProgressCallback;
import com.talnevik.bleoad.ti.TIOADEoadDefinitions;

import java.io.InputStream;

public class BleOadHelper {
    private static final String TAG = "BleOadHelper";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one client slot.
     */
    private static BleOadHelper instance = new BleOadHelper();

    /**
     * Holds only the client from the latest start; a second start replaces it without aborting the
     * earlier one.
     */
    private TIOADEoadClient tioadEoadClient;
    /**
     * Bound to the main looper, so every listener method runs on the UI thread, whichever thread
     * the client calls back on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());


    private BleOadHelper() {
    }

    public static BleOadHelper getInstance() {
        return instance;
    }


    public void hxOadStart(final String mac, final Context context, final InputStream inputStream, final IOtaListener iOtaListener) {
        Log.d(TAG, "oadMain() called with: mac = [" + mac + "], context = [" + context + "], inputStream = [" + inputStream + "]");
        tioadEoadClient = new TIOADEoadClient(context);
        tioadEoadClient.initializeTIOADEoadProgrammingOnDevice(mac, inputStream, new TIOADEoadClientProgressCallback() {
            @Override
            public void oadProgressUpdate(final float progress, int numberOfBytesSentSoFar) {
                Log.e(TAG, "oadProgressUpdate: " + progress);
                // Only the progress value reaches the listener; the byte count is logged nowhere
                // and dropped.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iOtaListener.onUpdataProgress(progress);
                    }
                });
            }

            @Override
            public void oadStatusUpdate(final TIOADEoadDefinitions.oadStatusEnumeration status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "oadStatusUpdate() called with: status = [" + status + "]");
                        // Each status is checked by its own test; a status not listed here causes
                        // no listener call, and a file that is not for the device gives both
                        // onDisconnect and a log message.
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientReady) {
                            iOtaListener.onConnected();
                        }
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice) {
                            iOtaListener.onDisconnect();
                            iOtaListener.logPrint("Failure in firmware file");
                        }
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientHeaderOK) {
                            iOtaListener.onOtaRequeSuccess();
                        }

                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK) {
                            iOtaListener.onComplete();
                        }

                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming) {
                            iOtaListener.onDisconnect();
                        }

                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientImageTransferFailed) {
                            iOtaListener.transFailed();
                        }

                    }
                });

            }
        });
    }

    public void abortProgramming() {
        if (tioadEoadClient != null) {
            tioadEoadClient.abortProgramming();
            // Clearing the field turns a second abort, or an abort before any start, into a no-op.
            tioadEoadClient = null;
        }

    }


}
