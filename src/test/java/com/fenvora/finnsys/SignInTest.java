/*
 * Walks the sign-in chain under Robolectric: enter the advisor ARN, confirm the advisor, then sign
 * in by password or by mobile OTP. Each path ends on the home screen or the investor chooser. The
 * static helpers next, type, startedBy, signIn, replyTo and home are shared with the other test
 * classes, which call them to reach a signed-in home. next takes the intent the previous screen
 * started and builds the target from it, so each screen is created from exactly what the app sent.
 * Values the app saved during sign-in are read back through SessionUtil.
 */
package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenvora.finnsys.activity.ChooseUserActivity;
import com.fenvora.finnsys.activity.ConfirmARNActivity;
import com.fenvora.finnsys.activity.EnterArnActivity;
import com.fenvora.finnsys.activity.LoginActivity;
import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.activity.UserLoginActivity;
import com.fenvora.finnsys.activity.WebViewActivity;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.standin.SignIn;
import com.fenvora.finnsys.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Calls StandInServer.get() before each test so the server is ready before any screen sends a
     * request. The returned instance is not kept.
     */
    @Before
    public void standIn() throws Exception {
        StandInServer.get();
    }

    /** The activity the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each start can be taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the app started a screen other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Intent startedBy(Activity activity) throws InterruptedException {
        // Peeks instead of taking, so the intent stays queued for a later next call. The wait
        // covers starts that happen only after a network reply.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity();
    }

    private ConfirmARNActivity findAdvisor(String arn) throws InterruptedException {
        EnterArnActivity launcher = Robolectric.setupActivity(EnterArnActivity.class);
        type(launcher, R.id.etArn, arn);
        launcher.findViewById(R.id.rlProceed).performClick();
        // Waits for the lookup reply to start the confirmation screen before next reads the
        // intent.
        startedBy(launcher);
        return next(launcher, ConfirmARNActivity.class);
    }

    private UserLoginActivity confirmedAdvisor() throws InterruptedException {
        ConfirmARNActivity confirm = findAdvisor("ARN-104321");
        confirm.findViewById(R.id.rlProceed).performClick();
        return next(confirm, UserLoginActivity.class);
    }

    static UserLoginActivity signIn(String user, String password) throws Exception {
        // A fresh instance is needed because confirmedAdvisor is an instance method and signIn is
        // static.
        UserLoginActivity login = new SignInTest().confirmedAdvisor();
        type(login, R.id.user_name, user);
        type(login, R.id.password, password);
        // Returns without waiting for the reply. Callers wait for the next screen or for an error
        // dialog.
        login.findViewById(R.id.rlProceed).performClick();
        return login;
    }

    /** Signs in as an investor and opens the home, its session complete. */
    /** The reply a RestClient call hands its callback; a failed call fails the test. */
    static <T> retrofit2.Response<T> replyTo(java.util.function.Consumer<retrofit2.Callback<T>> call) throws InterruptedException {
        // A list instead of a plain local, so the anonymous callback can add to it. Only the first
        // reply is returned.
        java.util.List<retrofit2.Response<T>> reply = new java.util.ArrayList<>();
        call.accept(new retrofit2.Callback<T>() {
            public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
                reply.add(response);
            }

            public void onFailure(retrofit2.Call<T> call, Throwable t) {
                // A failed call throws from the callback instead of adding a reply. The list then
                // stays empty and the assertion below fails.
                throw new AssertionError(t);
            }
        });
        // assertTrue fails if idleUntil reports that no reply came.
        assertTrue(idleUntil(() -> !reply.isEmpty()));
        return reply.get(0);
    }

    public static ProfileActivity home(String user, String password) throws Exception {
        StandInServer.get();
        UserLoginActivity login = signIn(user, password);
        // The home opens only after the sign-in reply, so this waits for that start.
        startedBy(login);
        ProfileActivity home = next(login, ProfileActivity.class);
        // Waits until the session has GWNAME. The groupId key is awaited as well, but only for the
        // user named in the condition.
        idleUntil(() -> SessionUtil.hasKey(home, "GWNAME") && (!"ravi".equals(user) || SessionUtil.hasKey(home, "groupId")));
        return home;
    }

    @Test
    public void advisorFoundThenConfirmedShowsOnLogin() throws Exception {
        // The ARN is entered in lower case, while the session check below expects the upper-case
        // form.
        ConfirmARNActivity confirm = findAdvisor("arn-104321");
        assertTrue(text(confirm), text(confirm).contains("Sample Wealth Advisors"));
        assertTrue(text(confirm).contains("12 MG Road, Pune, Maharashtra, 411001"));
        confirm.findViewById(R.id.rlProceed).performClick();
        UserLoginActivity login = next(confirm, UserLoginActivity.class);
        assertTrue(text(login), text(login).contains("Sample Wealth Advisors"));
        assertEquals("ARN-104321", SessionUtil.getValueForKey(login, "arn"));
    }

    @Test
    public void unknownArnShowsNoDistributorAndReturns() throws Exception {
        ConfirmARNActivity confirm = findAdvisor("ARN-1");
        assertTrue(text(confirm), text(confirm).contains("No Distributor Found"));
        // The not-your-advisor link finishes the confirmation screen.
        confirm.findViewById(R.id.tvNotYourAdvisor).performClick();
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void emptyArnAndUserNameAreRefused() throws Exception {
        EnterArnActivity launcher = Robolectric.setupActivity(EnterArnActivity.class);
        launcher.findViewById(R.id.rlProceed).performClick();
        assertEquals("ARN is required.", ShadowToast.getTextOfLatestToast());
        // An empty user name is refused before any request, so the toast can be read without
        // waiting.
        UserLoginActivity login = signIn("", "x");
        assertEquals("User name is required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordSignInOpensHomeWithTheSession() throws Exception {
        ProfileActivity home = home("ravi", "ravi@123");
        assertEquals("101", SessionUtil.getValueForKey(home, "currentInvestorId"));
        assertEquals("BSE", SessionUtil.getValueForKey(home, "GWNAME"));
        assertEquals("10432", SessionUtil.getValueForKey(home, "BSE_MEMBER_ID"));
        assertEquals("900", SessionUtil.getValueForKey(home, "groupId"));
        // secondaryInvestors holds text that includes the other group member's name.
        assertTrue(SessionUtil.getValueForKey(home, "secondaryInvestors").contains("Anita Kumar"));
        assertTrue(text(home), text(home).contains("Ravi Kumar (Group Head)"));
        // a signed-in investor starts at home
        EnterArnActivity launcher = Robolectric.setupActivity(EnterArnActivity.class);
        assertEquals(ProfileActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        signIn("ravi", "wrong");
        // The check is polled until an alert is shown, since the error arrives with the network
        // reply.
        assertTrue(idleUntil(com.fenvora.finnsys.standin.Screen::alertShown));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("incorrect"));
    }

    @Test
    public void mobileOtpWithTwoInvestorsChoosesOne() throws Exception {
        UserLoginActivity userLogin = confirmedAdvisor();
        userLogin.findViewById(R.id.rlContinueWithMobileNumber).performClick();
        LoginActivity login = next(userLogin, LoginActivity.class);
        type(login, R.id.etMobile, "9876543210");
        login.findViewById(R.id.rlGetOtp).performClick();
        // Waits until a code has been issued for the number and the OTP field is visible.
        idleUntil(() -> SignIn.lastOtp("9876543210") != null && login.findViewById(R.id.llOtp).isShown());
        // Picks a code that surely differs from the one issued: 111111 if the issued code is
        // 000000, otherwise 000000.
        type(login, R.id.etOtp, "000000".equals(SignIn.lastOtp("9876543210")) ? "111111" : "000000");
        login.findViewById(R.id.rlProceed).performClick();
        assertTrue("a wrong OTP is refused", idleUntil(com.fenvora.finnsys.standin.Screen::alertShown));

        // Now types the code actually issued for that number.
        type(login, R.id.etOtp, SignIn.lastOtp("9876543210"));
        login.findViewById(R.id.rlProceed).performClick();
        startedBy(login);
        ChooseUserActivity choose = next(login, ChooseUserActivity.class);
        assertTrue(text(choose), text(choose).contains("Anita Kumar"));
        androidx.recyclerview.widget.RecyclerView list = choose.findViewById(R.id.userList);
        // The RecyclerView has no child rows until it is measured and laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Clicks the row whose name view shows the second investor. Rows without a name view are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(choose).length() > 0 && ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.userName)) != null
                    && "Anita Kumar".contentEquals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.userName)).getText()))
                list.getChildAt(i).findViewById(R.id.rlMain).performClick();
        choose.findViewById(R.id.rlProceed).performClick();
        startedBy(choose);
        ProfileActivity home = next(choose, ProfileActivity.class);
        // investorId must be the chosen investor's id, not the first investor's 101.
        assertEquals("102", SessionUtil.getValueForKey(home, "investorId"));
        assertEquals("9876543210", SessionUtil.getValueForKey(home, "mobile"));
    }

    @Test
    public void privacyLinkOpensTheWebView() throws Exception {
        UserLoginActivity login = confirmedAdvisor();
        login.findViewById(R.id.tvPrivacy).performClick();
        WebViewActivity page = next(login, WebViewActivity.class);
        assertEquals("Privacy Policy", page.getSupportActionBar().getTitle());
        // The URL the WebView was last told to load.
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://advisor-portal.example/app/disclaimer.html", url);
        // the page the web view loads, from the stand-in
        okhttp3.Response shown = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        assertEquals(200, shown.code());
        assertTrue(shown.body().string().contains("<h1>Disclaimer</h1>"));
    }

    /** A login through the logging interceptor still gets its reply, but the log has no password or token in it. */
    @Test
    public void loggedLoginKeepsItsSecretsOutOfTheLog() throws Exception {
        // Clears Robolectric's log buffer, so only lines from this call are checked.
        org.robolectric.shadows.ShadowLog.clear();
        okhttp3.Response reply = new okhttp3.OkHttpClient.Builder().addInterceptor(new com.fenvora.finnsys.api.RetroLoggingInterceptor()).build()
                .newCall(new okhttp3.Request.Builder().url("https://www.sample-advisor.example/finnsys/app/master.login.asp")
                        .header("Authorization", "Bearer tok-4711")
                        .post(new okhttp3.FormBody.Builder().add("usr", "ravi").add("pwd", "ravi@123").build()).build()).execute();
        // The reply must contain the password text, so the request still carried it through the
        // interceptor.
        assertTrue(reply.body().string().contains("ravi@123"));
        String log = "";
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("RetroLoggingInterceptor")) log += item.msg + "\n";
        // The password is checked both raw and form-encoded, since form bodies escape @ as %40.
        // The token must not appear either, while the request path must.
        assertTrue(log, log.contains("master.login.asp") && !log.contains("tok-4711") && !log.contains("ravi%40123") && !log.contains("ravi@123"));
    }
}
