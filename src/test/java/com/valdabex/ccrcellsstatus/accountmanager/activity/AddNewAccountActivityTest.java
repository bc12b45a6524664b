/*
 * Robolectric tests of the login screen that the account authenticator opens. The TestPortal rule
 * starts the portal for each test. The authenticator is then asked to add an account as
 * AccountManager would, and the screen is built from the intent it returns. The tests type
 * credentials and click, then run the main looper with await because sign-in ends in background
 * work. Finally they check the stored accounts, the token and password, the sync requests and the
 * toasts.
 */
package com.valdabex.ccrcellsstatus.accountmanager.activity;

import static com.valdabex.ccrcellsstatus.TestPortal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestPortal;
import com.valdabex.ccrcellsstatus.common.communication.ServerDive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewAccountActivityTest {

    /**
     * Reads back what the screen stored in the test app's account manager.
     */
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    /**
     * The rule starts the portal before each test and stops it after, so a test can also stop it
     * early to make it unreachable.
     */
    @Rule
    public final TestPortal portal = new TestPortal();

    /** The login screen, started from the authenticator's answer to AccountManager.addAccount. */
    static AddNewAccountActivity loginScreen(Response response) throws Exception {
        // The authenticator answers through response with an intent for the login screen, not with
        // a result. The "full" token type is the one peekAuthToken reads later.
        authenticator().addAccount(response, TYPE, "full", null, new Bundle());
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(AddNewAccountActivity.class, intent).setup().get();
    }

    static void signIn(AddNewAccountActivity screen, String user, String password) {
        ((TextView) screen.findViewById(R.id.accountName)).setText(user);
        ((TextView) screen.findViewById(R.id.accountPassword)).setText(password);
        screen.findViewById(R.id.signIn).performClick();
    }

    private static String text(AddNewAccountActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void signInAddsTheAccountWithItsTokenRequestsASyncAndFinishes() throws Exception {
        Response response = new Response();
        AddNewAccountActivity screen = loginScreen(response);
        signIn(screen, USER, PASSWORD);
        // The screen finishes only after the background sign-in posts its end, so the looper runs
        // until then.
        await(screen::isFinishing);

        Account account = new Account(USER, TYPE);
        assertArrayEquals(new Account[] {account}, accounts.getAccountsByType(TYPE));
        // the token is one the portal gave: it reads the dives
        String token = accounts.peekAuthToken(account, "full");
        // The stored token must work against the portal. The new account has no dives there yet,
        // so the list is empty.
        assertTrue(new ServerDive(screen.getString(R.string.PORTAL_URL)).getDivesDTO(token).isEmpty());
        // the password is kept for getAuthToken's next login
        assertEquals(PASSWORD, accounts.getPassword(account));
        // The same token is also handed back through the authenticator's response.
        assertEquals(token, response.result.getString(AccountManager.KEY_AUTHTOKEN));
        // Exactly one sync was requested for the account on the provider authority.
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
    }

    @Test
    public void aRefusedSignInShowsThePortalsErrorAndAnUnreachablePortalTheFixedMessage() throws Exception {
        AddNewAccountActivity screen = loginScreen(new Response());
        // A wrong password brings back the portal's error, and the screen shows that error text as
        // a toast.
        signIn(screen, USER, "wrong");
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Bad credentials", ShadowToast.getTextOfLatestToast());

        // With the portal stopped, the next sign-in cannot connect, and the screen shows its own
        // fixed message instead.
        portal.server.stop();
        signIn(screen, USER, PASSWORD);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Server does not respond. Check your connection and try in few times.",
                ShadowToast.getTextOfLatestToast());
        // After both failures the screen stays open and no account exists.
        assertFalse(screen.isFinishing());
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
    }

    @Test
    public void signUpOpensItsPageAndAnExistingAccountPrefillsTheFormWithoutSignUp() throws Exception {
        AddNewAccountActivity screen = loginScreen(new Response());
        screen.findViewById(R.id.signUp).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());

        // With an account already stored, a new login screen is prefilled. The stored password
        // lands in the refreshToken field and both sign-up views are hidden.
        accounts.addAccountExplicitly(new Account(USER, TYPE), PASSWORD, null);
        screen = loginScreen(new Response());
        assertEquals(USER, text(screen, R.id.accountName));
        assertEquals(PASSWORD, text(screen, R.id.refreshToken));
        assertEquals(View.GONE, screen.findViewById(R.id.signUp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.signUpText).getVisibility());
    }
}
