/*
 * Tests the invitation-code flow of HomeActivity against a stub server running in a separate
 * process. One server process is started for the whole class, and its port is read from the first
 * line it prints. Before each test, the app's apiBaseUrl preference is pointed at the server.
 * otherUserPosts acts as another user's app by posting straight to the server, so a test can set
 * up codes the app did not create.
 */
package com.ixvavo.mygeniuskidfruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

//  invitation codes through HomeActivity against the stub API server (stubs/api), started as the README says
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * This one process serves every test of the class and is destroyed after the last one.
     */
    static Process server;
    static String apiBaseUrl;
    SharedPreferences settings;

    @BeforeClass
    public static void startStubServer() throws IOException {
        // The path stubs/api/ApiServer.java is resolved against the working directory, so the
        // tests must run from the project root. The server runs as a single-file source program on
        // the same JDK that runs the tests.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/api/ApiServer.java", "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        apiBaseUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/api/";
    }

    @AfterClass
    public static void stopStubServer() {
        server.destroy();
    }

    @Before
    public void pointTheAppAtTheStub() {
        // commit() stores the stub URL synchronously, so it is in place before the home screen
        // reads it.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("MYGENIUSKIDPREFS", 0);
        settings.edit().putString("apiBaseUrl", apiBaseUrl).commit();
    }

    @Test
    public void onlyTheFirstStartShowsTheInvitationDialogAndTheStartButtonClosesIt() {
        HomeActivity home = AppTestSupport.startHome().get();
        assertTrue(home.invitationDialog.isShowing());

        home.invitationDialog.findViewById(R.id.startGameBtn).performClick();
        assertFalse(home.invitationDialog.isShowing());

        // A second start in the same test gets no dialog, so the first start must be remembered
        // across activity instances.
        assertNull(AppTestSupport.startHome().get().invitationDialog);
    }

    @Test
    public void anotherUsersCodeGivesADiscountAndEmptyOrUnknownCodesGiveNothing() throws IOException {
        // The regex keeps the digits of the "code" field. For example, {"code": "123456", ...}
        // gives 123456. Posting 000000 gets a code that belongs to another user.
        String friendsCode = otherUserPosts("userinvitationcode", "000000").replaceAll(".*\"code\": \"(\\d+)\".*", "$1");
        HomeActivity home = AppTestSupport.startHome().get();
        // Waits until the home screen has stored this user's own code from the server before any
        // code is entered.
        AppTestSupport.idleUntil(() -> settings.contains("referralcode"));

        enterInvitationCode(home, "");
        enterInvitationCode(home, "unknown");
        // An empty code and an unknown code, followed by one second of clock for any replies:
        // neither may give a discount or close the dialog.
        AppTestSupport.runFor(1000);
        assertEquals(0, settings.getInt("discount", 0));
        assertTrue(home.invitationDialog.isShowing());

        enterInvitationCode(home, friendsCode);
        AppTestSupport.idleUntil(() -> !home.invitationDialog.isShowing());
        // A known code gives a discount of 1000, closes the invitation dialog and shows the coin
        // dialog.
        assertEquals(1000, settings.getInt("discount", 0));
        assertEquals("1000 تومان تخفیف دریافت شد.", coinDialogText());
    }

    @Test
    public void anUnreachableServerShowsTheConnectionErrorToast() throws IOException {
        // Binding port 0 gets a free port, and the port is closed again when the try block ends,
        // so the app's connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            settings.edit().putString("apiBaseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/api/").commit();
        }
        HomeActivity home = AppTestSupport.startHome().get();

        enterInvitationCode(home, "123456");
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from toastText inside that view.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals("خطا در برقراری ارتباط، دوباره سعی کنید!!!", text.getText().toString());
    }

    @Test
    public void theNextStartAfterAFriendEntersTheUsersCodeShowsTheDiscountOnce() throws IOException {
        AppTestSupport.startHome();
        AppTestSupport.idleUntil(() -> settings.contains("referralcode"));
        String ownCode = settings.getString("referralcode", null);

        // Another user enters this user's code, and the stub answers with success true.
        assertTrue(otherUserPosts("hasinvitationcode", ownCode).contains("true"));
        AppTestSupport.startHome();
        // On the next start the server reports one new use of the code, and the app stores a
        // discount of 1000.
        AppTestSupport.idleUntil(() -> settings.getInt("discount", 0) == 1000);
        assertEquals("1000تومان تخفیف دریافت شد.\n1 نفر با کد دعوت شما وارد شده.", coinDialogText());
        assertEquals(ownCode, settings.getString("referralcode", null));

        Dialog coinDialog = ShadowDialog.getLatestDialog();
        // A third start must not show the coin dialog again: the latest dialog is still the
        // earlier one, and the discount stays at 1000.
        AppTestSupport.startHome();
        AppTestSupport.runFor(1000);
        assertEquals(coinDialog, ShadowDialog.getLatestDialog());
        assertEquals(1000, settings.getInt("discount", 0));
    }

    @Test
    public void theSettingsShowTheCodeTheServerGaveThisUser() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        AppTestSupport.idleUntil(() -> settings.contains("referralcode"));

        // openSettings answers the parents' sum question and then starts SettingActivity.
        TextView code = AppTestSupport.openSettings(home).findViewById(R.id.referralCode);
        assertEquals("کد دعوت شما: " + settings.getString("referralcode", null), code.getText().toString());
    }

    private static void enterInvitationCode(HomeActivity home, String code) {
        ((EditText) home.invitationDialog.findViewById(R.id.invitationCodeView)).setText(code);
        home.invitationDialog.findViewById(R.id.inviteBtn).performClick();
    }

    private static String coinDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.getCoinText)).getText().toString();
    }

//  what another user's app sends: the stub's answer body
    private static String otherUserPosts(String path, String code) throws IOException {
        // The request is made from the test's own JVM, outside the app, just as a separate device
        // would send it.
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBaseUrl + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON body is built by hand, so the code must not contain a quote or a backslash.
            out.write(("{\"code\": \"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one string. A status of 400
            // or above makes getInputStream throw an IOException.
            return in.useDelimiter("\\A").next();
        }
    }
}
