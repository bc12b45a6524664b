/*
 * Tests how the account authenticator answers getAuthToken, using Robolectric's AccountManager and
 * the TestPortal rule as the server. A cached token of type "full" comes back as is. A stored
 * password is used to log in and get a token the portal accepts. A refused or missing password
 * gives back an intent for AddNewAccountActivity, and any other token type gives an error bundle.
 * Each test first registers the same account and then asks through the getAuthToken helper.
 */
package com.valdabex.ccrcellsstatus.accountmanager.service;

import static com.valdabex.ccrcellsstatus.TestPortal.*;
import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestPortal;
import com.valdabex.ccrcellsstatus.accountmanager.activity.AddNewAccountActivity;
import com.valdabex.ccrcellsstatus.common.communication.ServerDive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalAccountAuthenticatorTest {

    /**
     * Built for the Robolectric application; each test adds the account itself with
     * addAccountExplicitly before asking for a token.
     */
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    private final Account account = new Account(USER, TYPE);

    @Rule
    public final TestPortal portal = new TestPortal();

    /**
     * Returns whatever the authenticator had put in the Response when the call returned: a token,
     * an error or a login intent. The same Response can be filled again later by the login screen.
     */
    private Bundle getAuthToken(Response response, String type) throws Exception {
        authenticator().getAuthToken(response, account, type, new Bundle());
        return response.result;
    }

    @Test
    public void getAuthTokenGivesTheCachedTokenElseLogsInWithThePassword() throws Exception {
        accounts.addAccountExplicitly(account, PASSWORD, null);
        accounts.setAuthToken(account, "full", "cached");
        assertEquals("cached", getAuthToken(new Response(), "full").getString(AccountManager.KEY_AUTHTOKEN));

        // Invalidating the cached token forces the second call to log in with PASSWORD. The new
        // token is proven valid by fetching dives from the portal with it and getting an empty
        // list back.
        accounts.invalidateAuthToken(TYPE, "cached");
        Bundle result = getAuthToken(new Response(), "full");
        assertEquals(USER, result.getString(AccountManager.KEY_ACCOUNT_NAME));
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        assertTrue(new ServerDive(RuntimeEnvironment.getApplication().getString(R.string.PORTAL_URL))
                .getDivesDTO(token).isEmpty());
    }

    @Test
    public void withoutTokenOrGoodPasswordTheLoginScreenIsAskedForAndSetsThePassword() throws Exception {
        // A password the portal rejects still ends in the login intent, not an error bundle.
        accounts.addAccountExplicitly(account, "changed on the portal", null);
        Intent refused = getAuthToken(new Response(), "full").getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AddNewAccountActivity.class.getName(), refused.getComponent().getClassName());

        // With no password stored, the intent has no IS_ADDING_NEW_ACCOUNT extra, so the screen
        // opens for the existing account rather than a new one.
        accounts.setPassword(account, null);
        Response response = new Response();
        Intent login = getAuthToken(response, "full").getParcelable(AccountManager.KEY_INTENT);
        assertFalse(login.hasExtra("IS_ADDING_NEW_ACCOUNT"));

        // the login screen, opened for the account, keeps the new password and answers with a token
        AddNewAccountActivity screen = Robolectric.buildActivity(AddNewAccountActivity.class, login).setup().get();
        assertEquals(USER, ((TextView) screen.findViewById(R.id.accountName)).getText().toString());
        ((TextView) screen.findViewById(R.id.accountPassword)).setText(PASSWORD);
        screen.findViewById(R.id.signIn).performClick();
        // The sign-in runs off the main thread, so the test polls until the screen finishes before
        // it reads the stored password.
        await(screen::isFinishing);
        assertEquals(PASSWORD, accounts.getPassword(account));
        // The Response passed to getAuthToken above is answered again by the login screen, so its
        // result now holds a token instead of the earlier intent bundle.
        assertNotNull(response.result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void aTokenTypeOtherThanFullIsRefused() throws Exception {
        accounts.addAccountExplicitly(account, PASSWORD, null);
        // A token cached under "read" must not be returned for that type.
        accounts.setAuthToken(account, "read", "cached");
        Bundle result = getAuthToken(new Response(), "read");
        assertEquals("invalid authTokenType", result.getString(AccountManager.KEY_ERROR_MESSAGE));
        assertNull(result.getString(AccountManager.KEY_AUTHTOKEN));
    }
}
