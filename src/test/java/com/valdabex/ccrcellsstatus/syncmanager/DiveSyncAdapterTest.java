/*
 * Runs the dive sync end to end under Robolectric, against the portal server held by the
 * TestPortal rule. signIn stores an account whose "full" token comes from a real login to that
 * server. It also puts dive 1 in the local database and dive 2 on the server, and resets the
 * service's static adapter. sync then binds DiveSyncService, starts its adapter as the framework
 * would and blocks until onFinished. Each test calls sync once, then checks the portal, the local
 * database and the services started.
 */
package com.valdabex.ccrcellsstatus.syncmanager;

import static com.valdabex.ccrcellsstatus.TestPortal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;

import com.google.gson.JsonObject;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.TestPortal;
import com.valdabex.ccrcellsstatus.common.communication.ServerAuthenticate;
import com.valdabex.ccrcellsstatus.common.communication.ServerDive;
import com.valdabex.ccrcellsstatus.common.communication.dto.GsonHelper;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class DiveSyncAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);
    private final Account account = new Account(USER, TYPE);

    @Rule
    public final TestPortal portal = new TestPortal();
    private DiveDatasource dives;

    /** A signed-in account; dive 1 of a Petrel on the phone, dive 2 of a Nerd on the portal. */
    @Before
    public void signIn() throws Exception {
        accounts.addAccountExplicitly(account, PASSWORD, null);
        // The token is fetched by logging in to the test server at PORTAL_URL, so the adapter
        // starts with a valid cached "full" token.
        accounts.setAuthToken(account, "full", new ServerAuthenticate(app.getString(R.string.PORTAL_URL))
                .userLogin(USER, PASSWORD).getAccess_token());
        dives = new DiveDatasource(app);
        dives.insertDive(TestDives.dive(1, "Petrel[1234]"));
        portal.server.addDive(GsonHelper.customGson.toJson(ServerDive.convertDive(TestDives.dive(2, "Nerd[77]"))));
        // each test is a new process to the framework: the service builds its adapter afresh
        Field adapter = DiveSyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        // Passing null as the target works because syncAdapter is a static field.
        adapter.set(null, null);
    }

    @After
    public void close() {
        dives.close();
    }

    /** Syncs as the framework does: binds the service and starts its adapter for the authority. */
    private void sync() throws Exception {
        // The adapter reports completion through onFinished on its own thread; the latch lets
        // await poll until that call has happened.
        CountDownLatch finished = new CountDownLatch(1);
        ISyncContext context = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        };
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(DiveSyncService.class).create().get().onBind(new Intent()));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the framework's SyncManager calls
        adapter.startSync(context, AUTHORITY, account, new Bundle());
        await(() -> finished.getCount() == 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so other broadcasts sent during the sync do not
        // matter.
        assertEquals("DiveSyncAdapter_Finished", sent.get(sent.size() - 1).getAction());
        // Both the full sync and the sync without network are expected to finish without posting
        // any notification.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void syncPushesTheLocalDiveAndImportsThePortalDive() throws Exception {
        sync();
        // Index 0 is the portal's own dive 2, and index 1 the dive pushed from the phone, so the
        // count of 2 also shows that dive 2 was not sent back.
        List<JsonObject> held = portal.server.dives();
        assertEquals(2, held.size());
        assertEquals("Petrel[1234]", held.get(1).get("computerId").getAsString());
        assertEquals(1, held.get(1).get("number").getAsInt());
        assertFalse(held.get(1).get("binary").getAsString().isEmpty());

        // The imported dive must keep the profile and pairPpo2Mv of TestDives.dive(2, "Nerd[77]"),
        // the same dive that signIn serialised to the portal.
        Dive imported = dives.getDives(true, "Nerd[77]").get(0);
        assertEquals(3, imported.profile.samples.size());
        assertEquals(TestDives.dive(2, "Nerd[77]").pairPpo2Mv, imported.pairPpo2Mv);
        // Importing a dive starts a service for the imported dive's computer, named in
        // COMPUTER_KEY.
        Intent compute = shadowOf(app).getNextStartedService();
        assertEquals("Nerd[77]", compute.getStringExtra("COMPUTER_KEY"));
        // The test expects the token cached by signIn to be gone once the sync is done.
        assertNull(accounts.peekAuthToken(account, "full"));
    }

    @Test
    public void withoutNetworkTheSyncChangesNothing() throws Exception {
        // A null active network makes the device look offline before the adapter runs.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sync();
        assertEquals(1, portal.server.dives().size());
        assertEquals(1, dives.getDives(false, null).size());
        // Nothing is imported, so no service is started either.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
