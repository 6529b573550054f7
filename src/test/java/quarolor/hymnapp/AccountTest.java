/*
 * Drives the sign-in and password-recovery screens end to end under Robolectric, against the
 * replacement web service that AppTest starts, checking dialogs, stored login rows and which
 * screen comes next. Each test starts a screen, types into its fields and clicks. follow() then
 * builds the activity the app asked to start, so screens are walked in the order the app launches
 * them. The private helpers chain these steps: openResetLink passes through the link-check screen,
 * and resetPasswordAndSignIn ends in signIn, which requires Home to open and the password screen
 * to finish.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, accounts made with Google or Facebook, and forgotten passwords. */
public class AccountTest extends AppTest {

    @Test
    public void signInStoresTheLoginAndHomeShowsIt() throws Exception {
        // Continue on EnterScreen looks the email up on the service, and a known address with a
        // password leads to EnterPassword with the email carried into its field.
        Activity enter = start(EnterScreen.class);
        type(enter, R.id.txtemail, "asha@example.com");
        enter.findViewById(R.id.btncontinue).performClick();
        Activity password = follow();
        assertTrue(password instanceof EnterPassword);
        assertEquals("asha@example.com", text(password, R.id.txtemail));

        Activity home = signIn(password, "secret1");
        // A successful sign-in leaves exactly one login row, holding the email, and Home shows the
        // account's title and name and its email.
        Cursor login = new BhajProfileDBAdapter(context).fetchlogin();
        assertEquals(1, login.getCount());
        assertEquals("asha@example.com", login.getString(login.getColumnIndex("uemail")));
        assertEquals("Mrs. Asha Patel", text(home, R.id.profile_name));
        assertEquals("asha@example.com", text(home, R.id.profile_email));
    }

    @Test
    public void unknownEmailAndWrongPasswordShowTheServersMessage() throws Exception {
        Activity enter = start(EnterScreen.class);
        type(enter, R.id.txtemail, "nobody@example.com");
        enter.findViewById(R.id.btncontinue).performClick();
        // An unregistered address stops on EnterScreen with the service's message, and a null
        // nextStarted() shows that no screen was requested.
        assertEquals("This email address is not registered.", message(shownDialog()));
        assertNull(nextStarted());

        // EnterPassword is started directly with the email extra, skipping the lookup, so the
        // wrong-password path is tested on its own.
        Activity password = start(EnterPassword.class, new Intent().putExtra("uemail", "asha@example.com"));
        type(password, R.id.txtpassword, "wrong");
        password.findViewById(R.id.btncontinue).performClick();
        AlertDialog refused = shownDialog();
        assertEquals("The password is not correct.", message(refused));
        // After the refusal is dismissed, the password field is cleared, nothing is started and no
        // login row is written.
        ok(refused);
        assertEquals("", text(password, R.id.txtpassword));
        assertNull(nextStarted());
        assertEquals(0, new BhajProfileDBAdapter(context).fetchlogin().getCount());
    }

    @Test
    public void googleAccountWithoutPasswordGetsASetPasswordLink() throws Exception {
        Activity enter = start(EnterScreen.class);
        type(enter, R.id.txtemail, "ravi@example.com");
        enter.findViewById(R.id.btncontinue).performClick();
        Activity social = follow();
        assertTrue(social instanceof SocialScreen);
        // This account has no password, so the lookup leads to SocialScreen, which shows only the
        // Google tag.
        assertEquals(View.VISIBLE, social.findViewById(R.id.google_image_tag).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.fb_image_tag).getVisibility());

        social.findViewById(R.id.btncontinue).performClick();
        AlertDialog sent = shownDialog();
        assertEquals(context.getString(R.string.reset_email_Sent), message(sent));
        // sent() takes the last matching mail from the server outbox, and the mailed link must
        // point at the reset page.
        String link = sent("mail to ravi@example.com");
        assertTrue(link.contains("/account/reset_password.aspx?uid="));
        ok(sent);
        assertTrue(follow() instanceof EnterScreen);

        // Setting a password through the link ends signed in. Signing out and entering the email
        // again must then reach EnterPassword instead of SocialScreen, which shows that the
        // account now has a password.
        resetPasswordAndSignIn(openResetLink(link), "ravi@example.com", "ravipass");
        Activity account = start(MyAccount.class);
        account.findViewById(R.id.btnsignout).performClick();
        ok(shownDialog());
        // Drains the screen request made by signing out, so the later follow() picks up the one
        // from EnterScreen rather than this leftover.
        nextStarted();
        enter = start(EnterScreen.class);
        type(enter, R.id.txtemail, "ravi@example.com");
        enter.findViewById(R.id.btncontinue).performClick();
        Activity password = follow();
        assertTrue(password instanceof EnterPassword);
        signIn(password, "ravipass");
    }

    @Test
    public void forgotPasswordBySmsCodeSetsANewPassword() throws Exception {
        Activity forgot = openForgotPassword();
        // The forgot screen shows the mobile number on file. Tapping it has the service text a
        // code, and once the notice is dismissed a code dialog appears, into which the texted code
        // is typed.
        assertEquals("+91-9876543210", text(forgot, R.id.txt_mobile));
        forgot.findViewById(R.id.txt_mobile).performClick();
        AlertDialog sent = shownDialog();
        assertEquals(context.getString(R.string.verify_sms_Sent), message(sent));
        ok(sent);
        enterCode(shownDialog(), sent("sms to +91-9876543210"));

        Activity reset = follow();
        assertTrue(reset instanceof ResetPassword);
        // A correct code opens ResetPassword and finishes ForgotPassword.
        assertTrue(forgot.isFinishing());
        resetPasswordAndSignIn(reset, "asha@example.com", "newsecret");
        // the new and sign-in passwords travel in the request bodies, not the URLs
        assertFalse(server.requests.toString(), server.requests.toString().contains("newsecret"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity forgot = openForgotPassword();
        forgot.findViewById(R.id.txt_mobile).performClick();
        // The first dialog is the SMS notice, and once it is dismissed the code-entry dialog
        // becomes the latest.
        ok(shownDialog());
        AlertDialog codeDialog = shownDialog();
        String code = sent("sms to +91-9876543210");
        assertEquals(context.getColor(R.color.colorPrimary), ((Button) codeDialog.findViewById(R.id.btn_okay)).getCurrentTextColor());
        // The typed code always differs from the one sent: 1111 if the sent code is 0000,
        // otherwise 0000.
        enterCode(codeDialog, code.equals("0000") ? "1111" : "0000");
        assertEquals("The code is not correct.", message(shownDialog()));
        assertNull(nextStarted());
    }

    @Test
    public void forgotPasswordByEmailLinkSetsANewPassword() throws Exception {
        Activity forgot = openForgotPassword();
        // Tapping the email instead mails a reset link and returns to EnterScreen, and the link
        // opened later leads to ResetPassword.
        forgot.findViewById(R.id.txtemail).performClick();
        AlertDialog sent = shownDialog();
        assertEquals(context.getString(R.string.reset_email_Sent), message(sent));
        ok(sent);
        assertTrue(follow() instanceof EnterScreen);

        Activity reset = openResetLink(sent("mail to asha@example.com"));
        assertTrue(reset instanceof ResetPassword);
        resetPasswordAndSignIn(reset, "asha@example.com", "newsecret");
    }

    @Test
    public void usedResetLinkAndMismatchedPasswordsAreRefused() throws Exception {
        Activity forgot = openForgotPassword();
        forgot.findViewById(R.id.txtemail).performClick();
        ok(shownDialog());
        // Drains the EnterScreen request that follows the notice, so openResetLink's first
        // follow() sees the link-check screen.
        nextStarted();
        String link = sent("mail to asha@example.com");
        Activity reset = openResetLink(link);

        type(reset, R.id.txtnewpass, "newsecret");
        type(reset, R.id.txtpassword, "other");
        reset.findViewById(R.id.btncontinue).performClick();
        // Different new and confirm passwords are caught on the screen with a toast.
        assertEquals(context.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());

        // The link was already opened once above, so a second opening passes the check screen and
        // then shows the broken-link message before returning to EnterScreen.
        openLink(link);
        follow();
        AlertDialog broken = shownDialog();
        assertEquals(context.getString(R.string.broken_verlink_reset), message(broken));
        ok(broken);
        assertTrue(follow() instanceof EnterScreen);
    }

    /** EnterPassword for asha, then "forgot password". */
    private Activity openForgotPassword() throws Exception {
        // Starts the password screen directly with asha's email, as the lookup would.
        Activity password = start(EnterPassword.class, new Intent().putExtra("uemail", "asha@example.com"));
        password.findViewById(R.id.lblforgot).performClick();
        Activity forgot = follow();
        assertTrue(forgot instanceof ForgotPassword);
        return forgot;
    }

    /** Opens a mailed reset link: the link check, then the screen it leads to. */
    private Activity openResetLink(String link) throws Exception {
        openLink(link);
        Activity check = follow();
        // The check screen comes first, and the second follow() returns whatever it starts, which
        // the tests expect to be ResetPassword for a link not yet opened.
        assertTrue(check instanceof opendeeplinkresetpass);
        return follow();
    }

    /**
     * Types the same password twice and expects the change-success dialog, then the sign-in screen
     * prefilled with the email. Signing in with the new password shows that the service took it.
     */
    private void resetPasswordAndSignIn(Activity reset, String email, String newPassword) throws Exception {
        type(reset, R.id.txtnewpass, newPassword);
        type(reset, R.id.txtpassword, newPassword);
        reset.findViewById(R.id.btncontinue).performClick();
        AlertDialog changed = shownDialog();
        assertEquals(context.getString(R.string.pass_change_sucess), message(changed));
        ok(changed);
        Activity password = follow();
        assertEquals(email, text(password, R.id.txtemail));
        signIn(password, newPassword);
    }

    /**
     * Requires Home to open and the password screen to be finishing, and returns Home to the
     * caller.
     */
    private Activity signIn(Activity password, String pwd) throws Exception {
        type(password, R.id.txtpassword, pwd);
        password.findViewById(R.id.btncontinue).performClick();
        Activity home = follow();
        assertTrue(home instanceof Home);
        assertTrue(password.isFinishing());
        return home;
    }
}
