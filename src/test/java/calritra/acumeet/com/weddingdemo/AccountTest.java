/*
 * Drives the app's sign-in screens under Robolectric against a fresh WeddingServer. Each test
 * starts at the login screen, types and clicks through the Harness helpers, then checks toasts,
 * the next screen and the server's store. Codes the server would text are read back with
 * WeddingServer.lastOtp. Incoming texts are simulated by receiveSms, which builds a GSM deliver
 * PDU with pack and broadcasts it. Tests that reach the hub also wait for both sockets held in
 * BService's static fields, because later steps such as logout act on them.
 */
package calritra.acumeet.com.weddingdemo;

import static calritra.acumeet.com.weddingdemo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import calritra.acumeet.com.weddingdemo.Activity.AccountVerificationActivity;
import calritra.acumeet.com.weddingdemo.Activity.ChangeMobileNumberActivity;
import calritra.acumeet.com.weddingdemo.Activity.DigitalLoginActivity;
import calritra.acumeet.com.weddingdemo.Activity.ForgotPasswordActivity;
import calritra.acumeet.com.weddingdemo.Activity.HomeActivity;
import calritra.acumeet.com.weddingdemo.Activity.LoginSuccessActivity;
import calritra.acumeet.com.weddingdemo.Activity.SignUpActivity;
import calritra.acumeet.com.weddingdemo.Constant.C;
import calritra.acumeet.com.weddingdemo.Constant.ConstantValues;
import calritra.acumeet.com.weddingdemo.Model.AppStore;
import calritra.acumeet.com.weddingdemo.Service.BService;
import calritra.acumeet.com.weddingdemo.Service.SmsReceiver;
import weddingserver.WeddingServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Mobile number that the signUp helper registers; changeOfNumberDuringSignUp later checks that
     * no guest with it is left in the store.
     */
    private static final String NEW_MOBILE = "9123456780";

    @Before
    public void setUp() {
        // Every test gets new server state, so a guest registered or a password changed in one
        // test cannot affect the next.
        freshServer();
    }

    /**
     * Fills the sign-up form for a new guest and returns the verification screen it leads to; the
     * code sent to NEW_MOBILE can then be read with WeddingServer.lastOtp.
     */
    private static AccountVerificationActivity signUp() {
        DigitalLoginActivity login = start();
        click(login, R.id.signup);
        SignUpActivity form = next(login, SignUpActivity.class);
        type(form, R.id.first_name, "Kiran");
        type(form, R.id.last_name, "Rao");
        type(form, R.id.phonenumber, NEW_MOBILE);
        type(form, R.id.password, "kiran123");
        click(form, R.id.submit);
        return next(form, AccountVerificationActivity.class);
    }

    @Test
    public void loginWithOneTimeCode() {
        DigitalLoginActivity login = start();
        type(login, R.id.phonenumber, Guests.VERIFIED_MOBILE);
        click(login, R.id.with_otp);
        AccountVerificationActivity verify = next(login, AccountVerificationActivity.class);
        click(verify, R.id.submit);
        // The empty field is checked on the screen itself: this toast is read at once, whereas the
        // wrong code below has to be awaited with waitForToast.
        assertEquals("Please enter code", lastToast());
        String code = WeddingServer.lastOtp(Guests.VERIFIED_MOBILE);
        // Changes only the last digit so the code is always wrong: "4821" becomes "4820", and
        // "4820" becomes "4821".
        String wrong = code.substring(0, code.length() - 1) + (code.endsWith("0") ? "1" : "0");
        type(verify, R.id.code, wrong);
        click(verify, R.id.submit);
        waitForToast("Invalid code");
        type(verify, R.id.code, code);
        click(verify, R.id.submit);
        next(verify, HomeActivity.class);
        // Reaching the hub starts the two static BService sockets; the test counts the login as
        // done only once both are connected.
        waitFor(() -> BService.mServerSocket.connected() && BService.mChatSocket.connected());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        DigitalLoginActivity login = start();
        type(login, R.id.phonenumber, Guests.VERIFIED_MOBILE);
        click(login, R.id.forgot_password);
        AccountVerificationActivity verify = next(login, AccountVerificationActivity.class);
        // The forgot-password path reuses the verification screen, which shows its own heading for
        // it.
        assertEquals("OTP Verification", text(verify, R.id.account_verification_text));
        type(verify, R.id.code, WeddingServer.lastOtp(Guests.VERIFIED_MOBILE));
        click(verify, R.id.submit);
        ForgotPasswordActivity reset = next(verify, ForgotPasswordActivity.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.retype_password, "newpass2");
        click(reset, R.id.submit_password);
        // A mismatch between the two fields is refused on the screen, and the form stays open for
        // a second try.
        assertEquals("password not matched", lastToast());
        type(reset, R.id.retype_password, "newpass1");
        click(reset, R.id.submit_password);
        next(reset, DigitalLoginActivity.class);
        assertEquals("Your password changed Successfully", lastToast());

        // The old password must now be refused by the server, and the new one must log in.
        DigitalLoginActivity again = submitLogin(start(), Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        waitForToast("Invalid mobile number or password");
        login(Guests.VERIFIED_MOBILE, "newpass1");
    }

    @Test
    public void signUpVerifiesAndReachesTheHub() {
        AccountVerificationActivity verify = signUp();
        type(verify, R.id.code, WeddingServer.lastOtp(NEW_MOBILE));
        click(verify, R.id.submit);
        LoginSuccessActivity success = next(verify, LoginSuccessActivity.class);
        click(success, R.id.get_started);
        HomeActivity hub = next(success, HomeActivity.class);
        waitFor(() -> BService.mServerSocket.connected() && BService.mChatSocket.connected());
        // the new password logs in once the session is closed (an open one skips the form)
        C.logoutTask(hub);
        // Logout leads back to the login form, where the password chosen at sign-up is then tried.
        next(hub, DigitalLoginActivity.class);
        login(NEW_MOBILE, "kiran123");
    }

    @Test
    public void changeOfNumberDuringSignUp() {
        AccountVerificationActivity verify = signUp();
        click(verify, R.id.change_mobile_number);
        // Robolectric records the started intent instead of opening the screen, so the change
        // screen is built from that intent by hand.
        Intent started = shadowOf(verify).getNextStartedActivity();
        ChangeMobileNumberActivity change = Robolectric.buildActivity(ChangeMobileNumberActivity.class, started).setup().get();
        type(change, R.id.phonenumber, "9123456781");
        click(change, R.id.submit);
        waitFor(change::isFinishing);
        // Robolectric does not pass results between activities by itself, so the change screen's
        // result code and intent are handed to the verification screen, which then shows the new
        // number.
        shadowOf(verify).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("9123456781", text(verify, R.id.phonenumber));
        type(verify, R.id.code, WeddingServer.lastOtp("9123456781"));
        click(verify, R.id.submit);
        next(verify, LoginSuccessActivity.class);
        // The change replaces the pending guest rather than adding one: no guest is left with the
        // old number, and the new one is verified once its code is entered.
        assertNull(WeddingServer.store().guestByMobile(NEW_MOBILE));
        assertTrue(WeddingServer.store().guestByMobile("9123456781").verified);
    }

    @Test
    public void sendAgainAfterTheCountdownGetsANewCode() {
        DigitalLoginActivity login = submitLogin(start(), Guests.UNVERIFIED_MOBILE, Guests.UNVERIFIED_PASSWORD);
        AccountVerificationActivity verify = next(login, AccountVerificationActivity.class);
        // Counts login requests so far, so that each later click of send_again can be checked for
        // whether it asked the server for a new code.
        int logins = WeddingServer.requestCount("/auth/login/");
        click(verify, R.id.send_again);
        // While the countdown runs, send_again does nothing: the request count has not moved.
        assertEquals(logins, WeddingServer.requestCount("/auth/login/"));
        // Waits until the countdown reaches "0 : 00"; only after that may a click send again.
        waitFor(() -> text(verify, R.id.time).equals("0 : 00"), 70000);
        click(verify, R.id.send_again);
        // Exactly one more request to the login endpoint, which is how the app asks for a new
        // code.
        waitFor(() -> WeddingServer.requestCount("/auth/login/") == logins + 1);
        type(verify, R.id.code, WeddingServer.lastOtp(Guests.UNVERIFIED_MOBILE));
        click(verify, R.id.submit);
        next(verify, LoginSuccessActivity.class);
    }

    @Test
    public void codeSentBeforeTheDeviceTokenCameIsVerifiedWhenItComes() {
        DigitalLoginActivity login = submitLogin(start(), Guests.UNVERIFIED_MOBILE, Guests.UNVERIFIED_PASSWORD);
        // An array, because the polling lambda may only capture an effectively final variable, yet
        // it has to hand the intent out.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // the guest sends the code before the screen's device token has come
        AccountVerificationActivity verify = Robolectric.buildActivity(AccountVerificationActivity.class, started[0]).setup().get();
        type(verify, R.id.code, WeddingServer.lastOtp(Guests.UNVERIFIED_MOBILE));
        click(verify, R.id.submit);
        next(verify, LoginSuccessActivity.class);
    }

    @Test
    public void codeFromTheSendersSmsFillsTheField() {
        AccountVerificationActivity verify = signUp();
        receiveSms("VK-OTHERS", "Your code is 999999");
        // A text from another sender leaves the field empty.
        assertEquals("", text(verify, R.id.code));
        receiveSms("TX-DGPNCA", "Your wedding app code is 4821");
        // Only the expected sender's text fills the field, with just the digits taken from the
        // body.
        assertEquals("4821", text(verify, R.id.code));
    }

    @Test
    public void theSendersSmsWithNoScreenWaitingForACodeIsLeftAlone() {
        SmsReceiver.bindListener(null); // a new app process: no screen has asked for a code yet
        DigitalLoginActivity login = start();
        receiveSms("TX-DGPNCA", "Your wedding app code is 4821");
        // With no listener bound, the text changes nothing on screen: the login screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutAsksThenEndsTheSession() {
        HomeActivity home = login(Guests.VERIFIED_MOBILE, Guests.VERIFIED_PASSWORD);
        String token = new AppStore(home).getData(ConstantValues.TOKEN);
        waitFor(() -> BService.mServerSocket.connected() && BService.mChatSocket.connected());
        click(home, R.id.logout);
        // Logout asks first in a dialog; answering "no" closes it and leaves the session and its
        // token valid on the server.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(WeddingServer.isValidToken(token));

        click(home, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        next(home, DigitalLoginActivity.class);
        // Answering "yes" ends the session on the server and on the phone: the token becomes
        // invalid, the stored token and login flag are emptied, and both static sockets are set to
        // null.
        assertFalse(WeddingServer.isValidToken(token));
        assertEquals("", new AppStore(home).getData(ConstantValues.TOKEN));
        assertEquals("", new AppStore(home).getData("isLogin"));
        assertNull(BService.mServerSocket);
        assertNull(BService.mChatSocket);
    }

    /** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast with a GSM deliver PDU. */
    private static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack(sender);
        pdu.write(0x00);                                   // no SMSC
        pdu.write(0x04);                                   // SMS-DELIVER
        // The count covers the packed address bits: "TX-DGPNCA" has 9 characters, 63 bits, so (63
        // + 3) / 4 = 16 semi-octets.
        pdu.write((sender.length() * 7 + 3) / 4);          // address length in semi-octets
        pdu.write(0xD0);                                   // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                   // protocol id
        pdu.write(0x00);                                   // GSM 7-bit
        // Seven octets for the service-centre time stamp, which the SMS-DELIVER layout requires
        // between the coding byte and the text length.
        pdu.write(new byte[]{0x62, 0x21, 0x01, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        byte[] text = pack(body);
        // For 7-bit coding, the length counts characters, not packed bytes: "Your wedding app code
        // is 4821" is 29 characters but packs into 26 bytes.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        waitFor(() -> true);
    }

    /** GSM 7-bit packing; letters, digits, space and '-' have their ASCII codes in the GSM alphabet. */
    private static byte[] pack(String s) {
        // 7 bits per character, rounded up to whole bytes: 9 characters are 63 bits, so (63 + 7) /
        // 8 = 8 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7;
            // Each character is placed at bit offset i * 7. Its low bits go into byte bit / 8,
            // shifted up by bit % 8; the cast to byte drops whatever does not fit.
            int c = s.charAt(i) & 0x7F;
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A 7-bit value fits its byte only when the offset is 0 or 1. At offset 7 (i = 1),
            // only the lowest bit lands in byte 0, and the upper six bits, c >> 1, spill into byte
            // 1.
            if (bit % 8 > 1)
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }
}
