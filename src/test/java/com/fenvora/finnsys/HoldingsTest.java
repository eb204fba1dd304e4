package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.activity.AddToCartActivity;
import com.fenvora.finnsys.activity.AddToRedeemSwitchCartActivity;
import com.fenvora.finnsys.activity.BSEActivity;
import com.fenvora.finnsys.activity.BseMandateActivity;
import com.fenvora.finnsys.activity.CartActivity;
import com.fenvora.finnsys.activity.MyInvestmentsActivity;
import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.activity.SchemeDetailActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.fragment.FixedInterestFragment;
import com.fenvora.finnsys.fragment.ListDialogFragment;
import com.fenvora.finnsys.fragment.MutualFundFragment;
import com.fenvora.finnsys.fragment.PreciousMetalFragment;
import com.fenvora.finnsys.fragment.StocksFragment;
import com.fenvora.finnsys.standin.Screen;
import com.fenvora.finnsys.standin.StandInServer;
import com.google.android.material.tabs.TabLayout;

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

/**
 * The tall screen matters because folios() and row() read only the RecyclerView's attached
 * children, and a RecyclerView creates children only for rows that fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class HoldingsTest {

    /**
     * Its data JSON is what the assertions read after the app's calls, and changeNext alters a
     * single upcoming answer.
     */
    private StandInServer server;
    /**
     * The signed-in home screen: click() and order() search its llParts entries, and goal-view
     * intents are built from it.
     */
    private ProfileActivity home;

    @Before
    public void signIn() throws Exception {
        // The server is fetched first, so it is in hand when the home screen's sign-in talks to
        // it.
        server = StandInServer.get();
        home = SignInTest.home("ravi", "ravi@123");
    }

    /** Opens My Investments from the home's entry and waits for its four tabs. */
    private MyInvestmentsActivity open() throws Exception {
        // next() then picks up the activity this click started, and shown() holds until all four
        // tabs have laid out.
        click("My Investments");
        return shown(SignInTest.next(home, MyInvestmentsActivity.class));
    }

    /** Clicks the home's entry of that title. */
    private void click(String title) {
        // llParts is looked up again on each pass; every Button whose text equals the title is
        // clicked, and if none matches, nothing happens.
        for (int i = 0; i < ((ViewGroup) home.findViewById(R.id.llParts)).getChildCount(); i++) {
            View entry = ((ViewGroup) home.findViewById(R.id.llParts)).getChildAt(i);
            // contentEquals compares with the button's CharSequence directly, so the text is not
            // turned into a String first.
            if (entry instanceof Button && title.contentEquals(((Button) entry).getText())) entry.performClick();
        }
    }

    /**
     * Ready means four fragments exist and the precious metal tab has a view; that first wait is
     * asserted, while the wait for the first fund row is not, so an empty fund list does not fail
     * here.
     */
    private static MyInvestmentsActivity shown(MyInvestmentsActivity activity) throws Exception {
        assertTrue(idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 4
                && tab(activity, PreciousMetalFragment.class).getView() != null));
        // row(…, 0) on the fund tab is child 1 of its list, so this waits for the first holding's
        // name to be bound.
        idleUntil(() -> ((TextView) row(activity, MutualFundFragment.class, 0).findViewById(R.id.tvUserName)).getText().length() > 0);
        // Answers still in flight after the first row binds, such as the NAV requests, get time to
        // land.
        settle();
        return activity;
    }

    /** Lets the stand-in's answers in flight arrive. */
    private static void settle() throws InterruptedException {
        // 400_000_000 ns is 0.4 s; idleUntil keeps running the main looper until the clock passes
        // that deadline.
        long end = System.nanoTime() + 400_000_000L;
        idleUntil(() -> System.nanoTime() > end);
    }

    /** The message of the dialog shown last. */
    private static String message() {
        // android.R.id.message is the standard message view of an AlertDialog, so this reads its
        // body text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the first fragment of that class; if there is none, the AssertionError names the
     * missing tab's class.
     */
    private static Fragment tab(MyInvestmentsActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment;
        throw new AssertionError(type.getSimpleName());
    }

    /** What a tab shows, a line each. */
    private static String text(MyInvestmentsActivity activity, Class<? extends Fragment> type) {
        // The text is gathered depth first, so lines come in layout order, not on-screen order.
        StringBuilder out = new StringBuilder();
        collect(tab(activity, type).getView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view drops its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views add no blank lines. Buttons and other TextView subclasses are read too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The folio numbers of a tab's rows, top to bottom. */
    private static String folios(MyInvestmentsActivity activity, Class<? extends Fragment> type) {
        // Only rows with attached views are read, so rows scrolled off screen are missed.
        RecyclerView list = tab(activity, type).getView().findViewById(R.id.investments_recycler);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child with no folio_number view, such as the fund tab's leading child, gives null
            // and is skipped.
            TextView folio = list.getChildAt(i).findViewById(R.id.folio_number);
            // The greedy ".*# " strips everything through the last "# ", so "Folio #
            // 7781234/01(SIP)" becomes "7781234/01(SIP)".
            if (folio != null) out.append(folio.getText().toString().replaceAll(".*# ", "")).append(' ');
        }
        // trim drops the trailing space; a list with no folio rows gives "".
        return out.toString().trim();
    }

    private static View row(MyInvestmentsActivity activity, Class<? extends Fragment> type, int index) {
        RecyclerView list = tab(activity, type).getView().findViewById(R.id.investments_recycler);
        // The fund tab's list has one child ahead of its holdings, so its index 0 is child 1, and
        // other tabs map straight across. An index past the attached rows returns null.
        return list.getChildAt(type == MutualFundFragment.class ? index + 1 : index);
    }

    /** Picks an item of the list dialog (sort, transact) the activity shows. */
    private static void pick(Activity activity, String item) {
        // The click only queues the dialog fragment; running the pending transactions here lets
        // findFragmentByTag see it. This is the platform fragment manager, not the support one
        // tab() uses.
        activity.getFragmentManager().executePendingTransactions();
        ListDialogFragment dialog = (ListDialogFragment) activity.getFragmentManager().findFragmentByTag("ListDialog");
        ListView items = dialog.getDialog().findViewById(R.id.lvItems);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (item.equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
        // Runs whatever the item click queued, such as dismissing the dialog, before the caller
        // looks at the result.
        activity.getFragmentManager().executePendingTransactions();
    }

    /** Chooses an investor (or All Members) in a tab's investor dialog and waits for the reload. */
    private static void choose(MyInvestmentsActivity activity, Class<? extends Fragment> type, String investor, String investorId) throws Exception {
        // The dropdown shows an AlertDialog list, which ShadowDialog reports as the latest dialog.
        tab(activity, type).getView().findViewById(R.id.investor_dropdown).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            if (investor.equals(dialog.getListView().getAdapter().getItem(i))) shadowOf(dialog).clickOnItem(i);
        // With an id, the wait needs "individualPortfolioView" to read "true" and
        // "currentInvestorId" to match it; with null (All Members) it needs only "false".
        assertTrue(idleUntil(() -> SessionUtil.getValueForKey(activity, "individualPortfolioView").equals(Boolean.toString(investorId != null))
                && (investorId == null || investorId.equals(SessionUtil.getValueForKey(activity, "currentInvestorId")))));
        // The session changes before the tabs reload, so settle() gives every tab's reload time to
        // arrive.
        settle();
    }

    private JSONArray cart() {
        return server.data.optJSONArray("cart");
    }

    @Test
    public void viewRedeemedListsHoldingsWithNoUnitsLeft() throws Exception {
        MyInvestmentsActivity investments = open();
        // The "view redeemed" link starts a second MyInvestmentsActivity instead of filtering this
        // one.
        tab(investments, MutualFundFragment.class).getView().findViewById(R.id.tvRedeemedTransactions).performClick();
        // getNextStartedActivity hands back the intent without starting it, so the test builds
        // that activity itself.
        Intent intent = shadowOf(investments).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("view_redeemed", false));
        MyInvestmentsActivity redeemed = shown(Robolectric.buildActivity(MyInvestmentsActivity.class, intent).setup().get());
        // The redeemed view lists only holdings with no units left, here one folio.
        assertTrue(idleUntil(() -> "5502211/09".equals(folios(redeemed, MutualFundFragment.class))));
    }

    @Test
    public void eachTabListsItsAssetClassWithValues() throws Exception {
        MyInvestmentsActivity investments = open();
        String funds = text(investments, MutualFundFragment.class);
        // The fund order checked here is the default Current Value order, and a row's "(SIP)" tag
        // is kept.
        assertEquals("7781234/01(SIP) 5502211/17 PURSE-101-A PURSE-101-B", folios(investments, MutualFundFragment.class));
        assertTrue(funds, funds.contains("Sample Bluechip Equity Fund - Growth\nFolio # 7781234/01(SIP)\nRavi Kumar + Anita Kumar\nCurrent value\n₹54,622.75"));
        assertTrue(funds, funds.contains("NAV\n₹45.5\n52 week high\n₹45.67\n52 week low\n₹32.1\nAsset class\nLarge Cap\nUnits\n1200.5"));
        assertTrue(funds, funds.contains("Cost\n₹42,000\nGain\n₹12,622.75\nGoal\nNA"));
        assertTrue(funds, funds.contains("Risk\nModerately High"));
        // The risk label's colour must match the resource for its category, not only its text.
        assertEquals(investments.getColor(R.color.risk_moderately_high), ((TextView) row(investments, MutualFundFragment.class, 0).findViewById(R.id.risk_category)).getCurrentTextColor());
        assertEquals("DEMAT-1201", folios(investments, StocksFragment.class));
        assertTrue(text(investments, StocksFragment.class).contains("Infra Shares Ltd\nDemat ID # DEMAT-1201\nRavi Kumar\nCurrent value\n₹20,600"));
        assertEquals("FD-889901 BOND-4410", folios(investments, FixedInterestFragment.class));
        // The lines before the first row show the tab's investor and its sort choice.
        assertTrue(text(investments, FixedInterestFragment.class).contains("Ravi Kumar (Group Head)\nSort by ▾\nCurrent Value"));
        assertTrue(text(investments, FixedInterestFragment.class).contains("Risk\nLow\n"));
        assertEquals("SGB-22019", folios(investments, PreciousMetalFragment.class));
        assertTrue(text(investments, PreciousMetalFragment.class).contains("₹61,500"));
        assertTrue(text(investments, PreciousMetalFragment.class).contains("Gain\n₹9,500"));
        assertTrue(text(investments, PreciousMetalFragment.class).contains("Risk\nModerate\n"));
    }

    @Test
    public void aRangeNotGivenIsAskedAgainWhenItsRowIsNextShown() throws Exception {
        // Only the next answer from that path is changed, to a bare code 0, so the first request
        // for the NAV range gets no range.
        server.changeNext("www.sample-advisor.example/mftools/json/finnsysnav.asp", answer -> StandInServer.json(new JSONObject().put("code", 0)));
        // Opening runs the request that gets the bare answer, so the fund rows first bind without
        // a range.
        MyInvestmentsActivity investments = open();
        ((RecyclerView) tab(investments, MutualFundFragment.class).getView().findViewById(R.id.investments_recycler)).getAdapter().notifyDataSetChanged();
        // Rebinding the rows asks again for the range that was not given, and settle() lets the
        // second answer arrive.
        settle();
        assertTrue(text(investments, MutualFundFragment.class).contains("NAV\n₹45.5\n52 week high\n₹45.67\n52 week low\n₹32.1"));
    }

    @Test
    public void sortingReordersOnlyItsOwnTab() throws Exception {
        MyInvestmentsActivity investments = open();
        // The sort dropdown shows the shared ListDialog that pick() works through.
        tab(investments, FixedInterestFragment.class).getView().findViewById(R.id.sort_dropdown).performClick();
        pick(investments, "Asset Type");
        settle();
        // Asset Type reverses this tab's default Current Value order: the bond comes before the
        // deposit.
        assertEquals("BOND-4410 FD-889901", folios(investments, FixedInterestFragment.class));
        assertTrue(text(investments, FixedInterestFragment.class).contains("Sort by ▾\nAsset Type"));
        // The stocks tab still shows its own default, so a sort choice is kept per tab.
        assertTrue(text(investments, StocksFragment.class).contains("Sort by ▾\nCurrent Value"));
        // the first row is the open one again: opening the second closes it
        row(investments, FixedInterestFragment.class, 1).findViewById(R.id.rlMain).performClick();
        // Lets the row toggles and the list redraw run before the detail views are checked.
        settle();
        assertFalse(row(investments, FixedInterestFragment.class, 0).findViewById(R.id.llDetails).isShown());
        assertTrue(row(investments, FixedInterestFragment.class, 1).findViewById(R.id.llDetails).isShown());
    }

    @Test
    public void switchingMemberAndAllMembersReloadsEveryTab() throws Exception {
        MyInvestmentsActivity investments = open();
        // The switch is made from the stocks tab, yet the checks below show that every tab reloads
        // for that investor.
        choose(investments, StocksFragment.class, "Anita Kumar", "102");
        assertEquals("102", SessionUtil.getValueForKey(investments, "currentInvestorId"));
        assertEquals("9911002/05(SIP)", folios(investments, MutualFundFragment.class));
        // A fund bound only after the switch must still get its 52-week range.
        assertTrue("the range of a fund shown after the switch", text(investments, MutualFundFragment.class).contains("52 week high\n₹45.67"));
        assertEquals("DEMAT-2207", folios(investments, StocksFragment.class));
        assertEquals("BOND-5521", folios(investments, FixedInterestFragment.class));
        assertTrue(text(investments, FixedInterestFragment.class).contains("Anita Kumar\nSort by"));
        assertTrue(text(investments, FixedInterestFragment.class).contains("Anita Kumar + Ravi Kumar\nCurrent value\n₹52,000"));
        assertEquals("SGB-30011", folios(investments, PreciousMetalFragment.class));

        choose(investments, PreciousMetalFragment.class, "All Members", null);
        // All Members merges the members' holdings into one list for each tab.
        assertEquals("7781234/01(SIP) 5502211/17 PURSE-101-A 9911002/05(SIP) PURSE-101-B", folios(investments, MutualFundFragment.class));
        assertEquals("DEMAT-1201 DEMAT-2207", folios(investments, StocksFragment.class));
        assertEquals("FD-889901 BOND-5521 BOND-4410", folios(investments, FixedInterestFragment.class));
        assertEquals("SGB-22019 SGB-30011", folios(investments, PreciousMetalFragment.class));
        String metals = text(investments, PreciousMetalFragment.class);
        assertTrue(metals, metals.contains("Ref # SGB-30011\nAnita Kumar\n"));
        // Rows in the family view hide the transact control.
        assertFalse("no transact in the family view", row(investments, PreciousMetalFragment.class, 0).findViewById(R.id.rlTransact).isShown());

        // the open row is forgotten with the list it was in
        row(investments, PreciousMetalFragment.class, 1).findViewById(R.id.rlMain).performClick();
        // Switching investor rebuilds the lists; the row opened just before must not carry over as
        // open.
        choose(investments, PreciousMetalFragment.class, "Anita Kumar", "102");
        row(investments, PreciousMetalFragment.class, 0).findViewById(R.id.rlMain).performClick();
        row(investments, PreciousMetalFragment.class, 0).findViewById(R.id.rlMain).performClick();
        // After both clicks on the first row, its details must be shown.
        assertTrue(row(investments, PreciousMetalFragment.class, 0).findViewById(R.id.llDetails).isShown());

        // the family view is kept: opened again, every tab shows all members
        choose(investments, StocksFragment.class, "All Members", null);
        // The family choice is read back from the session when the screen opens again.
        investments.finish();
        MyInvestmentsActivity again = open();
        assertTrue(text(again, StocksFragment.class).contains("All Members"));
        assertEquals("DEMAT-1201 DEMAT-2207", folios(again, StocksFragment.class));
        assertFalse(row(again, StocksFragment.class, 0).findViewById(R.id.rlTransact).isShown());
        assertTrue(text(again, PreciousMetalFragment.class).contains("Ref # SGB-30011\nAnita Kumar\n"));
    }

    @Test
    public void transactMenuStartsEachTransactionWithItsCode() throws Exception {
        MyInvestmentsActivity investments = open();
        choose(investments, StocksFragment.class, "Anita Kumar", "102");
        // Switching away and back reloads the holdings, which is the state this test checks the
        // extras against.
        choose(investments, StocksFragment.class, "Ravi Kumar (Group Head)", "101");
        String[] options = {"Buy Lumpsum", "Buy SIP", "Sell", "Switch"};
        for (int i = 0; i < options.length; i++) {
            // Fund row 1 is folio 5502211/17, the plain holding that carries no SIP tag.
            row(investments, MutualFundFragment.class, 1).findViewById(R.id.rlTransact).performClick();
            pick(investments, options[i]);
            Intent started = shadowOf(investments).getNextStartedActivity();
            // The first two options, the buys, start the cart activity; Sell and Switch start the
            // redeem/switch activity.
            assertEquals(i < 2 ? AddToCartActivity.class.getName() : AddToRedeemSwitchCartActivity.class.getName(), started.getComponent().getClassName());
            // substring(i, i + 1) takes the option's letter from "NSRW": i = 0 gives "N", i = 3
            // gives "W".
            assertEquals("NSRW".substring(i, i + 1), started.getStringExtra("sub_txn_type"));
            assertEquals(20102, started.getIntExtra("sid", 0));
            assertEquals("5502211/17", started.getStringExtra("folio"));
            if (i >= 2) {
                // Only Sell and Switch carry the holding's value and units.
                assertEquals(26400, started.getDoubleExtra("currentValue", 0), 0.001);
                assertEquals(300, started.getDoubleExtra("balanceUnits", 0), 0.001);
                assertEquals("after a reload a plain holding carries no SIP tag", null, started.getStringExtra("sipStp"));
            }
        }
    }

    /** Opens a transaction from the first fund's menu and waits for its scheme. */
    private AddToCartActivity transact(String option, Class<? extends AddToCartActivity> type) throws Exception {
        // Fund row 0 is the first holding, folio 7781234/01 with its SIP tag.
        MyInvestmentsActivity investments = open();
        row(investments, MutualFundFragment.class, 0).findViewById(R.id.rlTransact).performClick();
        pick(investments, option);
        AddToCartActivity activity = SignInTest.next(investments, type);
        // The scheme name is filled only after the scheme loads, so later checks would otherwise
        // read an empty form.
        assertTrue(idleUntil(() -> ((TextView) activity.findViewById(R.id.tvSchemeName)).getText().length() > 0));
        return activity;
    }

    private static void add(AddToCartActivity activity, String amount) throws Exception {
        // The amount goes in before proceeding, and an empty string leaves it blank, as the units
        // and all-units paths need.
        SignInTest.type(activity, R.id.etAmount, amount);
        activity.findViewById(R.id.rlProceed).performClick();
        // The wait ends once the form finishes (accepted) or an alert shows (refused); its result
        // is not asserted, so callers check which one happened.
        idleUntil(() -> activity.isFinishing() || com.fenvora.finnsys.standin.Screen.alertShown());
    }

    @Test
    public void buyMoreAddsALumpsumToTheCart() throws Exception {
        AddToCartActivity buy = transact("Buy Lumpsum", AddToCartActivity.class);
        // 500 is under the scheme's minimum, so the alert shows and nothing reaches the cart.
        add(buy, "500");
        assertEquals("The minimum amount is ₹1,000", message());
        assertEquals(0, cart().length());
        // The refusal is dismissed before the second try, so a later alert is a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // 5000 passes, and the activity finishing marks the item as added.
        add(buy, "5000");
        assertTrue(buy.isFinishing());
        JSONObject item = cart().getJSONObject(0);
        // The fields are joined into one string so a mismatch shows them all at once.
        assertEquals("101 N SBE-GR Sample Bluechip Equity Fund - Growth 7781234/01 Anita Kumar A", item.getString("invid") + " " + item.getString("sub_txn_type") + " "
                + item.getString("prod_code") + " " + item.getString("prod_name") + " " + item.getString("folio") + " " + item.getString("joint_name1") + " " + item.getString("pur_type"));
        assertEquals(5000, item.getDouble("txn_amount"), 0.001);
    }

    @Test
    public void sipGoesToTheCartMonthlyFromAComingDayAndBseGetsEachInstallment() throws Exception {
        AddToCartActivity sip = transact("Buy SIP", AddToCartActivity.class);
        SignInTest.type(sip, R.id.etSipDay, "10");
        SignInTest.type(sip, R.id.etInstallments, "12");
        add(sip, "2000");
        JSONObject item = cart().getJSONObject(0);
        assertEquals("S OM 10", item.getString("sub_txn_type") + " " + item.getString("sip_freq") + " " + item.getString("sip_day"));
        // The English locale lets the month abbreviation parse whatever the default locale is.
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.ENGLISH);
        java.time.LocalDate start = java.time.LocalDate.parse(item.getString("sip_st_date"), format);
        // The first installment must fall after today, on the day typed in.
        assertTrue(start.isAfter(java.time.LocalDate.now()) && start.getDayOfMonth() == 10);
        // Tab 1 is the SIP tab, so order() goes through the mandate screen.
        order(1, "Sample Bluechip Equity Fund - Growth", "You have just booked 1 SIP for you.");
        assertEquals("12", server.data.getJSONArray("bse_orders").getJSONObject(0).getString("installments"));
    }

    @Test
    public void redeemAboveTheHoldingIsRefusedAndAllUnitsAdded() throws Exception {
        AddToCartActivity sell = transact("Sell", AddToRedeemSwitchCartActivity.class);
        // The sell form heads with the folio and its value and units.
        assertTrue(Screen.text(sell), Screen.text(sell).contains("Folio # 7781234/01(SIP)\n₹54,622.75 (1200.5 units)"));
        // 60000 is above the current value of 54,622.75, so the amount is refused.
        add(sell, "60000");
        assertEquals("The amount can't be more than the current value of ₹54,622.75", message());
        ShadowDialog.getLatestDialog().dismiss();
        // The amount is cleared so that only the units are checked.
        SignInTest.type(sell, R.id.etAmount, "");
        SignInTest.type(sell, R.id.etUnits, "1300");
        // proceed is clicked directly here, not through add(), and the alert is read straight
        // after.
        sell.findViewById(R.id.rlProceed).performClick();
        assertEquals("The units can't be more than the 1200.5 units held", message());
        ShadowDialog.getLatestDialog().dismiss();
        // Neither refusal reached the cart.
        assertEquals(0, cart().length());
        // All units sends the whole holding, so no amount is typed.
        sell.findViewById(R.id.cbAllUnits).performClick();
        add(sell, "");
        JSONObject item = cart().getJSONObject(0);
        // The item records all units and the full 1200.5 units held.
        assertEquals("R Y 1200.5", item.getString("sub_txn_type") + " " + item.getString("all_units") + " " + item.getDouble("txn_units"));
    }

    @Test
    public void switchGoesToASchemeOfTheSameFundHouse() throws Exception {
        AddToCartActivity change = transact("Switch", AddToRedeemSwitchCartActivity.class);
        // The target scheme list shows only after its schemes load; proceeding sooner would have
        // no target.
        idleUntil(() -> change.findViewById(R.id.spTargetScheme).isShown());
        add(change, "10000");
        JSONObject item = cart().getJSONObject(0);
        // The source and target product codes are both kept on the switch item.
        assertEquals("W SBE-GR SLF-GR Sample Liquid Fund - Growth", item.getString("sub_txn_type") + " " + item.getString("prod_code") + " "
                + item.getString("tgt_prod_code") + " " + item.getString("tgt_prod_name"));
    }

    @Test
    public void aStockCannotBeBought() throws Exception {
        MyInvestmentsActivity investments = open();
        row(investments, StocksFragment.class, 0).findViewById(R.id.rlTransact).performClick();
        pick(investments, "Buy Lumpsum");
        // The buy form still opens for a stock; the refusal comes as an alert once it loads.
        AddToCartActivity buy = SignInTest.next(investments, AddToCartActivity.class);
        assertTrue(idleUntil(() -> com.fenvora.finnsys.standin.Screen.alertShown()));
        assertEquals("No Operations allowed on scheme : \nInfra Shares Ltd", message());
    }

    @Test
    public void mappingToAGoalShowsUnderThatGoal() throws Exception {
        // The goal_id extra opens the screen in goal-mapping mode for goal 501.
        MyInvestmentsActivity goal = shown(Robolectric.buildActivity(MyInvestmentsActivity.class,
                new Intent(home, MyInvestmentsActivity.class).putExtra("goal_id", "501")).setup().get());
        // Fund row 1 is folio 5502211/17, whose transact control reads MAP TO GOAL in this mode.
        TextView transact = row(goal, MutualFundFragment.class, 1).findViewById(R.id.tvTransact);
        assertEquals("MAP TO GOAL", transact.getText().toString());
        // The redeemed link is not offered in goal mode.
        assertFalse(text(goal, MutualFundFragment.class).contains("View redeemed investments"));
        row(goal, MutualFundFragment.class, 1).findViewById(R.id.rlTransact).performClick();
        assertTrue(idleUntil(goal::isFinishing));
        // The mapping records the goal id, the folio and the scheme id.
        assertEquals("501 5502211/17 20102", server.data.getJSONArray("goal_mappings").getJSONObject(0).getString("gid") + " "
                + server.data.getJSONArray("goal_mappings").getJSONObject(0).getString("folio") + " "
                + server.data.getJSONArray("goal_mappings").getJSONObject(0).getString("scheme_id"));

        // Opened normally, the mapped holding shows its goal in its details.
        MyInvestmentsActivity investments = open();
        assertTrue(text(investments, MutualFundFragment.class).contains("5502211/17\nRavi Kumar\nCurrent value\n₹26,400"));
        // Opening the row shows the details that hold its goal.
        row(investments, MutualFundFragment.class, 1).findViewById(R.id.rlMain).performClick();
        assertTrue(text(investments, MutualFundFragment.class).contains("Goal\nChild Education"));
        MyInvestmentsActivity again = shown(Robolectric.buildActivity(MyInvestmentsActivity.class,
                new Intent(home, MyInvestmentsActivity.class).putExtra("goal_id", "501")).setup().get());
        // In goal mode again, the holding mapped before reads ALREADY MAPPED.
        assertEquals("ALREADY MAPPED", ((TextView) row(again, MutualFundFragment.class, 1).findViewById(R.id.tvTransact)).getText().toString());
    }

    @Test
    public void aMappingAnsweredAfterTheScreenIsGoneIsKeptWithoutACrash() throws Exception {
        // Each tab is checked in turn, since each maps through its own row.
        for (Class<? extends Fragment> type : java.util.Arrays.asList(MutualFundFragment.class, StocksFragment.class, FixedInterestFragment.class, PreciousMetalFragment.class)) {
            ActivityController<MyInvestmentsActivity> controller = Robolectric.buildActivity(MyInvestmentsActivity.class,
                    new Intent(home, MyInvestmentsActivity.class).putExtra("goal_id", "501")).setup();
            // The count before this tab's mapping, so the wait can tell when the new one lands.
            int mapped = server.data.getJSONArray("goal_mappings").length();
            row(shown(controller.get()), type, 0).findViewById(R.id.rlTransact).performClick();
            controller.pause().stop().destroy();
            // The wait proves the mapping was still stored after the screen was gone.
            assertTrue(type.getSimpleName(), idleUntil(() -> server.data.optJSONArray("goal_mappings").length() > mapped));
            // Late callbacks run before the next tab's pass; an exception in them would fail the
            // test.
            settle();
        }
    }

    @Test
    public void schemeDetailsOpenFromARow() throws Exception {
        MyInvestmentsActivity investments = open();
        row(investments, MutualFundFragment.class, 0).findViewById(R.id.rlDetails).performClick();
        // startedBy returns the intent the row started; the scheme id travels as a String here.
        Intent started = SignInTest.startedBy(investments);
        assertEquals("20101", started.getStringExtra("sid"));
        SchemeDetailActivity detail = SignInTest.next(investments, SchemeDetailActivity.class);
        assertTrue(Screen.text(detail), Screen.text(detail).contains("Sample Bluechip Equity Fund - Growth\nAsset type\nEquity\nScheme type\nLarge Cap\nNAV\n₹45.5 on 11-Dec-2026\nChange\n-0.31\nRisk\nModerately High"));
    }

    /** Opens the cart from the home on a tab, checks what it shows, orders the tab's items through the first account and waits for the result. */
    private void order(int tab, String shows, String result) throws Exception {
        click("Cart");
        CartActivity cart = SignInTest.next(home, CartActivity.class);
        // The cart has four tabs, and getTabAt(tab) selects one by index.
        idleUntil(() -> cart.getSupportFragmentManager().getFragments().size() == 4);
        ((TabLayout) cart.findViewById(R.id.cart_tabs)).getTabAt(tab).select();
        // The selected tab loads its items; the wait is followed by an assert that prints the
        // whole screen text on failure.
        idleUntil(() -> Screen.text(cart).contains(shows));
        assertTrue(Screen.text(cart), Screen.text(cart).contains(shows));
        // Only the fragment that is not hidden, the selected tab, gets its next button pressed.
        for (Fragment fragment : cart.getSupportFragmentManager().getFragments())
            if (!fragment.isHidden()) fragment.getView().findViewById(R.id.btn_next).performClick();
        SelectInvestorActivity select = SignInTest.next(cart, SelectInvestorActivity.class);
        // The investor's accounts load before the first one can be chosen.
        idleUntil(() -> Screen.text(select).contains("RAVI101"));
        ((LinearLayout) select.findViewById(R.id.llAccounts)).getChildAt(0).performClick();
        // Tracks the activity that starts the order screen, which is the mandate screen for a SIP.
        Activity before = select;
        if (tab == 1) {  // a SIP goes through its mandate
            BseMandateActivity mandates = SignInTest.next(select, BseMandateActivity.class);
            // The mandate page must be shown before purchase can be pressed.
            idleUntil(() -> mandates.findViewById(R.id.page_container).isShown());
            mandates.findViewById(R.id.btn_purchase).performClick();
            before = mandates;
        }
        SignInTest.next(before, BSEActivity.class);
        // The order screen's result alert must contain the expected summary.
        assertTrue(idleUntil(() -> Screen.alertShown() && message().contains(result)));
    }

    @Test
    public void itemsAddedHereShowInTheCartAndAreOrderedAtBse() throws Exception {
        // A lumpsum goes to the cart first.
        add(transact("Buy Lumpsum", AddToCartActivity.class), "5000");
        AddToCartActivity sell = transact("Sell", AddToRedeemSwitchCartActivity.class);
        // The sell is given by units, with the amount left empty.
        SignInTest.type(sell, R.id.etUnits, "100");
        add(sell, "");
        // Tab 0 orders the lumpsum.
        order(0, "Sample Bluechip Equity Fund - Growth\nFolio #   7781234/01\nInvestment Amount\nRs 5000", "1 orders requested.\n1 orders successful.");
        // Tab 2 orders the redemption.
        order(2, "Folio #   7781234/01\nSell\n100 Unit(s)", "completed 1 redemption");
        StringBuilder orders = new StringBuilder();
        for (JSONObject order : StandInServer.each(server.data.getJSONArray("bse_orders")))
            orders.append(order.getString("kind")).append(' ').append(order.optDouble("units", 0)).append(' ').append(order.getString("status")).append('\n');
        // The purchase waits on payment while the redemption is placed, and the orders come in the
        // order they were made.
        assertEquals("PURCHASE 0.0 PAYMENT PENDING\nREDEMPTION 100.0 PLACED\n", orders.toString());
        // Ordering both tabs empties the cart.
        assertEquals(0, cart().length());
    }
}
