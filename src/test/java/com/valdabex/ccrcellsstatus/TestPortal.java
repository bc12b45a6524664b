package com.valdabex.ccrcellsstatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Looper;

import com.valdabex.ccrcellsstatus.accountmanager.service.AccountAuthenticatorService;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** The portal stand-in run for each test, and the app's authenticator called as the framework calls it. */
public final class TestPortal extends ExternalResource {

    public static final String USER = "diver@example.com";
    public static final String PASSWORD = "secret";
    public static final String TYPE = "com.valdabex.ccrcellsstatus";
    public static final String AUTHORITY = "com.valdabex.ccrcellsstatus.provider";

    public PortalServer server;

    /** Starts the portal; the app gets the account permissions the framework would give it. */
    @Override
    protected void before() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCOUNT_MANAGER);
        server = PortalServer.start(USER, PASSWORD);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The authenticator as AccountManager binds it. */
    public static IAccountAuthenticator authenticator() {
        return IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class).create().get().onBind(null));
    }

    /** What the authenticator, or the login screen it starts, hands back to AccountManager. */
    public static final class Response extends IAccountAuthenticatorResponse.Stub {
        public Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
        }
    }

    /** Runs the main looper until done holds: background work posts its end to it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
