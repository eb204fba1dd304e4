package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.activity.AbstractBSEActivity;
import com.fenvora.finnsys.activity.BSEActivity;
import com.fenvora.finnsys.activity.BseCreateMandateActivity;
import com.fenvora.finnsys.activity.BseMandateActivity;
import com.fenvora.finnsys.activity.CartActivity;
import com.fenvora.finnsys.activity.PanDetailsActivity;
import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.standin.StandInServer;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CartTest {

    private StandInServer server;
    private ProfileActivity home;

    /** Ravi signed in, his cart holding what the add-to-cart screens would have put there. */
    private void signedInWithCart(boolean filled) throws Exception {
        home = SignInTest.home("ravi", "ravi@123");
        server = StandInServer.get();
        if (filled) fillCart();
    }

    private void fillCart() throws Exception {
        JSONArray cart = server.data.getJSONArray("cart");
        cart.put(item(1, "N", "Sample Bluechip Equity Fund - Growth", "SBE-GR", "7781234/01", "5000").put("joint_name1", "Anita Kumar").put("pur_type", "A"));
        cart.put(item(2, "N", "Sample Flexi Cap Fund - Growth", "EFC-GR", "5502211/17", "2000").put("pur_type", "A"));
        cart.put(item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR", "", "10000"));
        cart.put(item(4, "S", "Sample Flexi Cap Fund - Growth", "EFC-GR", "", "1000").put("sip_day", "5").put("sip_amt", "1000")
                .put("sip_st_date", "05-Mar-2027").put("sip_en_date", "05-Mar-2030").put("sip_freq", "OM"));
        cart.put(item(5, "R", "Sample Bluechip Equity Fund - Growth", "SBE-GR", "7781234/01", "").put("txn_units", "100").put("joint_name1", "Anita Kumar"));
        cart.put(item(6, "W", "Sample Flexi Cap Fund - Growth", "EFC-GR", "5502211/17", "3000")
                .put("tgt_prod_name", "Sample Bluechip Equity Fund - Growth").put("tgt_prod_code", "SBE-GR"));
    }

    private static JSONObject item(long id, String type, String name, String code, String folio, String amount) throws Exception {
        return new JSONObject().put("invid", "101").put("id", id).put("sub_txn_type", type).put("prod_name", name).put("prod_code", code)
                .put("folio", folio).put("txn_amount", amount).put("txn_units", "").put("all_units", "N").put("joint_name1", "").put("joint_name2", "");
    }

    private CartActivity openCart() throws Exception {
        LinearLayout parts = home.findViewById(R.id.llParts);
        for (int i = 0; i < parts.getChildCount(); i++)
            if (parts.getChildAt(i) instanceof Button && "Cart".contentEquals(((Button) parts.getChildAt(i)).getText())) parts.getChildAt(i).performClick();
        CartActivity cart = SignInTest.next(home, CartActivity.class);
        idleUntil(() -> cart.getSupportFragmentManager().getFragments().size() == 4);
        return cart;
    }

    /** The view of the tab on show. */
    private static View shown(CartActivity cart) {
        for (Fragment fragment : cart.getSupportFragmentManager().getFragments())
            if (!fragment.isHidden()) return fragment.getView();
        return null;
    }

    private static void tab(CartActivity cart, int position, String shows) throws Exception {
        ((TabLayout) cart.findViewById(R.id.cart_tabs)).getTabAt(position).select();
        idleUntil(() -> text(cart).contains(shows));
        assertTrue(text(cart), text(cart).contains(shows));
    }

    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle), message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText()) + "\n" + (message == null ? "" : message.getText());
    }

    private BSEActivity orders(String type, String iin, JSONObject... products) {
        JSONArray selected = new JSONArray();
        for (JSONObject product : products) selected.put(product);
        Intent intent = new Intent(home, BSEActivity.class).putExtra("iin", iin).putExtra("subTxnType", type).putExtra("selectedProducts", selected.toString());
        return Robolectric.buildActivity(BSEActivity.class, intent).setup().get();
    }

    private static String orderCodes(StandInServer server) throws Exception {
        StringBuilder codes = new StringBuilder();
        for (JSONObject order : StandInServer.each(server.data.optJSONArray("bse_orders")))
            codes.append(order.getString("client_code")).append(' ').append(order.getString("kind")).append(' ').append(order.getString("status")).append('\n');
        return codes.toString();
    }

    @Test
    public void eachTabListsItsItemsAndDeletingOneRemovesIt() throws Exception {
        signedInWithCart(false);
        CartActivity empty = openCart();
        assertTrue(text(empty), text(empty).contains("Your cart is empty."));

        fillCart();
        CartActivity cart = openCart();
        assertTrue(text(cart), text(cart).contains("Sample Liquid Fund - Growth\nNew Folio will be created\nInvestment Amount\nRs 10000"));
        tab(cart, 1, "SIP Day\n5\nSIP Amount\n1000");
        assertFalse(text(cart).contains("Sample Liquid Fund"));
        tab(cart, 2, "Folio #   7781234/01\nSell\n100 Unit(s)\nJointName 1: Anita Kumar");
        tab(cart, 3, "Switch From\nSample Flexi Cap Fund - Growth\nSample Bluechip Equity Fund - Growth");

        shadowOf(cart).clickMenuItem(1);
        idleUntil(() -> "Product has been deleted from your cart successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, server.find("cart", "invid", "101").length());
        assertEquals(0, server.find("cart", "id", "6").length());
        assertFalse(text(cart).contains("Switch From"));
        // the deleted item is no longer selected: proceeding asks for a selection
        shown(cart).findViewById(R.id.btn_next).performClick();
        assertEquals("Please select at least one item to proceed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void twoLumpsumsArePlacedAtBseAndLeaveTheCart() throws Exception {
        signedInWithCart(true);
        CartActivity cart = openCart();
        SessionUtil.saveValueForKey(cart, "GWNAME", "");
        shown(cart).findViewById(R.id.btn_next).performClick();
        assertEquals(PanDetailsActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        SessionUtil.saveValueForKey(cart, "GWNAME", "BSE");

        // all three start selected, and two folios have different joint holders
        shown(cart).findViewById(R.id.btn_next).performClick();
        assertTrue(dialog(), dialog().contains("The items selected have different joint holders."));
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView list = shown(cart).findViewById(R.id.cart_recycler);
        for (int i = 0; i < list.getChildCount(); i++)
            if ("Sample Bluechip Equity Fund - Growth".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.target_scheme)).getText()))
                list.getChildAt(i).findViewById(R.id.cart_checkbox).performClick();
        shown(cart).findViewById(R.id.btn_next).performClick();

        SelectInvestorActivity select = SignInTest.next(cart, SelectInvestorActivity.class);
        idleUntil(() -> text(select).contains("RAVI101"));
        assertTrue(text(select), text(select).contains("Ravi Kumar (Single)\nRAVI101   PAN ABCPK1234F   A/c 50100234561"));
        ((LinearLayout) select.findViewById(R.id.llAccounts)).getChildAt(0).performClick();
        BSEActivity bse = SignInTest.next(select, BSEActivity.class);
        idleUntil(() -> dialog().contains("Orders Created!"));
        assertTrue(dialog(), dialog().contains("2 orders requested.\n2 orders successful."));
        assertEquals("RAVI101 PURCHASE PAYMENT PENDING\nRAVI101 PURCHASE PAYMENT PENDING\n", orderCodes(server));
        assertEquals("[1,4,5,6]", ids(server.find("cart", "invid", "101")));
        idleUntil(() -> server.data.has("messages"));
        assertEquals("Your Lumpsum order(s) approval pending", server.data.getJSONArray("messages").getJSONObject(0).getString("ntitle"));

        // a new account is opened from the same screen; a single-holding one exists already
        select.findViewById(R.id.btn_new_account).performClick();
        Intent open = shadowOf(select).getNextStartedActivity();
        assertEquals("com.fenvora.finnsys.activity.CreateClientActivity", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("single_user_present", false));
    }

    private static String ids(JSONArray items) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (JSONObject item : StandInServer.each(items)) ids.append(ids.length() == 0 ? "[" : ",").append(item.getLong("id"));
        return ids.append("]").toString();
    }

    @Test
    public void paymentPageReturnsToPurchaseSuccessful() throws Exception {
        signedInWithCart(false);
        BSEActivity bse = orders("N", "RAVI101", item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR", "", "10000"));
        idleUntil(() -> dialog().contains("Orders Created!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WebView page = bse.findViewById(R.id.gateway_webview);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.bsestarmf.in/ClientOrderPayment/pay?client=RAVI101"));

        // what the page does in the WebView: pay, then return to the advisor's page
        String end = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().request().url().toString();
        assertEquals("https://www.sample-advisor.example/finnsys/app/txn.return.html", end);
        shadowOf(page).getWebViewClient().onPageFinished(page, end);
        assertTrue(dialog(), dialog().contains("Purchase successful!"));
        assertEquals("RAVI101 PURCHASE PAID\n", orderCodes(server));
    }

    @Test
    public void bseFailuresAreShownNotLeftHanging() throws Exception {
        signedInWithCart(true);
        server.data.put("bse_offline", true);
        BSEActivity offline = orders("N", "RAVI101", item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR", "", "10000"));
        idleUntil(offline::isFinishing);
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());

        // payment asked for orders already paid through BSE's e-mail link
        server.data.put("bse_offline", false);
        BSEActivity bse = orders("N", "RAVI101", item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR", "", "10000"));
        idleUntil(() -> dialog().contains("Orders Created!"));
        server.data.getJSONArray("bse_orders").getJSONObject(0).put("status", "PAID");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dialog().startsWith("Error"));
        assertTrue(dialog(), dialog().contains("NO ORDER IS AWAITING PAYMENT FOR CLIENT RAVI101"));

        // one order of several fails on the way: the one placed is still reported and leaves the cart
        server.data.put("bse_offline_scheme", "SLF-GR");
        orders("N", "RAVI101", item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR", "", "10000"),
                item(2, "N", "Sample Flexi Cap Fund - Growth", "EFC-GR", "", "2000"));
        idleUntil(() -> dialog().contains("Orders Created!"));
        assertTrue(dialog(), dialog().contains("2 orders requested.\n1 orders successful.\n1 orders failed.\n"
                + "Sample Liquid Fund - Growth - Something went wrong. Please try again later."));
        assertEquals(0, server.find("cart", "id", "2").length());
    }

    @Test
    public void redemptionAboveTheUnitsHeldIsRefusedWithBseRemark() throws Exception {
        signedInWithCart(false);
        orders("R", "RAVI101", item(5, "R", "Sample Bluechip Equity Fund - Growth", "SBE-GR", "7781234/01", "").put("txn_units", "100"),
                item(7, "R", "Sample Bluechip Equity Fund - Growth", "SBE-GR", "7781234/01", "").put("txn_units", "5000"));
        idleUntil(() -> dialog().contains("Great!"));
        assertTrue(dialog(), dialog().contains("completed 1 redemption transactions"));
        assertTrue(dialog(), dialog().contains("1  redemption requests failed due to following errors:\n"
                + "Sample Bluechip Equity Fund - Growth - FAILED: REDEMPTION UNITS 5000.0 EXCEED THE UNITS HELD (1200.5) IN FOLIO 7781234/01"));
        assertEquals("RAVI101 REDEMPTION PLACED\n", orderCodes(server));
    }

    @Test
    public void lumpsumPastCutOffIsRetriedWithoutL0Only() throws Exception {
        signedInWithCart(false);
        server.data.put("bse_cutoff", "00:00");
        orders("N", "RAVI101", item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR-L0", "", "10000"),
                item(2, "N", "Sample Flexi Cap Fund - Growth", "EFC-GR", "", "10"));
        idleUntil(() -> dialog().contains("Orders Created!"));
        assertTrue(dialog(), dialog().contains("2 orders requested.\n1 orders successful.\n1 orders failed.\n"
                + "Sample Flexi Cap Fund - Growth - FAILED: MINIMUM PURCHASE AMOUNT FOR THIS SCHEME IS 1000"));
        assertEquals("RAVI101 PURCHASE PAYMENT PENDING\n", orderCodes(server));
    }

    @Test
    public void aRetryThatFailsStillReportsAndClearsTheOrdersPlaced() throws Exception {
        signedInWithCart(true);
        server.data.put("bse_cutoff", "00:00").put("bse_offline_scheme", "SLF-GR");
        orders("N", "RAVI101", item(3, "N", "Sample Liquid Fund - Growth", "SLF-GR-L0", "", "10000"),
                item(2, "N", "Sample Flexi Cap Fund - Growth", "EFC-GR", "", "2000"));
        idleUntil(() -> dialog().contains("Orders Created!"));
        assertTrue(dialog(), dialog().contains("2 orders requested.\n1 orders successful.\n1 orders failed.\n"
                + "Sample Liquid Fund - Growth - Something went wrong. Please try again later."));
        assertEquals("[1,3,4,5,6]", ids(server.find("cart", "invid", "101")));
    }

    @Test
    public void sipGoesThroughMandateChoiceAndIsBooked() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            signedInWithCart(true);
            CartActivity cart = openCart();
            tab(cart, 1, "SIP Day");
            shown(cart).findViewById(R.id.btn_next).performClick();
            SelectInvestorActivity select = SignInTest.next(cart, SelectInvestorActivity.class);
            idleUntil(() -> text(select).contains("RAVI101"));
            ((LinearLayout) select.findViewById(R.id.llAccounts)).getChildAt(0).performClick();
            BseMandateActivity mandates = SignInTest.next(select, BseMandateActivity.class);
            idleUntil(() -> mandates.findViewById(R.id.page_container).isShown());
            assertTrue(text(mandates), text(mandates).contains("BSE100000000001\n25\u202f000\nAPPROVED\nHDFC BANK\n50100234561"));
            mandates.findViewById(R.id.btn_purchase).performClick();
            SignInTest.next(mandates, BSEActivity.class);
            idleUntil(() -> dialog().contains("Great!"));
            assertTrue(dialog(), dialog().contains("You have just booked 1 SIP for you."));
            JSONObject sip = server.data.getJSONArray("bse_orders").getJSONObject(0);
            assertEquals("05/03/2027 MONTHLY 36 BSE100000000001 PLACED", sip.getString("start_date") + " " + sip.getString("frequency") + " "
                    + sip.getString("installments") + " " + sip.getString("mandate_id") + " " + sip.getString("status"));
            assertEquals(0, server.find("cart", "id", "4").length());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void newMandateIsRegisteredAndThenOffered() throws Exception {
        signedInWithCart(false);
        String products = new JSONArray().put(item(4, "S", "Sample Flexi Cap Fund - Growth", "EFC-GR", "", "1500")).toString();
        Intent intent = new Intent(home, BseMandateActivity.class).putExtra("iin", "RAVI101J").putExtra("subTxnType", "S").putExtra("selectedProducts", products);
        BseMandateActivity mandates = Robolectric.buildActivity(BseMandateActivity.class, intent).setup().get();
        idleUntil(() -> mandates.findViewById(R.id.no_otm).isShown());
        mandates.findViewById(R.id.create_otm).performClick();
        BseCreateMandateActivity create = SignInTest.next(mandates, BseCreateMandateActivity.class);
        assertEquals("1500.0", ((EditText) create.findViewById(R.id.mandate_amount)).getText().toString());
        SignInTest.type(create, R.id.mandate_account, "50100234561");
        SignInTest.type(create, R.id.mandate_ifsc, "HDFC0000123");
        create.findViewById(R.id.btn_register).performClick();
        SignInTest.startedBy(create);
        BseMandateActivity again = SignInTest.next(create, BseMandateActivity.class);
        idleUntil(() -> again.findViewById(R.id.page_container).isShown());
        assertTrue(text(again), text(again).contains("1,500\nREGISTERED BY MEMBER\nHDFC BANK\n50100234561"));
    }

    private static class Probe extends AbstractBSEActivity {
        String parse(String response, String tag) {
            return parseResponse(response, tag);
        }
    }

    @Test
    public void parseResponseReadsTheResultByLocalNameAndNeverThrows() {
        Probe probe = new Probe();
        String reply = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><MFAPIResponse xmlns=\"http://www.bsestarmf.in/2016/01/\">"
                + "<MFAPIResult>100|https://pay.example/?a=1&amp;b=2</MFAPIResult></MFAPIResponse></s:Body></s:Envelope>";
        assertEquals("100|https://pay.example/?a=1&b=2", probe.parse(reply, "MFAPIResult"));
        assertEquals("100|T", probe.parse("<a:r xmlns:a=\"urn:x\"><a:getPasswordResult>100|T</a:getPasswordResult></a:r>", "getPasswordResult"));
        assertNull(probe.parse(reply, "getPasswordResult"));
        assertNull(probe.parse("<s:Envelope><MFAPIResult>100|x", "MFAPIResult"));
        assertNull(probe.parse("Service Unavailable", "MFAPIResult"));
        assertNull(probe.parse(null, "MFAPIResult"));
    }
}
