/*
 * Exercises the savings-goal screens under Robolectric: the goal list with its category, form and
 * result fragments, the goal pages screen, and linking holdings from the investments screen.
 * Helpers open screens from the home's buttons by capturing the started intent, find the top
 * fragment's view, locate a goal card by its name, and press buttons of the last non-progress
 * dialog, waiting through idleUntil before reading views. Goal records live in the server's data
 * and are queried by investor id through goalsOf; amounts in them are kept in lakh, so a cost of
 * 500000 is stored as 5.0. home() must run first because it sets the server reference the other
 * helpers use.
 */
package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.activity.GoalCategoriesActivity;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.activity.MyGoalsActivity;
import com.fenvora.finnsys.activity.MyInvestmentsActivity;
import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.CreateGoalFragment;
import com.fenvora.finnsys.fragment.MutualFundFragment;
import com.fenvora.finnsys.standin.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen qualifier matters because a RecyclerView has child views only for the rows it
 * has laid out, and card() and the count checks read getChildCount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class GoalsTest {

    /** Taps the home's entry and opens what it starts. */
    private static <T extends Activity> ActivityController<T> open(ProfileActivity home, String entry, Class<T> type) {
        // Clicks the home button whose text equals entry, takes the intent it started, checks the
        // intent names the expected class, and builds that activity from it through setup.
        ViewGroup parts = home.findViewById(R.id.llParts);
        for (int i = 0; i < parts.getChildCount(); i++)
            if (parts.getChildAt(i) instanceof Button && entry.contentEquals(((Button) parts.getChildAt(i)).getText()))
                parts.getChildAt(i).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The goal list, loaded. */
    private static GoalsActivity targets(ProfileActivity home) throws Exception {
        GoalsActivity goals = open(home, "Targets", GoalsActivity.class).get();
        // The list counts as loaded when the goal count is saved in the session or the empty-state
        // card shows.
        idleUntil(() -> SessionUtil.hasKey(goals, "goalCount") || goals.findViewById(R.id.cvNoGoals).isShown());
        return goals;
    }

    private static View top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment is the one on top; its view is null until it is created, so callers
        // wait before reading from it.
        return fragments.get(fragments.size() - 1).getView();
    }

    private static void tap(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        // Idling after the click lets the work it queued run before the caller looks at the views.
        idleUntil(() -> true);
    }

    /** The card of the goal in the list. */
    private static View card(FragmentActivity activity, String goalName) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvGoals);
        // A one-element array lets the lambda record the match. When several rows match, the last
        // one wins, and only rows currently attached to the list can be found.
        View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (goalName.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvGoalName)).getText())) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The dialog shown last, other than the progress dialog. */
    private static Dialog dialog() throws InterruptedException {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            // Progress dialogs are skipped, so the latest showing dialog of any other kind is
            // returned; the wait ends only once such a dialog exists.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) found[0] = dialog;
            return found[0] != null;
        });
        return found[0];
    }

    private static String message(Dialog dialog) {
        // Expects a dialog with the framework message view; a dialog without one would throw here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void press(Dialog dialog, int which) throws InterruptedException {
        // Framework and AppCompat alert dialogs expose their buttons the same way under different
        // types; any other dialog class fails the cast.
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idleUntil(() -> true);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Saves the new goal's form on top; the "created" message leads to the goal's result screen. */
    private static View saveNew(GoalsActivity goals) throws Exception {
        // Proceeding on the form saves it, and the confirmation must read the created message
        // before OK is pressed.
        tap(top(goals), R.id.rlProceed);
        Dialog saved = dialog();
        assertEquals("Target created successfully", message(saved));
        press(saved, DialogInterface.BUTTON_POSITIVE);
        // After OK the result fragment replaces the form; its scroll view being shown marks it
        // ready, and the title becomes "Goal Result".
        idleUntil(() -> top(goals).findViewById(R.id.goal_result_scroll) != null && top(goals).findViewById(R.id.goal_result_scroll).isShown());
        assertEquals("Goal Result", goals.getTitle().toString());
        return top(goals);
    }

    /** A button of the result screen: the goal list opens afresh, showing the goal. */
    private static GoalsActivity listFrom(GoalsActivity goals, View result, int button, String goalName) throws Exception {
        // The button closes this activity and starts a fresh goal list, in which the goal's card
        // must then appear.
        tap(result, button);
        assertTrue(goals.isFinishing());
        GoalsActivity list = SignInTest.next(goals, GoalsActivity.class);
        card(list, goalName);
        return list;
    }

    /** From the category screen: fills a goal of the tile and saves it, one goal more; VIEW TARGETS lists it. */
    private static GoalsActivity create(GoalsActivity goals, int tile, String value, String goalName) throws Exception {
        // The tile opens the form for its goal type; only the education form shows the child
        // fields, which are filled so it can be saved.
        tap(top(goals), tile);
        idleUntil(() -> top(goals).findViewById(R.id.value_today) != null && top(goals).findViewById(R.id.scroll_view).isShown());
        View form = top(goals);
        if (form.findViewById(R.id.child_container).isShown()) {
            type(form, R.id.child_name, "Meera");
            type(form, R.id.child_age, "6");
        }
        type(form, R.id.value_today, value);
        // The second user's goal count is taken before saving, so the check holds whatever the
        // starting count. Afterwards both the records and the list must have exactly one more.
        int count = goalsOf("102").length();
        View result = saveNew(goals);
        assertEquals(goalName, ((TextView) result.findViewById(R.id.goal_name)).getText().toString());
        assertEquals(count + 1, goalsOf("102").length());
        GoalsActivity list = listFrom(goals, result, R.id.rlProceed, goalName);
        assertEquals(count + 1, ((RecyclerView) list.findViewById(R.id.rvGoals)).getChildCount());
        return list;
    }

    private static JSONArray goalsOf(String investorId) throws Exception {
        return server().find("goals", "investor_id", investorId);
    }

    /**
     * Set by home() after sign-in; server() returns null until then.
     */
    private static StandInServer stand;

    private static StandInServer server() {
        return stand;
    }

    private static ProfileActivity home(String user, String password) throws Exception {
        ProfileActivity home = SignInTest.home(user, password);
        // Taken after SignInTest.home, so the reference is the instance get() returns once sign-in
        // has run.
        stand = StandInServer.get();
        return home;
    }

    @Test
    public void listShowsEachGoalWithItsTargetAndCount() throws Exception {
        // The first user has one goal; its card shows the creation and target dates, the target in
        // lakh, three amounts, and the return and risk assumed.
        GoalsActivity goals = targets(home("ravi", "ravi@123"));
        View card = card(goals, "Child Education");
        String shown = text(goals);
        assertTrue(shown, shown.contains("Created on Tue, 01 Apr 2025"));
        assertTrue(shown, shown.contains("Sun, 01 Apr 2035"));
        assertTrue(shown, shown.contains("₹ 7.4 Lakh"));
        assertTrue(shown, shown.contains("₹3,216.9") && shown.contains("₹42,168.3") && shown.contains("₹2,38,260.2"));
        assertTrue(shown, shown.contains("12%") && shown.contains("MODERATE"));
        // The post-retirement return row stays hidden for a goal that is not a retirement goal.
        assertFalse(card.findViewById(R.id.llRetirementROI).isShown());
        assertEquals("Targets", goals.getTitle().toString());
        assertEquals("1 Targets Created", goals.getSupportActionBar().getSubtitle().toString());
        // the card folds and opens
        tap(card, R.id.cvGoal);
        // The card starts open, so the first tap folds it and the second opens it again.
        assertFalse(card.findViewById(R.id.rlExpandedView).isShown());
        tap(card, R.id.cvGoal);
        assertTrue(card.findViewById(R.id.rlExpandedView).isShown());
    }

    @Test
    public void noGoalsShowsTheEmptyStateWhoseButtonOpensTheCategories() throws Exception {
        GoalsActivity goals = targets(home("anita", "anita@123"));
        assertTrue(text(goals), text(goals).contains("No targets created yet"));
        // With no goals the header is hidden, and the empty card's button pushes the category
        // fragment as the second fragment.
        assertFalse(goals.findViewById(R.id.rlHeader).isShown());
        tap(goals.findViewById(R.id.cvNoGoals), R.id.rlProceed);
        assertTrue(goals.getSupportFragmentManager().getFragments().get(1) instanceof CreateGoalFragment);
        assertEquals("Create Target", goals.getTitle().toString());
        // back shows the list again, titled
        goals.onBackPressed();
        // Back pops the category fragment, leaving only the list, and restores the list's title.
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 1);
        assertEquals("Targets", goals.getTitle().toString());
    }

    @Test
    public void twoGoalsOfDifferentTypesAreCreatedAndListedWithTheirCount() throws Exception {
        GoalsActivity goals = targets(home("anita", "anita@123"));
        tap(goals.findViewById(R.id.cvNoGoals), R.id.rlProceed);
        // The first goal is an education goal costing 500000, later checked as goal_cost 5.0.
        GoalsActivity first = create(goals, R.id.rlEducationPlan, "500000", "Education Plan");
        assertEquals("1 Targets Created", first.getSupportActionBar().getSubtitle().toString());
        // showAddIcon is read straight from the activity to check that the add entry is offered
        // once a goal exists.
        assertTrue("the add item shows once a goal exists", first.showAddIcon);

        shadowOf(first).clickMenuItem(R.id.action_add_goal);
        idleUntil(() -> first.getSupportFragmentManager().getFragments().size() == 2);
        // For the retirement tile the value entered is the monthly spending, 50000, which is
        // stored as given, not in lakh.
        GoalsActivity second = create(first, R.id.rlRetirement, "50000", "Retirement Plan");
        assertTrue(text(second), text(second).contains("Education Plan") && text(second).contains("Retirement Plan"));
        assertEquals("2 Targets Created", second.getSupportActionBar().getSubtitle().toString());

        JSONArray kept = goalsOf("102");
        assertEquals(2, kept.length());
        JSONObject education = kept.getJSONObject(0), retirement = kept.getJSONObject(1);
        assertEquals(1, education.getInt("goal_type"));
        assertEquals("Meera", education.getString("child_name"));
        // The cost is kept in lakh: 500000 / 100000 = 5.0.
        assertEquals(5.0, education.getDouble("goal_cost"), 0);
        assertEquals(6, education.getInt("inflation_rate"));  // the advisor's default inflation, from riskrating
        assertEquals(3, retirement.getInt("goal_type"));
        assertEquals(50000.0, retirement.getDouble("monthly_spending"), 0);
        // The post-retirement return defaults to 4.
        assertEquals(4, retirement.getInt("roi_post_retirement"));
        // Anita is 42: the retirement age defaults half-way to 80
        assertEquals(61, retirement.getInt("ret_age"));
    }

    @Test
    public void newGoalResultRecomputesWithNewAssumptionsForTheSameGoal() throws Exception {
        GoalsActivity goals = targets(home("anita", "anita@123"));
        tap(goals.findViewById(R.id.cvNoGoals), R.id.rlProceed);
        tap(top(goals), R.id.rlRetirement);
        idleUntil(() -> top(goals).findViewById(R.id.value_today) != null && top(goals).findViewById(R.id.scroll_view).isShown());
        // For a retirement goal, value_today is the monthly requirement.
        type(top(goals), R.id.value_today, "50000");
        View result = saveNew(goals);
        JSONObject goal = goalsOf("102").getJSONObject(0);
        assertEquals("Retirement Plan", shown(result, R.id.goal_name));
        // The creation date and both savings amounts are compared with the saved record; its
        // invest values are in lakh, so they are multiplied by 100000 before formatting.
        assertEquals("Created on " + goal.getString("start_date"), shown(result, R.id.goal_creation_date));
        String monthly = shown(result, R.id.required_monthly_savings);
        assertEquals(Utility.currencyFormat(100000 * goal.getDouble("monthly_invest")), monthly);
        assertEquals(Utility.currencyFormat(100000 * goal.getDouble("lumpsum_invest")), shown(result, R.id.required_lumpsum_savings));
        // Defaults on the result screen are a 12% return, moderate risk, 4% after retirement and a
        // life of 80 years.
        assertEquals("12% MODERATE 4% 80 years", shown(result, R.id.assumed_roi) + " " + shown(result, R.id.risk_approach) + " "
                + shown(result, R.id.retirement_roi) + " " + shown(result, R.id.years_value));

        // a longer life, then a higher return: the same goal is recomputed after each
        SeekBar life = result.findViewById(R.id.years_seekbar);
        // The life seekbar's progress counts years beyond the retirement age plus one, so progress
        // 85 − (61 + 1) = 23 means a life of 85. Stopping the touch is what sends the recompute.
        life.setProgress(85 - (goal.getInt("ret_age") + 1));
        shadowOf(life).getOnSeekBarChangeListener().onStopTrackingTouch(life);
        // The wait ends once the monthly amount differs from the earlier one; the new amount must
        // then match the record's monthly_invest, with life_exp 85.
        assertTrue(idleUntil(() -> !monthly.equals(shown(result, R.id.required_monthly_savings))));
        String longer = shown(result, R.id.required_monthly_savings);
        assertEquals(Utility.currencyFormat(100000 * goalsOf("102").getJSONObject(0).getDouble("monthly_invest")) + " 85", longer + " " + goalsOf("102").getJSONObject(0).getInt("life_exp"));
        tap(result, R.id.assumed_roi_container);
        // The return dialog's seekbar starts at 8%, so progress 16 − 8 = 8 stands for 16%;
        // pressing OK recomputes the same goal.
        Dialog roi = dialog();
        ((SeekBar) roi.findViewById(R.id.roi_seekbar)).setProgress(16 - 8);
        press(roi, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> !longer.equals(shown(result, R.id.required_monthly_savings)));
        JSONArray kept = goalsOf("102");
        // There is still one record with the original gid, now holding return 16 and life 85, so a
        // recompute updates the goal in place and does not add a new one.
        assertEquals(1, kept.length());
        JSONObject recomputed = kept.getJSONObject(0);
        assertEquals(goal.getString("gid") + " 16 85", recomputed.getString("gid") + " " + recomputed.getInt("roi") + " " + recomputed.getInt("life_exp"));
        assertEquals(Utility.currencyFormat(100000 * recomputed.getDouble("monthly_invest")), shown(result, R.id.required_monthly_savings));
        // At a 16% return the risk approach shown becomes HIGH.
        assertEquals("16% HIGH", shown(result, R.id.assumed_roi) + " " + shown(result, R.id.risk_approach));

        // after retirement
        tap(result, R.id.retirement_roi_container);
        // In the post-retirement dialog the progress is the rate itself, so progress 6 gives 6%,
        // and the monthly amount follows the record again.
        Dialog after = dialog();
        ((SeekBar) after.findViewById(R.id.roi_seekbar)).setProgress(6);
        press(after, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> result.findViewById(R.id.goal_result_scroll).isShown());
        assertEquals("6% 6", shown(result, R.id.retirement_roi) + " " + goalsOf("102").getJSONObject(0).getInt("roi_post_retirement"));
        assertEquals(Utility.currencyFormat(100000 * goalsOf("102").getJSONObject(0).getDouble("monthly_invest")), shown(result, R.id.required_monthly_savings));

        // tvMyGoals also leads to a fresh list showing the goal, with the count still at one.
        GoalsActivity list = listFrom(goals, result, R.id.tvMyGoals, "Retirement Plan");
        assertEquals("1 Targets Created", list.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void holdingLinkedFromViewInvestmentsShowsUnderTheGoalAndUnlinks() throws Exception {
        ProfileActivity home = home("ravi", "ravi@123");
        ActivityController<GoalsActivity> controller = open(home, "Targets", GoalsActivity.class);
        GoalsActivity goals = controller.get();
        View card = card(goals, "Child Education");
        tap(card, R.id.rlProceed);
        // The card's button starts the investments screen with goal id 501 in the intent, and does
        // not push a fragment.
        Intent investments = shadowOf(goals).getNextStartedActivity();
        assertEquals("com.fenvora.finnsys.activity.MyInvestmentsActivity", investments.getComponent().getClassName());
        assertEquals("501", investments.getStringExtra("goal_id"));

        // there "MAP TO GOAL" on the fund's row maps it and the screen closes
        MyInvestmentsActivity mapping = Robolectric.buildActivity(MyInvestmentsActivity.class, investments).setup().get();
        View[] row = new View[1];
        // Waits for the mutual fund tab's list, until child 1 is a row whose action reads MAP TO
        // GOAL.
        idleUntil(() -> {
            for (Fragment tab : mapping.getSupportFragmentManager().getFragments())
                if (tab instanceof MutualFundFragment && tab.getView() != null)
                    row[0] = ((RecyclerView) tab.getView().findViewById(R.id.investments_recycler)).getChildAt(1);
            return row[0] != null && "MAP TO GOAL".contentEquals(((TextView) row[0].findViewById(R.id.tvTransact)).getText());
        });
        row[0].findViewById(R.id.rlTransact).performClick();
        // Mapping the fund finishes the investments screen.
        assertTrue(idleUntil(mapping::isFinishing));
        // Pausing and resuming the goal list makes it show the linked fund and its folio.
        controller.pause().resume();
        idleUntil(() -> text(goals).contains("Sample Bluechip Equity Fund - Growth"));
        assertTrue(text(goals), text(goals).contains("7781234/01"));

        // Deleting the first linked row unlinks it, leaving no mapping in the server's data.
        View linked = ((RecyclerView) card(goals, "Child Education").findViewById(R.id.rvLinkedSchemes)).getChildAt(0);
        tap(linked, R.id.imgDelete);
        idleUntil(() -> !text(goals).contains("Sample Bluechip Equity Fund - Growth"));
        assertFalse(text(goals), text(goals).contains("7781234/01"));
        assertEquals(0, server().data.getJSONArray("goal_mappings").length());
    }

    @Test
    public void modifiedGoalIsSavedInPlaceAndListed() throws Exception {
        GoalsActivity goals = targets(home("ravi", "ravi@123"));
        // The modify button opens the form prefilled from goal 501: its title, the child name, 10
        // years on the seekbar, and a future value of 500000 × 1.04^10 ≈ 740122, shown as 7.4
        // Lakh.
        tap(card(goals, "Child Education"), R.id.imgModify);
        idleUntil(() -> top(goals).findViewById(R.id.scroll_view).isShown()
                && "500000".contentEquals(((EditText) top(goals).findViewById(R.id.value_today)).getText()));
        View form = top(goals);
        assertEquals("Education Funds", goals.getTitle().toString());
        assertEquals("Aarav", ((EditText) form.findViewById(R.id.child_name)).getText().toString());
        assertEquals(10, ((SeekBar) form.findViewById(R.id.years_seekbar)).getProgress());
        assertEquals("Rs 7.4 Lakh", ((TextView) form.findViewById(R.id.future_value)).getText().toString());

        // Raising the cost to 600000 gives 600000 × 1.04^10 ≈ 888147, listed as 8.88 Lakh.
        type(form, R.id.value_today, "600000");
        tap(form, R.id.rlProceed);
        Dialog saved = dialog();
        assertEquals("Target updated successfully", message(saved));
        press(saved, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> text(goals).contains("₹ 8.88 Lakh"));
        JSONArray kept = goalsOf("101");
        // The goal is saved in place: one record with the same gid, goal_cost 6.0 in lakh, and the
        // original start date.
        assertEquals(1, kept.length());
        assertEquals("501", kept.getJSONObject(0).getString("gid"));
        assertEquals(6.0, kept.getJSONObject(0).getDouble("goal_cost"), 0);
        assertEquals("01-Apr-2025", kept.getJSONObject(0).getString("start_date"));
    }

    @Test
    public void deletedGoalLeavesTheListAndTheCountAfterItsConfirm() throws Exception {
        ProfileActivity home = home("ravi", "ravi@123");
        // a second goal, and a holding linked to the first
        JSONObject second = new JSONObject(goalsOf("101").getJSONObject(0).toString()).put("gid", "502").put("goal_name", "Holiday");
        server().data.getJSONArray("goals").put(second);
        server().data.getJSONArray("goal_mappings").put(new JSONObject().put("gid", "501").put("folio", "7781234/01").put("scheme_id", "20101"));
        GoalsActivity goals = targets(home);
        card(goals, "Holiday");
        // Both cards and the linked fund must appear before any delete.
        idleUntil(() -> text(goals).contains("Sample Bluechip Equity Fund - Growth"));
        assertEquals("2 Targets Created", goals.getSupportActionBar().getSubtitle().toString());

        tap(card(goals, "Child Education"), R.id.imgDelete);
        Dialog confirm = dialog();
        assertEquals("Are you sure you want to delete this target?", message(confirm));
        // Cancelling the confirmation deletes nothing, so both records remain.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, goalsOf("101").length());

        tap(card(goals, "Child Education"), R.id.imgDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> !text(goals).contains("Child Education"));
        assertEquals(1, goalsOf("101").length());
        assertEquals("1 Targets Created", goals.getSupportActionBar().getSubtitle().toString());
        // the card that takes the deleted one's place shows none of its linked holdings, and stays folded
        assertFalse(text(goals), text(goals).contains("Sample Bluechip Equity Fund - Growth"));
        assertFalse(card(goals, "Holiday").findViewById(R.id.rlExpandedView).isShown());

        // Deleting the last goal brings back the empty card and clears the subtitle.
        tap(card(goals, "Holiday"), R.id.imgDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> goals.findViewById(R.id.cvNoGoals).isShown());
        assertEquals("", goals.getSupportActionBar().getSubtitle().toString());
    }

    /** The screen on top goes, as on rotation, before the reply to its request comes; the reply changes nothing there. */
    static void leave(FragmentActivity activity) throws InterruptedException {
        // The latest dialog, the one showing while the request is pending, is captured first. The
        // top fragment is then removed at once with commitNow, and the assertion requires that
        // dialog to close.
        Dialog waiting = ShadowDialog.getLatestDialog();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        activity.getSupportFragmentManager().beginTransaction().remove(fragments.get(fragments.size() - 1)).commitNow();
        assertTrue(idleUntil(() -> !waiting.isShowing()));
    }

    @Test
    public void repliesAfterTheirScreenHasGoneAreDropped() throws Exception {
        ProfileActivity home = home("ravi", "ravi@123");
        GoalsActivity goals = targets(home);
        // the goal's form, before its data comes
        card(goals, "Child Education").findViewById(R.id.imgModify).performClick();
        // executePendingTransactions makes the form fragment exist right away, so leave() removes
        // it before its data reply is handled.
        goals.getSupportFragmentManager().executePendingTransactions();
        leave(goals);
        // a new goal's result, before its recompute comes
        shadowOf(goals).clickMenuItem(R.id.action_add_goal);
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 2);
        tap(top(goals), R.id.rlRetirement);
        idleUntil(() -> top(goals).findViewById(R.id.value_today) != null && top(goals).findViewById(R.id.scroll_view).isShown());
        type(top(goals), R.id.value_today, "50000");
        // Stopping the life seekbar's touch sends a recompute, and the result fragment is removed
        // before its reply.
        SeekBar life = saveNew(goals).findViewById(R.id.years_seekbar);
        shadowOf(life).getOnSeekBarChangeListener().onStopTrackingTouch(life);
        leave(goals);
        // the list, before its delete fails
        GoalsActivity list = targets(home);
        // The next delete reply is an HTTP 500 held back one second, so it arrives after the list
        // fragment is gone.
        server().changeNext("deletegoal", answer -> new MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS));
        tap(card(list, "Child Education"), R.id.imgDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        leave(list);
        assertEquals(2, goalsOf("101").length());
    }

    @Test
    public void goalPagesShowEachGoalAndOpenTheCategories() throws Exception {
        ProfileActivity home = home("ravi", "ravi@123");
        MyGoalsActivity pages = open(home, "My Targets", MyGoalsActivity.class).get();
        idleUntil(() -> text(pages).contains("Child Education"));
        String shown = text(pages);
        // This screen shows dates as dd-MMM-yyyy and amounts with "Rs" in place of the list's
        // currency symbol.
        assertTrue(shown, shown.contains("Created on 01-Apr-2025") && shown.contains("01-Apr-2035"));
        assertTrue(shown, shown.contains("Rs 7.4 Lakh") && shown.contains("3,216.9") && shown.contains("2,38,260.2"));
        TextView risk = pages.findViewById(R.id.risk_approach);
        assertEquals("MODERATE", risk.getText().toString());
        // The risk label is checked by both its text and its colour.
        assertEquals(0xFFF18233, risk.getCurrentTextColor());

        // Creating a goal from here finishes the pages screen and starts the categories screen,
        // which is built from the captured intent.
        pages.findViewById(R.id.create_new_goal).performClick();
        assertTrue(pages.isFinishing());
        Intent intent = shadowOf(pages).getNextStartedActivity();
        GoalCategoriesActivity categories = Robolectric.buildActivity(GoalCategoriesActivity.class, intent).setup().get();
        idleUntil(() -> categories.getSupportFragmentManager().getFragments().size() == 1);
        assertEquals("Create Target", categories.getTitle().toString());
        // a goal saved from there shows its result, whose button lists it
        tap(top(categories), R.id.rlMiscellaneous);
        // The miscellaneous form has a goal name field, which must be shown before it is filled.
        idleUntil(() -> top(categories).findViewById(R.id.goal_name_container) != null && top(categories).findViewById(R.id.goal_name_container).isShown());
        type(top(categories), R.id.goal_name, "New Car");
        type(top(categories), R.id.value_today, "800000");
        // The goal saved from the categories screen shows its result, and the result's proceed
        // button opens a list holding the new goal.
        listFrom(categories, saveNew(categories), R.id.rlProceed, "New Car");
    }

    @Test
    public void previewIsTheInflatedCostToTheNearestThousand() throws Exception {
        ProfileActivity home = home("ravi", "ravi@123");
        // an investor of 30 retiring at the default 60
        Calendar dob = Calendar.getInstance();
        // Going back 30 years and one day more puts the birthday safely in the past, so the age is
        // exactly 30, with 30 years to the default retirement age of 60.
        dob.add(Calendar.YEAR, -30);
        dob.add(Calendar.DAY_OF_MONTH, -1);
        // The date is stored in the session as dd-MMM-yyyy in English, the format the form reads
        // the age from.
        SessionUtil.saveValueForKey(home, "investorDob", new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(dob.getTime()));
        GoalsActivity goals = targets(home);
        shadowOf(goals).clickMenuItem(R.id.action_add_goal);
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 2);

        // The form is ready once the inflation label shows the default 6 %.
        tap(top(goals), R.id.rlEducationPlan);
        idleUntil(() -> top(goals).findViewById(R.id.inflation_value) != null
                && "6 %".contentEquals(((TextView) top(goals).findViewById(R.id.inflation_value)).getText()));
        View form = top(goals);
        TextView future = form.findViewById(R.id.future_value);
        type(form, R.id.value_today, "500000");
        assertEquals("Rs 5 Lakh", ((TextView) form.findViewById(R.id.formatted_value_today)).getText().toString());
        assertEquals("Rs 8.95 Lakh", future.getText().toString());  // 500000 × 1.06^10 = 895423.85
        ((SeekBar) form.findViewById(R.id.inflation_seekbar)).setProgress(4);
        // The inflation seekbar's progress is the rate itself, so progress 4 recomputes the value
        // at once as 500000 × 1.04^10.
        assertEquals("Rs 7.4 Lakh", future.getText().toString());  // 740122.14
        ((SeekBar) form.findViewById(R.id.years_seekbar)).setProgress(0);
        // Zero years leaves the cost unchanged at 5 Lakh.
        assertEquals("Rs 5 Lakh", future.getText().toString());
        type(form, R.id.value_today, "");
        // An empty cost shows a dash in place of an amount.
        assertEquals("-", ((TextView) form.findViewById(R.id.formatted_value_today)).getText().toString());
        goals.onBackPressed();
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 2);

        tap(top(goals), R.id.rlRetirement);
        idleUntil(() -> top(goals).findViewById(R.id.inflation_value) != null
                && "6 %".contentEquals(((TextView) top(goals).findViewById(R.id.inflation_value)).getText()));
        form = top(goals);
        // Retirement is 60 − 30 = 30 years away, so 50000 × 1.06^30 ≈ 287175 is shown, to the
        // nearest thousand, as 2.87 Lakh.
        assertEquals("60 years", ((TextView) form.findViewById(R.id.years_value)).getText().toString());
        type(form, R.id.value_today, "50000");
        assertEquals("Rs 2.87 Lakh", ((TextView) form.findViewById(R.id.future_value)).getText().toString());  // 50000 × 1.06^30
        goals.onBackPressed();
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 2);

        // crorepati: the number of crores, no inflation
        tap(top(goals), R.id.rlCrorepati);
        idleUntil(() -> top(goals).findViewById(R.id.crores_container) != null && top(goals).findViewById(R.id.crores_container).isShown());
        form = top(goals);
        assertFalse(form.findViewById(R.id.value_today_container).isShown());
        ((SeekBar) form.findViewById(R.id.crores_seekbar)).setProgress(4);
        // Crore progress counts from one, so progress 4 gives 5 Crore; it is saved as
        // net_future_value 500, since 5 crore is 500 lakh, with zero inflation.
        assertEquals("5 Crore", ((TextView) form.findViewById(R.id.crores_value)).getText().toString());
        saveNew(goals);
        // The new goal is the first user's second record, at index 1.
        JSONObject crorepati = goalsOf("101").getJSONObject(1);
        assertEquals("Crorepati Plan", crorepati.getString("goal_name"));
        assertEquals("500", crorepati.getString("net_future_value"));
        assertEquals(0, crorepati.getInt("inflation_rate"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeSaving() throws Exception {
        GoalsActivity goals = targets(home("anita", "anita@123"));
        tap(goals.findViewById(R.id.cvNoGoals), R.id.rlProceed);
        tap(top(goals), R.id.rlEducationPlan);
        idleUntil(() -> top(goals).findViewById(R.id.child_name) != null);
        View form = top(goals);
        // Proceeding checks the fields in order (child name, child age, then cost), with one toast
        // for each; the missing cost also changes the field's hint colour.
        tap(form, R.id.rlProceed);
        assertEquals("Kid's Name is required.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.child_name, "Meera");
        tap(form, R.id.rlProceed);
        assertEquals("Kid's Age is required.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.child_age, "6");
        tap(form, R.id.rlProceed);
        assertEquals("Current cost of goal is required.", ShadowToast.getTextOfLatestToast());
        assertEquals(0xffff0000, ((EditText) form.findViewById(R.id.value_today)).getCurrentHintTextColor());
        goals.onBackPressed();
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 2);

        // The miscellaneous form needs a goal name even when a cost is given.
        tap(top(goals), R.id.rlMiscellaneous);
        idleUntil(() -> top(goals).findViewById(R.id.goal_name_container) != null);
        form = top(goals);
        type(form, R.id.value_today, "100000");
        tap(form, R.id.rlProceed);
        assertEquals("Goal Name is required.", ShadowToast.getTextOfLatestToast());
        goals.onBackPressed();
        idleUntil(() -> goals.getSupportFragmentManager().getFragments().size() == 2);

        tap(top(goals), R.id.rlRetirement);
        idleUntil(() -> top(goals).findViewById(R.id.value_today) != null);
        // The retirement form needs the monthly requirement, and none of these refusals saved a
        // goal for the second user.
        tap(top(goals), R.id.rlProceed);
        assertEquals("Monthly requirement value is required.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, goalsOf("102").length());
    }
}
