/*
 * Drives the multi-step account-opening screen under Robolectric against the server object from
 * StandInServer.get(), whose JSON data the tests both seed and read back. Helpers find views in
 * the step fragment on top of the back stack, fill text fields, and choose items in list dialogs
 * and date pickers. They attach signatures through faked activity results and treat a step as
 * advanced when the fragment count grows. Each test signs in through SignInTest, opens the screen,
 * walks the steps, and checks validation messages, the progress bar's state number and the
 * accounts the server has saved. Every check reads the latest dialog or toast, so it must come
 * right after the action that raised its message.
 */
package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.fragment.CreateClientContactDetailsFragment;
import com.fenvora.finnsys.standin.StandInServer;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateClientTest {

    /**
     * Set before each test; leaveBeforeItsList and accounts() read it, so both depend on standIn
     * having run first.
     */
    private StandInServer server;

    @Before
    public void standIn() throws Exception {
        // Fetched anew before each test, so changeNext and data refer to the instance returned in
        // that run.
        server = StandInServer.get();
    }

    /** Taps the home's entry and waits for the first step, prefilled and with its masters. */
    private static CreateClientActivity open(ProfileActivity home) throws Exception {
        // Scans llParts for a Button whose text equals the entry label and clicks it;
        // contentEquals compares the CharSequence without converting it to a String.
        LinearLayout parts = home.findViewById(R.id.llParts);
        for (int i = 0; i < parts.getChildCount(); i++)
            if (parts.getChildAt(i) instanceof Button && "Open an account".contentEquals(((Button) parts.getChildAt(i)).getText()))
                parts.getChildAt(i).performClick();
        // The activity SignInTest.next returns for the home screen and the expected class becomes
        // the form every later helper works on.
        CreateClientActivity create = SignInTest.next(home, CreateClientActivity.class);
        // The form counts as ready only when the proceed button is shown and the tax status field
        // has text, which is how the arrival of the prefilled data is detected.
        idleUntil(() -> view(create, R.id.rlProceed).isShown() && ((TextView) view(create, R.id.tax_status)).length() > 0);
        return create;
    }

    /** A view of the step on top. */
    private static View view(CreateClientActivity create, int id) {
        // The last entry of getFragments is taken as the step on top; with no fragment added, or a
        // fragment whose view is not yet created, this call throws.
        List<Fragment> steps = create.getSupportFragmentManager().getFragments();
        return steps.get(steps.size() - 1).getView().findViewById(id);
    }

    private static String text(CreateClientActivity create, int id) {
        return ((TextView) view(create, id)).getText().toString();
    }

    private static void type(CreateClientActivity create, int id, String text) {
        ((EditText) view(create, id)).setText(text);
    }

    private static void pick(CreateClientActivity create, int id, String item) {
        // The click opens a list dialog; each adapter entry is compared through String.valueOf
        // with the wanted label, the first match is clicked, and fail() ends the test when no
        // entry matches.
        view(create, id).performClick();
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                shadowOf(list).clickOnItem(i);
                return;
            }
        fail(item + " is not offered");
    }

    /**
     * The month is zero-based as in DatePickerDialog, so date(create, R.id.dob, 1980, 7, 15) sets
     * 15 August 1980; pressing the positive button and idling the main looper lets the listener
     * fill the field before the caller reads it.
     */
    private static void date(CreateClientActivity create, int id, int year, int month, int day) {
        view(create, id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Proceeds and waits for the next step's form. */
    private static void proceed(CreateClientActivity create) throws Exception {
        // The fragment count before the click is the baseline: the step has advanced only when the
        // count exceeds it and the new step's proceed button is shown. On failure the assertion
        // text carries the last dialog's message and the last toast, which is where refusals
        // appear.
        int steps = create.getSupportFragmentManager().getFragments().size();
        view(create, R.id.rlProceed).performClick();
        assertTrue("stayed: " + message() + " " + ShadowToast.getTextOfLatestToast(),
                idleUntil(() -> create.getSupportFragmentManager().getFragments().size() > steps && view(create, R.id.rlProceed).isShown()));
    }

    /** The message of the dialog shown last ("" when none shows). */
    private static String message() {
        // Only a dialog that is still showing counts, so a dismissed dialog yields the empty
        // string, as does one without a message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static int step(CreateClientActivity create) {
        // The progress bar's state number is the 1-based step index the tests assert: 1 on the
        // first form, 4 on the signature step.
        return ((StateProgressBar) create.findViewById(R.id.state_progress)).getCurrentStateNumber();
    }

    /** Adds applicant n's signature from the gallery or the camera. */
    private static void sign(CreateClientActivity create, int button, boolean camera) {
        // The chooser lists the camera first and the gallery second, so the item index follows the
        // flag.
        view(create, button).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(camera ? 0 : 1);
        // The request the screen started is captured so the result can be returned against it.
        Intent asked = shadowOf(create).getNextStartedActivityForResult().intent;
        // A blank 60×20 bitmap serves as the signature on both paths.
        Bitmap signature = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        Intent result = new Intent();
        // The camera path returns the bitmap in the "data" extra. The gallery path encodes it as
        // PNG at quality 100, registers the bytes under a content Uri made unique by the button
        // id, and returns that Uri, so the screen has to read the image through its content
        // resolver.
        if (camera) {
            result.putExtra("data", signature);
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            signature.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri image = Uri.parse("content://media/signature" + button + ".png");
            shadowOf(create.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
            result.setData(image);
        }
        // Delivering RESULT_OK against the captured request hands the image to the screen's result
        // handling.
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK, result);
    }

    private static void create(CreateClientActivity create) throws Exception {
        // Final submission waits for a dialog whose message is neither empty nor "Please wait...",
        // so message() then returns the server's answer, whether success or refusal.
        view(create, R.id.rlProceed).performClick();
        idleUntil(() -> !message().isEmpty() && !"Please wait...".equals(message()));
    }

    /** Proceeds and goes back before the next step's list, kept a second at the stand-in, comes. */
    private void leaveBeforeItsList(CreateClientActivity create, String list) throws Exception {
        // Only the next request to the named list path is changed: its reply headers are held back
        // one second.
        server.changeNext("www.sample-advisor.example/mftools/websvc/" + list, answer -> answer.call().setHeadersDelay(1, TimeUnit.SECONDS));
        int steps = create.getSupportFragmentManager().getFragments().size();
        // The click must add the next step before back is pressed, so that step is gone while its
        // list request is still pending.
        view(create, R.id.rlProceed).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), idleUntil(() -> create.getSupportFragmentManager().getFragments().size() > steps));
        create.onBackPressed();
        // Idles for two seconds of wall time, past the one-second delay, so the late reply arrives
        // after its step has been popped.
        long end = System.nanoTime() + 2_000_000_000L;
        idleUntil(() -> System.nanoTime() > end);
    }

    private JSONArray accounts() throws Exception {
        // The saved accounts in the server's data; the first test relies on three entries existing
        // before any account is created.
        return server.data.getJSONArray("accounts");
    }

    @Test
    public void bseAccountIsCreatedSavedAndListed() throws Exception {
        // The first user's form arrives prefilled from the investor record with name and date of
        // birth, on step 1.
        CreateClientActivity create = open(SignInTest.home("ravi", "ravi@123"));
        // Polls the server's data until its client-code list has an entry before any field is
        // checked.
        idleUntil(() -> server.data.optJSONArray("bse_client_codes").length() > 0);
        assertEquals("Ravi", text(create, R.id.etApplicantFirstName));
        assertEquals("15/08/1980", text(create, R.id.dob));
        assertEquals(1, step(create));
        // Occupation and the nominee fields are what the prefill leaves for the test to supply on
        // step 1.
        pick(create, R.id.occupation, "Service");
        type(create, R.id.nominee_name, "Anita Kumar");
        type(create, R.id.relation, "Spouse");
        proceed(create);

        assertEquals(2, step(create));
        assertEquals("14 Lake View, Baner", text(create, R.id.address_1));
        pick(create, R.id.state, "Maharashtra");
        // With the email cleared, proceeding is refused by a toast and the step stays at 2.
        type(create, R.id.email, "");
        view(create, R.id.rlProceed).performClick();
        assertEquals("Email is required.", ShadowToast.getTextOfLatestToast());
        type(create, R.id.email, "ravi@mail.example");
        proceed(create);

        type(create, R.id.bank, "HDFC Bank");
        type(create, R.id.branch_name, "Baner");
        pick(create, R.id.acc_type, "Savings");
        type(create, R.id.acc_no, "50100012345678");
        // The form accepts this IFSC and step 3 passes; the refusal comes only from the server at
        // final submission.
        type(create, R.id.ifsc_code, "HDFC0BAD");
        proceed(create);
        assertEquals(4, step(create));
        // Proceeding on step 4 without a signature is refused by a toast.
        view(create, R.id.rlProceed).performClick();
        assertEquals("Please add the signature of applicant 1.", ShadowToast.getTextOfLatestToast());

        sign(create, R.id.btnSignature1, false);
        create(create);
        assertEquals("a bad IFSC is refused and nothing is saved", "Invalid IFSC code.", message());
        // Three accounts existed before, and after the refusal the count is still three.
        assertEquals(3, accounts().length());

        // After the error is dismissed, back pops step 4 so step 3's field can be corrected.
        // Proceeding again builds a new step 4, so the signature has to be added once more.
        ShadowDialog.getLatestDialog().dismiss();
        create.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, step(create));
        type(create, R.id.ifsc_code, "HDFC0001234");
        proceed(create);
        sign(create, R.id.btnSignature1, false);
        create(create);
        assertEquals("Your BSE client code is FV10101.", message());
        // The new account is appended after the three existing ones, at index 3, with the client
        // code, gateway, investor id and PAN of the signed-in user.
        JSONObject account = accounts().getJSONObject(3);
        assertEquals("BSE", account.getString("GWNAME"));
        assertEquals("FV10101", account.getString("CODE"));
        assertEquals(101, account.getLong("INV_ID"));
        assertEquals("ABCPK1234F", account.getString("INV_PAN"));
        assertEquals("Single", account.getString("HOLD_NATURE_DESC"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the success dialog's positive button finishes the screen; idling the looper
        // lets the finish run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isFinishing());
        // A fresh investor list is set up and must show the new code, so the listing reflects the
        // server's updated data.
        SelectInvestorActivity select = org.robolectric.Robolectric.setupActivity(SelectInvestorActivity.class);
        assertTrue("the new account is listed", idleUntil(() -> com.fenvora.finnsys.standin.Screen.text(select).contains("FV10101")));
    }

    @Test
    public void nseJointAccountIsCreatedWithItsIin() throws Exception {
        // Sign-in comes first, then the first advisor's gateway is switched in the server's data.
        // A new home screen is built and the test waits until the session holds the changed
        // gateway before the form opens.
        SignInTest.home("ravi", "ravi@123");
        server.data.getJSONArray("advisors").getJSONObject(0).getJSONObject("gateway").put("GWNAME", "NSE");
        ProfileActivity home = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idleUntil(() -> "NSE".equals(SessionUtil.getValueForKey(home, "GWNAME")));
        CreateClientActivity create = open(home);
        // On this gateway the first applicant's full name is prefilled in a single field.
        assertEquals("Ravi Kumar", text(create, R.id.name_1));
        // A joint holding asks for the second holder's name, PAN, date of birth (month 2 is March,
        // zero-based), email and mobile.
        pick(create, R.id.holding_nature, "Joint");
        pick(create, R.id.occupation, "Professional");
        type(create, R.id.name_2, "Anita Kumar");
        type(create, R.id.pan_2, "BQZPS5678K");
        date(create, R.id.dob2, 1984, 2, 10);
        type(create, R.id.email2, "anita@mail.example");
        type(create, R.id.mobile2, "9876543211");
        proceed(create);

        // The pin code is prefilled in this gateway's own field.
        assertEquals("411045", text(create, R.id.pin_code_nse));
        pick(create, R.id.state, "Maharashtra");
        proceed(create);

        pick(create, R.id.bank, "ICICI Bank");
        pick(create, R.id.acc_type, "Savings");
        type(create, R.id.acc_no, "001101234567");
        type(create, R.id.ifsc_code, "ICIC0000011");
        type(create, R.id.branch_name, "Baner");
        type(create, R.id.branch_address, "Baner Road, Pune");
        proceed(create);

        // With a joint holding the signature step shows a second block; one signature comes from
        // the gallery and the other from the camera.
        assertTrue("the joint holder signs too", view(create, R.id.llSignature2).isShown());
        sign(create, R.id.btnSignature1, false);
        sign(create, R.id.btnSignature2, true);
        create(create);
        assertEquals("Your IIN is 5011000001.", message());
        // The account is read from the end of the array, so the test does not depend on the
        // starting count.
        JSONObject account = accounts().getJSONObject(accounts().length() - 1);
        assertEquals("NSE", account.getString("GWNAME"));
        assertEquals("5011000001", account.getString("IIN"));
        assertEquals("Y", account.getString("IS_IIN_ACTIVE"));
        assertEquals("ICICI Bank", account.getString("BANK_NAME"));
        assertEquals("Joint", account.getString("HOLD_NATURE_DESC"));
        // The second holder's name is also kept on the first customer record saved for this
        // gateway.
        assertEquals("Anita Kumar", server.data.getJSONArray("nse_customers").getJSONObject(0).getString("jh1_name"));
    }

    @Test
    public void taxStatusAndHoldingNatureShapeTheForm() throws Exception {
        CreateClientActivity create = open(SignInTest.home("ravi", "ravi@123"));
        pick(create, R.id.occupation, "Service");
        // This tax status shows the guardian fields, hides PAN and makes the nominee optional;
        // proceeding then stops at the first missing guardian field.
        pick(create, R.id.tax_status, "On behalf of minor");
        assertTrue(view(create, R.id.llGuardianDetails).isShown());
        assertFalse("a minor has no PAN", view(create, R.id.inputPAN).isShown());
        assertEquals("Nominee Details (Optional)", text(create, R.id.tvNomineeLabel));
        view(create, R.id.rlProceed).performClick();
        assertEquals("Guardian First Name is required.", message());

        // This tax status hides the guardian block and fixes the holding at Single. Clicking the
        // holding nature opens no new dialog, which is checked by comparing the latest dialog
        // before and after the click.
        pick(create, R.id.tax_status, "Sole Proprietor");
        assertFalse(view(create, R.id.llGuardianDetails).isShown());
        assertEquals("Single", text(create, R.id.holding_nature));
        Dialog shown = ShadowDialog.getLatestDialog();
        view(create, R.id.holding_nature).performClick();
        assertEquals("the holding nature is fixed", shown, ShadowDialog.getLatestDialog());
        view(create, R.id.rlProceed).performClick();
        assertEquals("Nominee name is required.", message());

        // A joint tax status clears the holding nature, so it must be chosen again. Joint shows
        // applicants 2 and 3, whose empty details are refused, and returning to Single hides them.
        pick(create, R.id.tax_status, "NRI - Joint");
        view(create, R.id.rlProceed).performClick();
        assertEquals("Holding Nature is required.", message());
        pick(create, R.id.holding_nature, "Joint");
        assertTrue(view(create, R.id.llApplicant2).isShown() && view(create, R.id.llApplicant3).isShown());
        view(create, R.id.rlProceed).performClick();
        assertEquals("Applicant 2 details are incomplete.", message());
        pick(create, R.id.holding_nature, "Single");
        assertFalse(view(create, R.id.llApplicant2).isShown());

        // A second screen opened with single_user_present set refuses a single-holding account as
        // soon as it proceeds.
        Intent second = new Intent(create, CreateClientActivity.class).putExtra("single_user_present", true);
        CreateClientActivity again = Robolectric.buildActivity(CreateClientActivity.class, second).setup().get();
        idleUntil(() -> view(again, R.id.rlProceed).isShown() && ((TextView) view(again, R.id.tax_status)).length() > 0);
        view(again, R.id.rlProceed).performClick();
        assertEquals("Multiple account with holding nature single cannot be created.", message());
    }

    @Test
    public void noInvestorRecordAndStepsLeftBeforeTheirListsStillGoOn() throws Exception {
        SignInTest.home("ravi", "ravi@123");
        // The next investor-details reply carries only code 0, so the form opens with no prefill
        // and every step-1 field is filled here.
        server.changeNext("getinvestordetails", answer -> StandInServer.json(new JSONObject().put("code", 0)));
        CreateClientActivity create = Robolectric.setupActivity(CreateClientActivity.class);
        idleUntil(() -> view(create, R.id.rlProceed).isShown());
        pick(create, R.id.tax_status, "Individual");
        pick(create, R.id.holding_nature, "Single");
        // Month 7 is August, since months are zero-based.
        date(create, R.id.dob, 1980, 7, 15);
        ((RadioButton) view(create, R.id.rdMale)).setChecked(true);
        pick(create, R.id.occupation, "Service");
        type(create, R.id.etPlaceOfBirth, "Pune");
        view(create, R.id.etAnnualIncome).performClick();
        // The annual income list is clicked by position, its third item, not by label.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        type(create, R.id.nominee_name, "Anita Kumar");
        type(create, R.id.relation, "Spouse");
        // Errors RxJava cannot deliver go to the plugin handler, so collecting them lets the test
        // assert that replies arriving after their step has gone raise none. The finally block
        // resets the handler so later tests keep the default.
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Leaves step 2 before its state list arrives and then proceeds to it again; with no
            // investor record the address starts empty.
            leaveBeforeItsList(create, "bse.state");
            proceed(create);
            assertEquals("", text(create, R.id.address_1));
            type(create, R.id.address_1, "14 Lake View");
            type(create, R.id.city, "Pune");
            type(create, R.id.pin_code, "411045");
            type(create, R.id.mobile, "9876543210");
            pick(create, R.id.state, "Maharashtra");
            // The same is done for step 3's account type list, after which step 3 is reached
            // normally.
            leaveBeforeItsList(create, "bse.actype");
            proceed(create);
            assertEquals(3, step(create));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aTurnedScreenKeepsTheStepReached() throws Exception {
        ProfileActivity home = SignInTest.home("ravi", "ravi@123");
        // The controller is kept so the activity can be recreated, as on a configuration change.
        ActivityController<CreateClientActivity> screen = Robolectric.buildActivity(CreateClientActivity.class, new Intent(home, CreateClientActivity.class)).setup();
        idleUntil(() -> view(screen.get(), R.id.rlProceed).isShown() && ((TextView) view(screen.get(), R.id.tax_status)).length() > 0);
        pick(screen.get(), R.id.occupation, "Service");
        type(screen.get(), R.id.nominee_name, "Anita Kumar");
        type(screen.get(), R.id.relation, "Spouse");
        proceed(screen.get());
        // After recreation the fragment manager restores both steps, with the contact step on top
        // at index 1.
        CreateClientActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> steps = turned.getSupportFragmentManager().getFragments();
        assertEquals(2, steps.size());
        assertEquals(CreateClientContactDetailsFragment.class, steps.get(1).getClass());
    }

    @Test
    public void missingGenderBadPanAndFailedKycStop() throws Exception {
        // The second user's record has no gender, so the first proceed stops there.
        CreateClientActivity create = open(SignInTest.home("anita", "anita@123"));
        view(create, R.id.rlProceed).performClick();
        assertEquals("Gender is required.", message());

        ((RadioButton) view(create, R.id.rdFemale)).setChecked(true);
        pick(create, R.id.occupation, "Service");
        view(create, R.id.etAnnualIncome).performClick();
        // The income dialog's title is checked before its third item is chosen.
        assertEquals("Select Annual Income", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        pick(create, R.id.holding_nature, "Joint");
        type(create, R.id.etSecondApplicantFirstName, "Sunil");
        // A malformed second PAN is refused by a toast before any request is sent. The dialog
        // message serves only as the assertion's failure text, and no step is added.
        type(create, R.id.pan_2, "BADPAN");
        date(create, R.id.dob2, 1979, 0, 5);
        view(create, R.id.rlProceed).performClick();
        assertEquals(message(), "2nd Applicant Pan is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, create.getSupportFragmentManager().getFragments().size());

        for (String pan : new String[]{"CRTPM4321L", "ZZZPZ9999Z"}) { // rejected, and not known at all
            // Each well-formed PAN passes the form's check and is refused in a KYC dialog.
            // Dismissing it matters because message() ignores dialogs no longer showing, so the
            // next wait cannot pass on the old message.
            type(create, R.id.pan_2, pan);
            view(create, R.id.rlProceed).performClick();
            idleUntil(() -> message().startsWith("2nd applicant is not KYC complaint"));
            assertTrue(pan, message().startsWith("2nd applicant is not KYC complaint"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Neither refusal moves past the first step.
        assertEquals(1, create.getSupportFragmentManager().getFragments().size());
    }
}
