/*
 * Drives the two-step risk questionnaire under Robolectric and checks what StandInServer holds for
 * investor "101" afterwards. Each answer is picked through its field's list dialog. choose opens a
 * field's MapDialogFragment, clicks the matching row and asserts the field took the value. proceed
 * taps the shared proceed button, then waits until the button label changes or the activity
 * finishes. The tests cover a full run, a run whose screen is left before the reply comes, and the
 * required-field toasts together with back navigation.
 */
package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.fenvora.finnsys.activity.EditProfileActivity;
import com.fenvora.finnsys.activity.RiskProfileActivity;
import com.fenvora.finnsys.fragment.MapDialogFragment;
import com.fenvora.finnsys.standin.SignIn;
import com.fenvora.finnsys.standin.StandInServer;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RiskProfileTest {

    /**
     * Field ids of the first step. Every answers array for this step is read by the same index, so
     * its order must match this one.
     */
    private static final int[] FIRST = {R.id.inputQualification, R.id.inputOccupation, R.id.inputEmploymentLevel, R.id.inputEarningMembers, R.id.inputDependentMembers};
    /**
     * Field ids of the second step, in the order its answers arrays follow. SECOND[5] is the one
     * the required-field test leaves empty.
     */
    private static final int[] SECOND = {R.id.inputOwnHome, R.id.inputSavings, R.id.inputAssets, R.id.inputExpectation, R.id.inputDecisions, R.id.inputDefineRisk};

    /** Taps the field and picks the option from the list it opens. */
    private static void choose(RiskProfileActivity risk, int field, String option) {
        ((TextInputLayout) risk.findViewById(field)).getEditText().performClick();
        // Runs the dialog transaction the click queued, so the fragment can be found by its tag on
        // the next line.
        risk.getFragmentManager().executePendingTransactions();
        MapDialogFragment dialog = (MapDialogFragment) risk.getFragmentManager().findFragmentByTag("MapDialog");
        // The dialog's title argument must equal the field's hint, which ties the opened list to
        // the tapped field.
        assertEquals(((TextInputLayout) risk.findViewById(field)).getHint().toString(), dialog.getArguments().getString("title"));
        ListView list = dialog.getDialog().findViewById(R.id.lvItems);
        // Clicks each row whose item equals the option. If none matches, nothing is clicked and
        // the assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (option.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        risk.getFragmentManager().executePendingTransactions();
        // The chosen label must now be the field's text, so the click closed the dialog and filled
        // the field.
        assertEquals(option, ((TextInputLayout) risk.findViewById(field)).getEditText().getText().toString());
    }

    /**
     * Taps proceed, then waits for the button label to read expected or for the activity to
     * finish. Passing an empty label makes the wait end only when the screen finishes.
     */
    private static void proceed(RiskProfileActivity risk, String expected) throws InterruptedException {
        risk.findViewById(R.id.rlProceed).performClick();
        idleUntil(() -> expected.contentEquals(((TextView) risk.findViewById(R.id.tvProceed)).getText()) || risk.isFinishing());
    }

    @Test
    public void questionnairePostsBothStepsAndShowsTheProfile() throws Exception {
        StandInServer server = StandInServer.get();
        // The screen is reached through CalculatorTest.open by its label, which also sets up the
        // signed-in session.
        RiskProfileActivity risk = CalculatorTest.open("Risk Profile", RiskProfileActivity.class);
        assertEquals("RISK PROFILE CALCULATOR", risk.getTitle().toString());
        String[] first = {"Graduate", "Student", "Junior Level (executives, trainess etc)", "1", "0"}; // 6+9+6+5+10 = 36
        for (int i = 0; i < FIRST.length; i++) choose(risk, FIRST[i], first[i]);
        proceed(risk, "CALCULATE RISK PROFILE");
        // A non-empty expected label in proceed ensures the second step is already visible here.
        assertTrue(risk.findViewById(R.id.llSecond).isShown());
        String[] answers = {"Yes", "10% to 25%", "Moderate asset level", "Appreciation / Growth",
                "Only after thoroughly checking the primary info thru other sources", "Opportunity to make more money"}; // 7+4+4+9+8+8 = 40
        for (int i = 0; i < SECOND.length; i++) choose(risk, SECOND[i], answers[i]);
        // The last step shows no label to match, so this waits for the activity to finish after
        // the second post.
        proceed(risk, "");
        assertTrue(risk.isFinishing());

        JSONObject investor = SignIn.investor(server, "101"); // the stand-in's data as the app left it
        // The stored score is the sum of both steps' points, 36 + 40 = 76, and this score must
        // come with the Aggressive profile.
        assertEquals(76, investor.getInt("risk_score"));
        assertEquals("Aggressive", investor.getString("risk_profile"));
        // Once the questionnaire finishes, the next started activity must be the profile editor,
        // and its text must carry the investor's details.
        EditProfileActivity profile = SignInTest.next(risk, EditProfileActivity.class);
        assertTrue(text(profile), text(profile).contains("Ravi Kumar\nEmail\nravi@mail.example\nDate of birth\n15-Aug-1980"));
    }

    @Test
    public void profileCalculatedAfterItsScreenHasGoneIsKept() throws Exception {
        StandInServer server = StandInServer.get();
        RiskProfileActivity risk = CalculatorTest.open("Risk Profile", RiskProfileActivity.class);
        for (int i = 0; i < FIRST.length; i++) choose(risk, FIRST[i], new String[]{"Graduate", "Student", "Junior Level (executives, trainess etc)", "1", "0"}[i]);
        proceed(risk, "CALCULATE RISK PROFILE");
        for (int i = 0; i < SECOND.length; i++) choose(risk, SECOND[i], new String[]{"No", "Less than 10%", "No assets", "Regular income flow", "Based on primary information only", "Danger - Stay away"}[i]);
        // Taps without waiting, so the reply is still pending when the screen is left.
        risk.findViewById(R.id.rlProceed).performClick();
        GoalsTest.leave(risk);
        // Lowest-point answers in both steps must still reach the server and be saved as
        // Conservative.
        assertEquals("Conservative", SignIn.investor(server, "101").getString("risk_profile"));
    }

    @Test
    public void emptyAnswersAreNamedAndBackKeepsTheFirstStep() throws Exception {
        StandInServer server = StandInServer.get();
        RiskProfileActivity risk = CalculatorTest.open("Risk Profile", RiskProfileActivity.class);
        risk.findViewById(R.id.rlProceed).performClick();
        // With nothing chosen, the toast names the first field of FIRST, the first one it checks.
        assertEquals("Qualification is required.", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) choose(risk, FIRST[i], new String[]{"Undergraduate", "Housewife / Unemployed", "None / Others (no fixed income source)", "more than 1"}[i]);
        risk.findViewById(R.id.rlProceed).performClick();
        // With four of five answered, the toast names only the fifth field, so the fields are
        // checked in turn.
        assertEquals("Dependent members in the family is required.", ShadowToast.getTextOfLatestToast());
        choose(risk, FIRST[4], "more than 4");
        proceed(risk, "CALCULATE RISK PROFILE");
        risk.findViewById(R.id.rlProceed).performClick();
        // On the second step the check starts again, at its first field.
        assertEquals("Own home is required.", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) choose(risk, SECOND[i], new String[]{"No", "Less than 10%", "No assets", "Regular income flow", "Based on primary information only"}[i]);
        risk.findViewById(R.id.rlProceed).performClick();
        assertEquals("What risk means to you is required.", ShadowToast.getTextOfLatestToast());

        // back returns to the first step with its answers, which are sent again
        risk.onBackPressed();
        // Back from the second step shows the first step again, without finishing the activity.
        assertTrue(risk.findViewById(R.id.llFirst).isShown());
        assertEquals("NEXT", ((TextView) risk.findViewById(R.id.tvProceed)).getText().toString());
        assertTrue(text(risk), text(risk).contains("Undergraduate\n"));
        // Proceeding again sends the kept first-step answers a second time.
        proceed(risk, "CALCULATE RISK PROFILE");
        assertTrue(risk.findViewById(R.id.llSecond).isShown());
        choose(risk, SECOND[5], "Danger - Stay away");
        proceed(risk, "");
        // 3+4+4+9+2 = 22 and 4+2+2+3+2+2 = 15
        assertEquals("Conservative", SignIn.investor(server, "101").getString("risk_profile"));
    }
}
