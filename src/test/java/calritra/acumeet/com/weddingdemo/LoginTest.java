package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import calritra.acumeet.com.weddingdemo.Activity.AccountVerificationActivity;
import calritra.acumeet.com.weddingdemo.Activity.DigitalLoginActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Service.BService;
import weddingserver.WeddingServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Needed before each test: it resets the store and drops the request queue, sockets and
        // static values a previous test left.
        freshServer();
    }

    @Test
    public void startShowsTheLoginScreen() {
        DigitalLoginActivity login = start();
        assertNotNull(login.findViewById(R.id.phonenumber));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals("LOGIN", text(login, R.id.logintext));
        assertEquals("Login with OTP", text(login, R.id.with_otp));
    }

    @Test
    public void emptyOrShortFieldsAreRefusedWithoutARequest() {
        DigitalLoginActivity login = start();
        // With both fields empty, the phone number is checked first; then the password; then a
        // five-digit number fails the validity check.
        click(login, R.id.login);
        assertEquals("Please enter phone number", lastToast());
        type(login, R.id.phonenumber, "9876543210");
        click(login, R.id.login);
        assertEquals("Please enter password", lastToast());
        type(login, R.id.phonenumber, "98765");
        type(login, R.id.password, "secret");
        click(login, R.id.login);
        assertEquals("Please enter valid phone number", lastToast());
        // Runs any service a click might have started, so the null activity and zero login
        // requests prove nothing was sent.
        runStartedServices();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, WeddingServer.requestCount("/auth/login"));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        DigitalLoginActivity login = submitLogin(start(), Guests.VERIFIED_MOBILE, "not-the-password");
        // The refusal arrives from the network thread, so the toast is polled rather than read at
        // once.
        waitForToast("Invalid mobile number or password");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void verifiedGuestLogsInConnectsSocketsAndSeesAbout() {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        AppStore store = new AppStore(home);
        String token = store.getData(ConstantValues.TOKEN);
        assertTrue(WeddingServer.isValidToken(token));
        assertEquals("true", store.getData("isLogin"));
        assertTrue(store.getData(ConstantValues.USER_INFO).contains(Guests.VERIFIED_MOBILE));
        // The sockets connect some time after the hub opens, so their state is polled.
        waitFor(() -> BService.mServerSocket.connected() && BService.mChatSocket.connected());
    }

    @Test
    public void reopeningAfterALoginGoesToTheHubAndAfterALogoutToTheForm() {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        // Opening the launcher again while logged in forwards straight to HomeActivity, which next
        // asserts.
        next(start(), HomeActivity.class);
        click(home, R.id.logout);
        // Logout asks for confirmation in a dialog; the yes button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        next(home, DigitalLoginActivity.class);
        DigitalLoginActivity again = start();
        // A single pass of idling and running started services, so any forwarding from the form
        // would already show before the null check.
        waitFor(() -> true);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aboutPageShowsItsTextsUnderItsTitle() {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        click(home, R.id.nav_about);
        assertEquals("About App", text(home, R.id.title));
        assertEquals(home.getString(R.string.about_text), text(home, R.id.desc));
        assertEquals("Privacy Policy", text(home, R.id.privacy));
        assertEquals("Terms and Conditions", text(home, R.id.terms));
    }

    @Test
    public void loginWaitingForTheDeviceTokenGoesOnWhenNoTokenCanBeHad() {
        DigitalLoginActivity login = submitLogin(launch(), Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        // the device has no Google services: the token registration fails
        while (shadowOf(login.getApplication()).getNextStartedService() != null) {
        }
        // Reports the registration failure the login is waiting on; next then checks that the
        // login still reaches the hub.
        LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent("RegistrationError"));
        next(login, HomeActivity.class);
    }

    @Test
    public void unverifiedGuestIsSentToVerification() {
        DigitalLoginActivity login = submitLogin(start(), Guests.UNVERIFIED_MOBILE, Guests.UNVERIFIED_PASSWORD);
        // The number typed at login is carried over into the verification screen.
        AccountVerificationActivity verify = next(login, AccountVerificationActivity.class);
        assertEquals(Guests.UNVERIFIED_MOBILE, text(verify, R.id.phonenumber));
        assertEquals("Account Verification", text(verify, R.id.account_verification_text));
    }
}
