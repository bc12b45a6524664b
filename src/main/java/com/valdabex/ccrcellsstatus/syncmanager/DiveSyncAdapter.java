/*
 * Runs a two-way sync for one account between the local dive database and a remote portal.
 * onPerformSync shows an ongoing notification, checks the network, gets an auth token and loads
 * the remote and local dive lists; a failure at any of these steps ends the sync early. It then
 * posts local dives missing on the server and inserts remote dives missing locally. After that it
 * starts one compute run per computer that received dives, invalidates the token and broadcasts
 * DiveSyncAdapter_Finished. The server field is set at the start of each sync and is shared with
 * the push and import helpers.
 */
package com.valdabex.ccrcellsstatus.syncmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.communication.ServerDive;
import com.valdabex.ccrcellsstatus.common.communication.ServerUtils;
import com.valdabex.ccrcellsstatus.common.communication.dto.DiveRestDTO;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.divelog2.DiveLog;
import com.valdabex.ccrcellsstatus.divelog2.DiveLogParser;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;

import java.util.ArrayList;
import java.util.List;

public final class DiveSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * A new instance is built in each onPerformSync from the PORTAL_URL string, so the helpers
     * that use it must run only after that assignment.
     */
    ServerDive server;
    private final AccountManager accountManager;

    public DiveSyncAdapter(Context context) {
        // The true argument asks the sync framework to auto-initialize this adapter.
        super(context, true);
        accountManager = AccountManager.get(context);
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d("DiveSyncAdapter", "onPerformSync - for account[" + account.name + "]");
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder syncNotification = new NotificationCompat.Builder(getContext())
                .a("CCRTools")
                .b("Synchronisation ...")
                .a(android.R.drawable.ic_popup_sync)
                .a(System.currentTimeMillis());
        syncNotification.b(Notification.FLAG_ONGOING_EVENT);
        // Id 12 is the same id cancelNotification removes, and it is cancelled on the early-return
        // paths and on the normal path.
        notificationManager.notify(12, syncNotification.b());


        // Get Remote available Dives
        String url = getContext().getString(R.string.PORTAL_URL);
        server = new ServerDive(url);
        List<DiveRestDTO> remoteDivesList = null;
        List<Dive> localDivesList = null;
        String token = null;
        // All setup steps share one try block, so any failure goes through the same cleanup:
        // cancel the notification, invalidate whatever token was already obtained and broadcast
        // the finish intent.
        try {
            // Check connectivity
            if (!new ServerUtils(getContext()).isConnected()) {
                // Thrown as OperationCanceledException so it takes the first catch branch, which
                // neither reports to analytics nor counts an IO error.
                throw new OperationCanceledException("No network, can't continue.");
            }
            Log.d("DiveSyncAdapter", "onPerformSync - get Token, remote and local dives");
            // Get Token
            token = accountManager.blockingGetAuthToken(account, "full", true);
            if (TextUtils.isEmpty(token)) {
                throw new OperationCanceledException("Security failed - No token");
            }
            // Get Remote Dives
            remoteDivesList = server.getDivesDTO(token);
            // Local Dives
            DiveDatasource datasource = new DiveDatasource(getContext());
            // This datasource is closed right after the read, and the import step opens its own.
            localDivesList = datasource.getDives(true, null);
            datasource.close();

            Log.d("DiveSyncAdapter", "onPerformSync - nb dives found : remote(" + remoteDivesList.size() + ") local" + localDivesList.size() + ")");
        } catch (OperationCanceledException e) {
            // This branch handles no network, an empty token and cancellations from
            // blockingGetAuthToken, and none of these count in the sync stats.
            Log.wtf("DiveSyncAdapter", "onPerformSync - failed to get a security token", e);
            cancelNotification();
            invalidateToken(token, account);
            getContext().sendBroadcast(new Intent("DiveSyncAdapter_Finished"));
            return;
        } catch (Exception e) {
            Log.wtf("DiveSyncAdapter", "onPerformSync - failed to access to server", e);
            AnalyticsTracker.logException(e);
            // A nonzero IO exception count lets the sync framework treat this run as a soft error.
            syncResult.stats.numIoExceptions += 1;
            cancelNotification();
            invalidateToken(token, account);
            getContext().sendBroadcast(new Intent("DiveSyncAdapter_Finished"));
            return;
        }
        // push local dives to server
        try {
            // The push runs before the import, and its errors are caught here, so a failed push
            // does not prevent remote dives from being imported.
            int nbPush = pushLocalDives(token, remoteDivesList, localDivesList);
            syncResult.stats.numEntries += nbPush;
            Log.i("DiveSyncAdapter", "onPerformSync - Push " + nbPush + "element to remote");
        } catch (Exception e) {
            Log.wtf("DiveSyncAdapter", "onPerformSync - Push failed", e);
            syncResult.stats.numIoExceptions += 1;
            AnalyticsTracker.logException(e);
        }

        // Import Remote Dives to local
        int nbRemoteImport = importRemoteDives(token, remoteDivesList, localDivesList);
        // Only dives that were parsed and inserted are counted; skipped or failed dives add
        // nothing.
        syncResult.stats.numInserts += nbRemoteImport;

        //removed invalid Token
        invalidateToken(token, account);

        cancelNotification();
        getContext().sendBroadcast(new Intent("DiveSyncAdapter_Finished"));
        Log.i("DiveSyncAdapter", "onPerformSync - Insert " + nbRemoteImport + "dive from remote to DB");
    }

    /**
     * Null or empty tokens are skipped, which happens when the failure came before a token was
     * fetched. Otherwise the cached token is cleared so the next sync requests a fresh one.
     */
    private void invalidateToken(String token, Account account) {
        if (!TextUtils.isEmpty(token)) {
            Log.d("DiveSyncAdapter", "onPerformSync - invalidate old token");
            accountManager.invalidateAuthToken(account.type, token);
        }
    }

    /**
     * For each remote dive not found locally, downloads the full dive, parses its raw profile and
     * turns the single resulting log into a Dive to insert, noting each distinct computer name. A
     * failure on one dive is logged and skipped so the rest still import. For example, three
     * missing remote dives where one fails to parse return 2.
     */
    private int importRemoteDives(String token, List<DiveRestDTO> remoteDivesList, List<Dive> localDivesList) {
        int nbRemoteImport = 0;
        DiveDatasource datasource = new DiveDatasource(getContext());
        List<String> computerToCompute = new ArrayList<>();
        for (DiveRestDTO diveRestDTO : remoteDivesList) {
            if (!server.diveListContainsDiveDTO(localDivesList, diveRestDTO)) {
                try {
                    // Remote dive missing locally, we download data
                    Dive diveFromRemote = server.getDive(token, diveRestDTO.getId());
                    Log.d("DiveSyncAdapter", "onPerformSync - Start Insert local Dive : " + diveFromRemote.computer + "[" + diveFromRemote.number + "]");
                    // Process remote profile to local
                    List<DiveLog> diveLogs = DiveLogParser.parseDiveLogs(diveFromRemote.profile.rawData, diveFromRemote.selectiveImport);
                    // Any count other than exactly one log, whether zero or several, is treated as
                    // bad data, and the dive is skipped without being counted.
                    if (diveLogs.size() != 1) {
                        Log.e("DiveSyncAdapter", "onPerformSync - Local import faillure with bin data!");
                        continue;
                    }

                    // Transform DiveLog to DiveModel
                    Dive diveToInsert = new Dive();
                    DiveDataHelper.populateDive(diveToInsert, diveLogs.get(0), diveFromRemote.computer, true);
                    // Duplicates are kept out of the list, so each computer gets one compute run
                    // even when several of its dives were imported.
                    if (!computerToCompute.contains(diveToInsert.computer)) {
                        computerToCompute.add(diveToInsert.computer);
                    }
                    // Start insert in local
                    datasource.insertDive(diveToInsert);
                    // Sucess, update count
                    nbRemoteImport++;
                    Log.i("DiveSyncAdapter", "onPerformSync - Dive inserted");
                } catch (Exception e) {
                    Log.wtf("DiveSyncAdapter", "onPerformSync - Dive insertion error !", e);
                }
            }
        }

        // Start a compute per imported computer
        for (String computer : computerToCompute) {
            // Compute runs are serialised: after starting one, this thread sleeps in 100 ms steps
            // until no ComputeService shows as running, and only then starts the next.
            ComputeService.startComputeCellForComputer(getContext(), computer);
            // Poll running services before the next computer
            while (isServiceRunning(ComputeService.class)) {
                SystemClock.sleep(100);
            }
        }
        datasource.close();
        return nbRemoteImport;
    }


    /**
     * Posts each local dive that has no counterpart in the remote list and returns how many posts
     * succeeded; a failing post is logged and skipped.
     */
    private int pushLocalDives(String token, List<DiveRestDTO> remoteDivesList, List<Dive> localDivesList) throws Exception {
        int nbPush = 0;
        for (Dive localDive : localDivesList) {
            if (!server.diveDTOListContainsDive(remoteDivesList, localDive)) {
                try {
                    // Remote dive missing, we push local data
                    Log.d("DiveSyncAdapter", "pushToRemote - POST Dive : " + localDive.computer + "[" + localDive.number + "]");
                    server.postDive(localDive, token);
                    nbPush++;
                } catch (Exception e) {
                    Log.wtf("DiveSyncAdapter", "pushToRemote failed" + e);
                }
            }
        }
        return nbPush;
    }

    private void cancelNotification() {
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(12);
    }

    /**
     * Scans the running services reported by ActivityManager for a class name equal to the given
     * class's name; Integer.MAX_VALUE requests the full list rather than a capped one.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
