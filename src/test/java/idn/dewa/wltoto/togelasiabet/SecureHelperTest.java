/*
 * Robolectric tests of SecureHelper's stored password. The password must come back only for the
 * user it was saved with, be cleared by deleteData, and stop coming back once the remember-me due
 * date has passed.
 */
package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SecureHelper secureHelper = new SecureHelper(context);

    @Test
    public void passwordComesBackForItsOwnUserOnly() {
        secureHelper.secureCredentials("secret1", "player1");

        assertEquals("secret1", secureHelper.getCredentials("player1"));
        // A lookup for another user gives an empty string, not null, and deleteData also turns
        // REMEMBER_ME off.
        assertEquals("", secureHelper.getCredentials("player2"));
        secureHelper.deleteData();
        assertEquals("", secureHelper.getCredentials("player1"));
        assertFalse(PreferenceConnector.readBoolean(context, "REMEMBER_ME", true));
    }

    @Test
    public void passwordLastsUntilItsDueDateHasPassed() {
        secureHelper.secureCredentials("secret1", "player1");

        // Turning remembering off does not by itself hide the password. A due date from
        // setDueDate(0) still returns it, while setDueDate(-1), one step earlier, no longer does.
        secureHelper.updateRememberPref(false, "", 0);
        assertEquals("secret1", secureHelper.getCredentials("player1"));
        secureHelper.updateRememberPref(true, secureHelper.setDueDate(0), 7);
        assertEquals("secret1", secureHelper.getCredentials("player1"));
        secureHelper.updateRememberPref(true, secureHelper.setDueDate(-1), 7);
        assertEquals("", secureHelper.getCredentials("player1"));
    }
}
