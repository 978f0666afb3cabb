/*
 * Phone-side listener service that handles data items, messages and file channels coming from the
 * watch. onDataChanged dispatches each changed item on its URI path and command string. Depending
 * on the command it toggles InfoButtonSettings flags, starts or stops training, sets the sport, or
 * pulls a training zip asset, unpacks it into the profile directory and confirms it through
 * SyncConfirmThread and sendCommand. One apiClient, built in onCreate, is shared by every handler
 * and by sendCommand; each connects it with a blocking call before use, and the sync path
 * disconnects it afterwards. Crash reports from the watch arrive as messages and are forwarded to
 * CrashHandler.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import app.upload.ZipArchive;
import app.core.AppCore;
import app.config.AppConfig;
import app.settings2.UserProfile;
import app.crash.CrashHandler;

import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogScreen;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class TheWearableListenerService extends WearableListenerService {

    /**
     * Pre-incremented for every command, so the first command carries 1001. Because the count
     * changes, repeated identical commands still produce changed data item contents.
     */
    int commandCounter = 1000;

    private GoogleApiClient apiClient;

    /**
     * blockingConnect may not run on the UI thread, so callers run this on a worker thread such as
     * SyncConfirmThread. The service is passed explicitly because the method is static.
     */
    static void sendCommand(TheWearableListenerService ws, String command, String extraValue) {
        // The sync path disconnects before confirming; a call on a disconnected client would wait
        // for the next connect.
        if (!ws.apiClient.isConnected())
            ws.apiClient.blockingConnect();

        // All commands share this one path, so each put replaces the previous command item. The
        // watch tells commands apart by the command key.
        PutDataMapRequest dataMap = PutDataMapRequest
                .create("/rungpsWearPhone2WearCommand");
        dataMap.getDataMap().putInt("com.example.key.count", ++(ws.commandCounter));
        dataMap.getDataMap().putString("de.alsanor.key.command", command);
        // When extraValue is null the key is left out entirely rather than stored as an empty
        // value.
        if (extraValue != null)
            dataMap.getDataMap().putString("de.alsanor.key.extraValue", extraValue);
        PutDataRequest request = dataMap.asPutDataRequest();
        // Urgent requests are delivered right away instead of waiting for the Data API's batched
        // sync.
        request.setUrgent();
        PendingResult<DataApi.DataItemResult> result
                = Wearable.DataApi.putDataItem(ws.apiClient, request);
        // The callback only logs the outcome; a failed put is not retried.
        if (result != null) result.setResultCallback(new CommandResultCallback(ws, command, extraValue));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is only built here. Each handler connects it on demand because it is not
        // connected in onCreate.
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                .build();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // NO I18N string resources used here
        // !!!!!!!!!!!!!!!!!!!!!!!!!!!

        for (DataEvent event : dataEvents) {

            // Only changed items are handled; deleted events fall through to an empty branch.
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                DataItem item = event.getDataItem();


                String uriPath = item.getUri().getPath();
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                int i = dataMap.getInt("com.example.key.count");
                String command =  dataMap.getString("de.alsanor.key.command");

                // Each path must also carry its matching command string, or the event is skipped.
                // Only the startApp and connectApp branches fall through to the configuration
                // resend after the if chain; every other branch ends in continue.
                if (uriPath.equals("/rungpsWearWear2PhoneCommandstartApp")) {
                    // start app command received from Android Wear
                    if ("startApp".equals(command)) {
                        Intent intent = new Intent(this, TrainerUV.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Log.d(AppConfig.appName,
                                "Started activity from Android Wear");
                        // Setting dirty makes WearDataSender.sendData skip its throttle check, so
                        // data updates go out on every call.
                        InfoButtonSettings.getInstance().dirty = true;
                    } else continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommandstopApp")) {
                    // stop app command received from Android Wear
                    if ("stopApp".equals(command)) {
                        // Clearing dirty lets sendData's throttle apply again once notification
                        // updates are off and the sport is unchanged.
                        InfoButtonSettings.getInstance().dirty = false;
                        Log.d(AppConfig.appName,
                                "Stopped activity on Android Wear");
                    }
                    continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommandquitPhoneApp")) {
                    // quit phone app command received from Android Wear
                    if ("quitPhoneApp".equals(command)) {
                        InfoButtonSettings.getInstance().dirty = false;
                        Log.d(AppConfig.appName,
                                "Stopped activity on Android Wear - quit app on phone");
                        // Unlike stopApp, this also stops the training running on the phone.
                        MainController.getInstance().stopTraining();
                    }
                    continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommandconnectApp")) {
                    // connect app command received from Android Wear
                    if ("connectApp".equals(command)) {
                        // changed is the gate WearDataSender.sendData checks before sending any
                        // live data. Clearing it at disconnect stops those updates.
                        InfoButtonSettings.getInstance().changed = true;
                        Log.d(AppConfig.appName, "Android Wear app connected");
                    } else continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommanddisconnectApp")) {
                    // disconnect app command received from Android Wear
                    if ("disconnectApp".equals(command)) {
                        InfoButtonSettings.getInstance().changed = false;
                        Log.d(AppConfig.appName,
                                "Android Wear app disconnected");
                    }
                    continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommandsyncTraining")) {
                    // sync training from watch
                    if ("syncTraining".equals(command)) {

                        Asset asset = dataMap.getAsset("de.alsanor.key.syncTrainingBinaryData");
                        String trainingFile = dataMap.getString("de.alsanor.key.syncTrainingBinaryDataFilename");

                        // Locking on the service serializes syncs. They share the apiClient
                        // connect and disconnect and the same zip file name, so two overlapping
                        // transfers would overwrite each other.
                        synchronized (this) {
                            // Waits up to 10 seconds. On failure this event is dropped and no
                            // confirmation is sent, so the training stays on the watch.
                            if (!apiClient.blockingConnect(10000, TimeUnit.MILLISECONDS).isSuccess()) {
                                Log.e(AppConfig.appName, "Cannot connect to watch for retrieving asset");
                                continue;
                            }

                            boolean success = true;
                            // await blocks until the descriptor is ready; onDataChanged runs on
                            // the listener's background thread, not the UI thread.
                            DataApi.GetFdForAssetResult res = Wearable.DataApi.getFdForAsset(
                                    apiClient, asset).await();
                            InputStream is = res.getInputStream();
                            String bd = AppCore.getInstance().getBaseDir() + File.separatorChar + "uploads";
                            (new File(bd)).mkdirs();
                            // The fixed name means each sync overwrites the previous zip, which is
                            // deleted after extraction.
                            String sn = bd + File.separatorChar + "trainingSync.zip";
                            File f = new File(sn);
                            try {
                                OutputStream os = new FileOutputStream(f);
                                byte[] buf = new byte[1024];
                                int n;
                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream.
                                while ((n = is.read(buf)) > 0)
                                    os.write(buf, 0, n);
                                os.close();
                                is.close();
                                // success
                            } catch (Exception e) {
                                e.printStackTrace();
                                success = false;
                            }
                            if (!success) {
                                Log.e(AppConfig.appName, "Error retrieving asset");
                                // The client is disconnected on both the failure and success
                                // paths. This is why sendCommand has to reconnect it later.
                                apiClient.disconnect();
                                continue;
                            }

                            apiClient.disconnect();

                            // Only the last two parts of the watch path are kept and re-rooted
                            // under the profile directory. For example, trainingFile
                            // "/w/files/run/t42" gives tx = profileDir/run and tf =
                            // profileDir/run/t42.
                            File tf = new File(trainingFile);
                            // keep the last two path parts (parent folder / training name)
                            File tx = new File(UserProfile.getProfileDirectory());
                            tf = new File(tx, tf.getParentFile().getName());
                            tx = tf;
                            tf = new File(tf, new File(trainingFile).getName());

                            Log.d(AppConfig.appName,
                                    "Receiving training " + trainingFile);

                            ZipArchive z = new ZipArchive(sn);
                            // The zip is unpacked directly into the training folder built above.
                            success = z.extractTo(tf.getPath());
                            if (success) {
                                // Plausibility check
                                File dataFile = new File(tf, "data.gpb");
                                // A successful extraction still counts as failed unless the folder
                                // contains data.gpb.
                                if (!dataFile.exists()) {
                                    success = false;
                                }
                            }
                            (new File(sn)).delete(); // delete zip
                            // The training log is refreshed whether or not the sync succeeded,
                            // since partial files may have been written.
                            TrainingLogScreen.getInstance().invalidate();
                            if (success) {
                                // With the example above this yields "run" + separator + "t42". It
                                // is sent as the confirmation's extra value only on success, so a
                                // failed sync is never confirmed.
                                String trainingPath = tx.getName() + File.separatorChar + tf.getName();
                                // A separate thread is used because sendCommand blocks on
                                // reconnecting the client that was just disconnected.
                                new SyncConfirmThread(this, trainingPath).start();
                                Log.d(AppConfig.appName,
                                        "Sending delete training command " + trainingFile + " to watch");
                            } else Log.e(AppConfig.appName,
                                    "ERROR: Syncing training " + trainingFile + " from watch FAILED");
                        }
                    }
                    continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommandsetSport")) {
                    // set sport of tracker via Wearable API
                    if ("setSport".equals(command)) {
                        // The sport arrives under the extraValue key and is assigned to the
                        // tracker as is, without validation.
                        String sport = dataMap.getString("de.alsanor.key.extraValue");
                        AppCore.getInstance().getTracker().sport = sport;
                        Log.d(AppConfig.appName, "Setting sport from Android Wear: " + sport);
                    }
                    continue;
                } else if (uriPath.equals("/rungpsWearWear2PhoneCommandnewTraining")) {
                    // start new training command from watch
                    if ("newTraining".equals(command)) {
                        // Unlike the other branches, this starts a training directly instead of
                        // only changing flags.
                        MainController.getInstance().startNewTraining();
                        Log.d(AppConfig.appName,
                                "Start new training command from Android Wear");
                    }
                    continue;
                } else continue;

                // resend the configuration after the watch app started or connected
                WearDataSender.requestConfigSend();
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (!apiClient.isConnected())
            apiClient.blockingConnect();

        final Uri uri = Uri.parse(messageEvent.getPath());

        if (messageEvent.getPath().equals("/wear/wear_error")) {
            // The payload is a DataMap holding a Java-serialized Throwable under "exception" and
            // device details under the other keys.
            DataMap p = DataMap.fromByteArray(messageEvent.getData());
            ByteArrayInputStream b = new ByteArrayInputStream(p.getByteArray("exception"));
            try {
                ObjectInputStream o = new ObjectInputStream(b);
                Throwable t = (Throwable) o.readObject();

                CrashHandler ch = new CrashHandler(AppCore.getInstance().getBaseDir(), "https://www.crashreports.example/services/logAppError.jsp", this);
                // The deserialized throwable is reported with a header listing the watch's device
                // fields. Read or class errors are only printed, and nothing is reported.
                ch.reportCrash(null, t,
                        "ANDROID WEAR EXCEPTION\n"
                                + "Board: " + p.getString("board") + "\n"
                                + "Fingerprint: " + p.getString("fingerprint") + "\n"
                                + "Model: " + p.getString("model") + "\n"
                                + "Manufacturer: " + p.getString("manufacturer") + "\n"
                                + "Product: " + p.getString("product") + "\n"
                );
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChannelOpened(Channel channel) {
        if (!apiClient.isConnected())
            apiClient.blockingConnect();
        // Only the file-sync channel is handled; channels on other paths are ignored.
        if (channel.getPath().equals("/rungpsWearFilesync")) {
            File f = null;
            try {
                f = File.createTempFile("wearSync", ".zip");
                f.createNewFile();
            } catch (IOException e1) {
            }
            // await blocks until the transfer finishes. The file is received into a temporary zip,
            // and only the outcome is logged.
            if (channel.receiveFile(apiClient, Uri.fromFile(f), false).await().isSuccess()) {
                Log.d(AppConfig.appName, "Receiving file " + f.getPath());
            } else {
                Log.e(AppConfig.appName, "Failed to receive file " + f.getPath());
            }

        }
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appErrorCode) {
        // Called when the channel's input side closes; it only logs the channel.
        Log.d(AppConfig.appName, "Received file " + channel.toString());
    }

    @Override
    public void onRebind(final Intent intent) {
        // Only delegates to the base service.
        super.onRebind(intent);
    }
}
