package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import DorneRio.mainPackage.R;
import app.core.RulesMarketServices;
import app.market.UserJsonWrapper;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.UserDetailsActivity;

/** The user registers for the market and the drawer shows the account. */
@RunWith(RobolectricTestRunner.class)
public class MarketAccountTest extends MarketTestBase {

    /** Registers through UserDetailsActivity as the user does: pick the account, nickname, gender, submit. */
    static void register(String email, String nickname) {
        register(null, email, nickname);
    }

    /** intent: the one the app started the registration screen with, or null when the user opens it. */
    static UserDetailsActivity register(Intent intent, String email, String nickname) {
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
        idle();
        details.findViewById(R.id.btnSelectGoogleAccount).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
        assertNotNull("account picker opened", picker);
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        idle();
        EditText nick = details.findViewById(R.id.txtNickname);
        assertEquals(email.substring(0, email.indexOf('@')), nick.getText().toString());
        nick.setText(nickname);
        ((RadioButton) details.findViewById(R.id.optGenderFemale)).setChecked(true);
        details.findViewById(R.id.btnUserRegistrationSubmit).performClick();
        idle();
        confirmLatestDialog();                       // "Promo code is "". Are you sure?"
        waitFor("registration", details::isFinishing);
        return details;
    }

    @Test
    public void registerShowsAccountInDrawer() {
        assertNull(registeredEmail());
        register("ann@example.com", "Annie");
        assertEquals("ann@example.com", registeredEmail());
        UserJsonWrapper onServer = RulesMarketServices.fetchUserDetails("ann@example.com", false);
        assertNotNull(onServer);
        assertEquals("Annie", onServer.getNickname());
        assertEquals(5, onServer.getScore());         // the replacement's registration points

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("drawer header", () -> main.nicknameText.getVisibility() == View.VISIBLE);
        assertEquals("Annie", main.nicknameText.getText().toString());
        assertEquals("ann@example.com", main.emailText.getText().toString());
    }
}
