package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.activity.MyPurseActivity;
import com.fenvora.finnsys.activity.MySipActivity;
import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.standin.StandInServer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** On a phone-sized screen, where both folios of the purse fit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PurseTest {

    /**
     * Kept so tests can read and edit its JSON data and set the next reply to a request.
     */
    private StandInServer server;
    private ProfileActivity home;

    /**
     * Runs before every test, so each one starts on the home screen signed in as ravi.
     */
    @Before
    public void signIn() throws Exception {
        server = StandInServer.get();
        home = SignInTest.home("ravi", "ravi@123");
    }

    /** The mobile the last withdrawal was placed with. */
    private String lastWithdrawalMobile() throws Exception {
        // Reads the newest transaction as the last element of txns; an empty array would fail at
        // index -1.
        JSONArray txns = server.data.getJSONArray("txns");
        return txns.getJSONObject(txns.length() - 1).getString("mobile");
    }

    /** Clicks the home's entry and opens the activity it starts. */
    private <T extends Activity> T open(String entry, Class<T> type) {
        // Every Button in llParts whose text equals the entry is clicked. If none matches, no
        // activity is started and intent is null, so the next line fails. The activity is then
        // built from that same intent so its extras arrive, and setup() drives it up to resumed.
        ViewGroup parts = home.findViewById(R.id.llParts);
        for (int i = 0; i < parts.getChildCount(); i++)
            if (parts.getChildAt(i) instanceof Button && entry.contentEquals(((Button) parts.getChildAt(i)).getText()))
                parts.getChildAt(i).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Gathers the text of visible TextViews depth first, one per line. A hidden or gone view
     * returns "" for its whole subtree, so text inside collapsed parts never counts as shown.
     * Buttons and EditTexts are TextViews, so their text is included.
     */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * The result of idleUntil is ignored here; the assert below is what fails, and it reports the
     * dialog's text as its message.
     */
    private static Dialog dialogShowing(String text) throws InterruptedException {
        idleUntil(() -> com.fenvora.finnsys.standin.Screen.alertShown()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shown(dialog.getWindow().getDecorView()), dialog.isShowing() && shown(dialog.getWindow().getDecorView()).contains(text));
        return dialog;
    }

    /** The purse with its folio list shown. */
    private MyPurseActivity purse(String shows) throws InterruptedException {
        MyPurseActivity purse = open("My Purse", MyPurseActivity.class);
        assertTrue(text(purse), idleUntil(() -> text(purse).contains(shows)));
        return purse;
    }

    /**
     * Only rows laid out by the RecyclerView are searched, and every row whose text contains the
     * folio gets its rlAccount clicked.
     */
    private static void pick(Activity purse, String folio) {
        RecyclerView accounts = purse.findViewById(R.id.rvAccount);
        for (int i = 0; i < accounts.getChildCount(); i++)
            if (shown(accounts.getChildAt(i)).contains(folio)) accounts.getChildAt(i).findViewById(R.id.rlAccount).performClick();
    }

    /**
     * Opens the withdraw dialog, enters the amount and taps WITHDRAW NOW without waiting for any
     * result; callers check the outcome themselves.
     */
    private static void withdraw(Activity purse, String amount) throws InterruptedException {
        purse.findViewById(R.id.rlWithdraw).performClick();
        Dialog dialog = dialogShowing("WITHDRAW NOW");
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        dialog.findViewById(R.id.tvWithdrawNow).performClick();
    }

    /** Details of folio A, opened by picking it on the list and proceeding. */
    private MyPurseActivity detailsOfA() throws Exception {
        // Rs. 10,004 confirms the list has loaded; folio A must be listed at Rs. 25,010.
        MyPurseActivity purse = purse("Rs. 10,004");
        assertTrue(text(purse), text(purse).contains("Sample Liquid Fund - Growth") && text(purse).contains("Rs. 25,010"));
        pick(purse, "PURSE-101-A");
        purse.findViewById(R.id.rlProceed).performClick();
        ((android.app.AlertDialog) dialogShowing("make this folio default")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(text(purse), idleUntil(() -> text(purse).contains("₹ 25,010")));
        return purse;
    }

    @Test
    public void withdrawPartOfAFolioLowersItsBalanceAndShowsInThePassbook() throws Exception {
        MyPurseActivity purse = detailsOfA();
        // 1250.5 and 20.000 multiply to 25,010, the balance shown for the folio.
        assertTrue(text(purse).contains("Folio Number: PURSE-101-A") && text(purse).contains("1250.5") && text(purse).contains("20.000"));

        withdraw(purse, "5000");
        dialogShowing("Withdrawal of Rs. 5,000 from folio PURSE-101-A placed");
        // The withdrawal request must carry this mobile, read back from the server's newest
        // transaction.
        assertEquals("9876543210", lastWithdrawalMobile());
        ShadowDialog.getLatestDialog().dismiss();
        purse.findViewById(R.id.cvPassbook).performClick();
        assertTrue(text(purse), idleUntil(() -> text(purse).contains("Redemption")));
        assertTrue(text(purse), text(purse).contains("₹ 5,000") && text(purse).contains("Purchase"));

        // Three back presses finish the purse. The list then opened again must show 25,010 − 5,000
        // = 20,010 for the folio.
        purse.onBackPressed();
        purse.onBackPressed();
        purse.onBackPressed();
        assertTrue(purse.isFinishing());
        MyPurseActivity again = purse("Rs. 10,004");
        assertTrue(text(again), text(again).contains("Rs. 20,010"));
    }

    @Test
    public void withdrawalAboveTheBalanceOrWithoutAmountIsRefused() throws Exception {
        MyPurseActivity purse = detailsOfA();
        // An empty amount gives only a toast. The dialog stays open and is dismissed before the
        // next try.
        withdraw(purse, "");
        assertEquals("Please enter amount to withdraw", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        withdraw(purse, "30000");
        dialogShowing("Amount exceeds the available balance of Rs. 25,010");
        // The refused withdrawal leaves the folio's units at 20 in the server's holdings.
        assertEquals(20, StandInServer.get().find("holdings", "folio", "PURSE-101-A").getJSONObject(0).getDouble("units"), 0);
    }

    /** The purse, folio A picked and made default, its holdings answered by the reply given. */
    private ActivityController<MyPurseActivity> detailsOfA(MockResponse holdings) throws Exception {
        // Built straight from an intent rather than through open(), so the caller gets the
        // controller and can drive the lifecycle.
        ActivityController<MyPurseActivity> controller = Robolectric.buildActivity(MyPurseActivity.class, new Intent(home, MyPurseActivity.class)).setup();
        MyPurseActivity purse = controller.get();
        assertTrue(text(purse), idleUntil(() -> text(purse).contains("Rs. 10,004")));
        // Set only after the list is on screen, so the canned holdings reply goes to the details
        // request that Proceed starts.
        server.changeNext("myinvestments", answer -> holdings);
        pick(purse, "PURSE-101-A");
        purse.findViewById(R.id.rlProceed).performClick();
        ((android.app.AlertDialog) dialogShowing("make this folio default")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        return controller;
    }

    @Test
    public void folioDetailsUnreadableOrFailingAfterLeavingAreHandled() throws Exception {
        // a reply that is not JSON ends the wait with an error
        detailsOfA(new MockResponse().setBody("Service busy"));
        dialogShowing("Something went wrong. Please try again later.");
        // After the error, no progress dialog may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // an error that comes after the screen is gone is dropped
        ActivityController<MyPurseActivity> left = detailsOfA(new MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS));
        // Waits for two fragments, so the delayed request is still pending when the activity is
        // destroyed.
        assertTrue(idleUntil(() -> left.get().getSupportFragmentManager().getFragments().size() == 2));
        left.pause().stop().destroy();
        // 1.5 s is longer than the 1 s header delay, so the 500 reply comes back after destroy;
        // the test passes if nothing is thrown while idling.
        long end = System.nanoTime() + 1_500_000_000L;
        idleUntil(() -> System.nanoTime() > end);
    }

    @Test
    public void accountSelectionRules() throws Exception {
        // two folios and none picked: Proceed asks for one and makes nothing default
        MyPurseActivity purse = purse("Rs. 10,004");
        // With no folio picked, Proceed only toasts.
        purse.findViewById(R.id.rlProceed).performClick();
        assertEquals("Please select Folio", ShadowToast.getTextOfLatestToast());
        pick(purse, "PURSE-101-B");
        assertTrue(text(purse), idleUntil(() -> text(purse).contains("Proceed makes this folio your default")));
        purse.findViewById(R.id.rlProceed).performClick();
        ((android.app.AlertDialog) dialogShowing("make this folio default")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(text(purse), idleUntil(() -> text(purse).contains("Folio Number: PURSE-101-B")));
        // the default comes first next time
        MyPurseActivity again = purse("Rs. 10,004");
        RecyclerView accounts = again.findViewById(R.id.rvAccount);
        assertTrue(shown(accounts.getChildAt(0)), shown(accounts.getChildAt(0)).contains("PURSE-101-B"));

        // one folio: its details open at once
        JSONArray holdings = StandInServer.get().data.getJSONArray("holdings");
        // Removes entries from the end backwards, so each removal leaves the indices still to be
        // visited unchanged.
        for (int i = holdings.length() - 1; i >= 0; i--)
            if (holdings.getJSONObject(i).getString("folio").equals("PURSE-101-B")) holdings.remove(i);
        MyPurseActivity one = open("My Purse", MyPurseActivity.class);
        assertTrue(text(one), idleUntil(() -> text(one).contains("Folio Number: PURSE-101-A") && text(one).contains("₹ 25,010")));

        // none: a new folio, its details shown with nothing to withdraw
        for (int i = holdings.length() - 1; i >= 0; i--)
            if (holdings.getJSONObject(i).getString("folio").startsWith("PURSE-")) holdings.remove(i);
        // With every PURSE- holding removed, the details offer a new folio and show Add but not
        // Withdraw.
        MyPurseActivity none = open("My Purse", MyPurseActivity.class);
        assertTrue(text(none), idleUntil(() -> text(none).contains("New folio will be created.")));
        assertFalse(none.findViewById(R.id.rlWithdraw).isShown());
        assertTrue(none.findViewById(R.id.rlAdd).isShown());
    }

    @Test
    public void addMoneyHandsTheProductToTheChoiceOfInvestor() throws Exception {
        MyPurseActivity purse = detailsOfA();
        // Tapping ADD NOW with no amount only toasts. With 2500 it hands the folio's product to
        // SelectInvestorActivity as JSON in selectedProducts, with subTxnType N.
        purse.findViewById(R.id.rlAdd).performClick();
        Dialog dialog = dialogShowing("ADD NOW");
        dialog.findViewById(R.id.tvAddNow).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("2500");
        dialog.findViewById(R.id.tvAddNow).performClick();
        Intent intent = shadowOf(purse).getNextStartedActivity();
        assertEquals(SelectInvestorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("N", intent.getStringExtra("subTxnType"));
        JSONObject product = new JSONArray(intent.getStringExtra("selectedProducts")).getJSONObject(0);
        assertEquals("SLF-GR", product.getString("prod_code"));
        assertEquals("PURSE-101-A", product.getString("folio"));
        assertEquals("2500", product.getString("txn_amount"));
        assertEquals("Sample Liquid Fund - Growth", product.getString("prod_name"));
    }

    @Test
    public void transactionTabsAddWithdrawAndListThePassbook() throws Exception {
        MyPurseActivity purse = detailsOfA();
        // The passbook opens on pager tab 2, with the transaction list and the current value.
        purse.findViewById(R.id.tvViewPassbook).performClick();
        assertTrue(text(purse), idleUntil(() -> text(purse).contains("Purchase") && text(purse).contains("Current Value: ₹ 25,010")));
        ViewPager tabs = purse.findViewById(R.id.my_purse_pager);
        assertEquals(2, tabs.getCurrentItem());

        // The amount field is looked up through the button's parent, so it is the field beside
        // this Withdraw button and not another etAmount in the pager.
        View withdraw = (View) purse.findViewById(R.id.btnWithdraw).getParent();
        ((EditText) withdraw.findViewById(R.id.etAmount)).setText("1000");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        dialogShowing("Withdrawal of Rs. 1,000 from folio PURSE-101-A placed");
        assertEquals("9876543210", lastWithdrawalMobile());
        // The amount field is cleared once the withdrawal is placed.
        assertEquals("", ((EditText) withdraw.findViewById(R.id.etAmount)).getText().toString());

        View add = purse.findViewById(R.id.btnAdd);
        ((EditText) ((View) add.getParent()).findViewById(R.id.etAmount)).setText("700");
        add.performClick();
        // The tab's Add button passes the typed 700 as txn_amount in the same way as the dialog.
        JSONObject product = new JSONArray(shadowOf(purse).getNextStartedActivity().getStringExtra("selectedProducts")).getJSONObject(0);
        assertEquals("700", product.getString("txn_amount"));
    }

    @Test
    public void sipPagesGoThroughAllThreeFromTheFirst() throws Exception {
        // getSipArray turns non-null once the SIPs have loaded, and the pager must then hold three
        // pages.
        MySipActivity sips = open("My SIPs", MySipActivity.class);
        assertTrue(text(sips), idleUntil(() -> sips.getSipArray() != null));
        ViewPager pager = sips.findViewById(R.id.sipPager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] folios = {"Folio - 7781234/01", "Folio - 5502211/17", "Folio - 7781234/02"};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, and
            // the wait covers the fragment being created after the page change.
            String tag = "android:switcher:" + R.id.sipPager + ":" + page;
            idleUntil(() -> sips.getSupportFragmentManager().findFragmentByTag(tag) != null);
            String onPage = shown(sips.getSupportFragmentManager().findFragmentByTag(tag).getView());
            assertTrue(onPage, onPage.contains(folios[page]) && onPage.contains("Ravi Kumar") && onPage.contains("Active"));
            if (page == 0)
                assertTrue(onPage, onPage.contains("Rs 36,400") && onPage.contains("Rs 1,000") && onPage.contains("Equity - Large Cap") && text(sips).contains("SIP 1 of 3"));
        }
    }

    /** The balance call carries the investor's login, so the purse host is reached over TLS. */
    @Test
    public void balanceIsFetchedOverTls() throws Exception {
        // Calls fetchMyBalance directly with login fields and an https base URL.
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        fields.put("user", "ravi");
        fields.put("pass", "ravi@123");
        fields.put("baseUrl", "https://www.sample-advisor.example");
        fields.put("folio", "PURSE-101-A");
        retrofit2.Response<String> reply = SignInTest.replyTo(callback -> com.fenvora.finnsys.api.RestClient.fetchMyBalance(fields, callback));
        // OkHttp gives a handshake only for a TLS connection, so a non-null handshake with a
        // successful body shows the request went over TLS.
        assertTrue(reply.raw().request().url().toString(), reply.raw().handshake() != null && reply.body().contains("\"success\":true"));
    }
}
