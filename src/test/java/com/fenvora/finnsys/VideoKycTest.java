/*
 * Drives the Video KYC flow under Robolectric. It starts at the home's Video KYC button and goes
 * through captcha, PAN card, address proof, details form, signature and video. Each step is
 * checked by the fragment shown and by what StandInServer stored. The helpers build on each other,
 * captcha then poi, then addressProof, then details, so a test can start at the step it needs.
 * supply hands each file in by answering the activity's pick request with a file URI. awayUntil
 * uses the saved controller to stop and bring back the same activity while a reply is pending.
 */
package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.activity.ProfileActivity;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.fragment.AddressKYCFragment;
import com.fenvora.finnsys.fragment.CaptchaFragment;
import com.fenvora.finnsys.fragment.KYCDetailsFragment;
import com.fenvora.finnsys.fragment.KYCHomeFragment;
import com.fenvora.finnsys.fragment.POIFragment;
import com.fenvora.finnsys.fragment.SignatureFragment;
import com.fenvora.finnsys.fragment.VideoKycFragment;
import com.fenvora.finnsys.standin.Kyc;
import com.fenvora.finnsys.standin.StandInServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoKycTest {

    /**
     * Set by open. Tests that build kyc directly leave this and the controller unset.
     */
    private StandInServer server;
    private VideoKYCActivity kyc;
    /**
     * Kept so awayUntil drives the lifecycle of the same activity instance that kyc refers to.
     */
    private ActivityController<VideoKYCActivity> controller;

    /** Signs in as Ravi and opens Video KYC from the home. */
    private VideoKYCActivity open() throws Exception {
        ProfileActivity home = SignInTest.home("ravi", "ravi@123");
        server = StandInServer.get();
        // Finds the Video KYC button among the home's part buttons by its text and clicks it.
        LinearLayout parts = home.findViewById(R.id.llParts);
        for (int i = 0; i < parts.getChildCount(); i++)
            if (parts.getChildAt(i) instanceof Button && "Video KYC".contentEquals(((Button) parts.getChildAt(i)).getText()))
                parts.getChildAt(i).performClick();
        // Builds the activity from the intent that the button click started.
        controller = Robolectric.buildActivity(VideoKYCActivity.class, shadowOf(home).getNextStartedActivity());
        kyc = controller.setup().get();
        return kyc;
    }

    private Fragment top() {
        // The last fragment in the manager's list is taken as the current step.
        return kyc.getSupportFragmentManager().getFragments().get(kyc.getSupportFragmentManager().getFragments().size() - 1);
    }

    private <T extends Fragment> T awaitTop(Class<T> type) throws Exception {
        // Waits until the step is on top and has its view. The class is then compared exactly, so
        // a subclass would fail.
        idleUntil(() -> type.isInstance(top()) && top().getView() != null);
        assertEquals(type, top().getClass());
        return type.cast(top());
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** The user leaves the app at once and comes back when the step has its answer. */
    private <T extends Fragment> T awayUntil(Class<T> type) throws Exception {
        // Saves state before stopping, as a real leave does, so any step change from the pending
        // reply comes after state is saved.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Waits, with the activity still stopped, until the expected step is on top.
        idleUntil(() -> type.isInstance(top()));
        controller.restart().resume();
        return awaitTop(type);
    }

    private String dialog() throws Exception {
        // Waits for an AlertDialog that is showing. Dismissing it after reading stops a later call
        // from matching the same one.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The user picks (or records) the file the step asks for. */
    private void supply(Fragment step, File file) throws Exception {
        click(step, R.id.llPick);
        // Takes the pick request the click started and answers it OK with the file's URI.
        ShadowActivity.IntentForResult asked = shadowOf(kyc).getNextStartedActivityForResult();
        shadowOf(kyc).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File photo(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        file.deleteOnExit();
        // A blank 320 by 200 PNG serves as any photo a step asks for.
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Writes raw bytes for content that need not be an image.
     */
    private static File file(String name, byte[] content) throws Exception {
        File file = File.createTempFile(name, ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }

    private String shown(Fragment step, int id) {
        return ((TextView) step.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment step, int id, String text) {
        ((EditText) step.getView().findViewById(id)).setText(text);
    }

    private CaptchaFragment captcha() throws Exception {
        open();
        click(awaitTop(KYCHomeFragment.class), R.id.rlProceed);
        CaptchaFragment captcha = awaitTop(CaptchaFragment.class);
        // Waits until a captcha has been issued and its image drawn, so lastCaptchaText matches
        // what is shown.
        idleUntil(() -> Kyc.lastCaptchaText() != null && ((android.widget.ImageView) captcha.getView().findViewById(R.id.imgCaptcha)).getDrawable() != null);
        return captcha;
    }

    private POIFragment poi() throws Exception {
        CaptchaFragment captcha = captcha();
        type(captcha, R.id.etCaptcha, Kyc.lastCaptchaText());
        click(captcha, R.id.rlProceed);
        return awaitTop(POIFragment.class);
    }

    /** Through the PAN card to the address proof, with the given proof chosen. */
    private Fragment addressProof(int choice) throws Exception {
        POIFragment poi = poi();
        supply(poi, photo("pan"));
        // Proceed shows only once the uploaded PAN has been accepted.
        idleUntil(() -> poi.getView().findViewById(R.id.rlProceed).isShown());
        click(poi, R.id.rlProceed);
        AddressKYCFragment address = awaitTop(AddressKYCFragment.class);
        ((Spinner) address.getView().findViewById(R.id.spinAddressProof)).setSelection(choice);
        idleUntil(() -> address.getChildFragmentManager().getFragments().size() == 1 && address.getChildFragmentManager().getFragments().get(0).getView() != null);
        return address.getChildFragmentManager().getFragments().get(0);
    }

    private KYCDetailsFragment details(int choice) throws Exception {
        Fragment proof = addressProof(choice);
        supply(proof, photo("proof"));
        idleUntil(() -> proof.getView().findViewById(R.id.rlProceed).isShown());
        click(proof, R.id.rlProceed);
        return awaitTop(KYCDetailsFragment.class);
    }

    private static void fill(KYCDetailsFragment form) {
        click(form, R.id.rbMale);
        click(form, R.id.rbMarried);
        ((com.google.android.material.textfield.TextInputLayout) form.getView().findViewById(R.id.inputMotherName)).getEditText().setText("Kamla Kumar");
        ((com.google.android.material.textfield.TextInputLayout) form.getView().findViewById(R.id.inputPlaceOfBirth)).getEditText().setText("Pune");
    }

    /** Chooses a label in a picker field's dialog. */
    private void choose(KYCDetailsFragment form, int field, String label) throws Exception {
        ((com.google.android.material.textfield.TextInputLayout) form.getView().findViewById(field)).getEditText().performClick();
        idleUntil(() -> kyc.getFragmentManager().findFragmentByTag("MapDialog") != null);
        android.app.Dialog dialog = ((android.app.DialogFragment) kyc.getFragmentManager().findFragmentByTag("MapDialog")).getDialog();
        android.widget.ListView list = dialog.findViewById(R.id.lvItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        idleUntil(() -> kyc.getFragmentManager().findFragmentByTag("MapDialog") == null);
    }

    private JSONObject forms() throws Exception {
        // The server's stored KYC forms for the signed-in investor, split by section.
        return server.data.getJSONObject("kyc_forms").getJSONObject("MER-101");
    }

    @Test
    public void wholeChainFromHomeToTheVideoStatus() throws Exception {
        KYCDetailsFragment form = details(0);
        // These values are filled from the uploaded documents, before the form is touched.
        assertEquals("4821", kyc.kycData.invLast4DigitsOfAadhaar);
        assertEquals("SURESH KUMAR", kyc.kycData.invFathersName);
        assertEquals("Pune", kyc.kycData.invCity);
        assertTrue(text(kyc), text(kyc).contains("ABCPK1234F"));
        fill(form);
        choose(form, R.id.inputOccupation, "Professional");
        choose(form, R.id.inputAnnualIncome, "10-25 Lacs");
        click(form, R.id.rlProceed);

        SignatureFragment signature = awaitTop(SignatureFragment.class);
        JSONObject kycdata = forms().getJSONObject("kycdata").getJSONObject("kycData");
        // The server receives codes, not labels: Professional arrives as 04 and 10-25 Lacs as 34.
        assertEquals("04", kycdata.getString("occupationCode"));
        assertEquals("34", kycdata.getString("annualIncome"));
        // The four Aadhaar digits are stored left-padded with zeros to twelve.
        assertEquals("000000004821", kycdata.getString("aadhaarNumber"));
        assertEquals("SURESH KUMAR", kycdata.getString("fatherName"));
        assertEquals("NO", forms().getJSONObject("fatca").getJSONObject("kycData").getString("pep"));
        assertEquals("M", kyc.kycData.invGender);

        supply(signature, photo("signature"));
        idleUntil(() -> signature.getView().findViewById(R.id.rlProceed).isShown());
        click(signature, R.id.rlProceed);
        // Proceeding without the consent box checked is refused with this dialog.
        assertEquals("Your consent is required to use the signature.", dialog());
        click(signature, R.id.cbConsent);
        click(signature, R.id.rlProceed);

        VideoKycFragment video = awaitTop(VideoKycFragment.class);
        assertEquals("true", forms().getJSONObject("signature").getString("consent"));
        idleUntil(() -> video.getView().findViewById(R.id.llPick).isShown());
        // Twelve bytes are written as the video file. The flow then waits for the approved text.
        supply(video, file("video", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}));
        idleUntil(() -> text(kyc).contains("Your video KYC is approved."));
        assertEquals("APPROVED", forms().getJSONObject("video").getString("status"));
        // Once the video is approved, the pick control is hidden.
        assertFalse(video.getView().findViewById(R.id.llPick).isShown());
    }

    @Test
    public void captchaWrongOrEmptyStaysAndAskedBeforeLoadingDoesNotCrash() throws Exception {
        open();
        click(awaitTop(KYCHomeFragment.class), R.id.rlProceed);
        // Proceed as soon as the step shows, before its captcha has come
        long end = System.nanoTime() + 20_000_000_000L;
        while (!(top() instanceof CaptchaFragment && top().getView() != null) && System.nanoTime() < end)
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        // The cast fails if the captcha step did not appear within the 20 seconds.
        CaptchaFragment captcha = (CaptchaFragment) top();
        type(captcha, R.id.etCaptcha, "ABCDE");
        click(captcha, R.id.rlProceed);
        // An early tap must not crash the step, and the image must still arrive.
        assertTrue("the captcha image shows", idleUntil(() -> ((android.widget.ImageView) captcha.getView().findViewById(R.id.imgCaptcha)).getDrawable() != null));

        type(captcha, R.id.etCaptcha, "");
        click(captcha, R.id.rlProceed);
        assertEquals("Please enter Captcha", ShadowToast.getTextOfLatestToast());

        String first = Kyc.lastCaptchaText();
        // The lower-cased answer is expected to fail and to bring a new captcha.
        type(captcha, R.id.etCaptcha, first.toLowerCase());
        click(captcha, R.id.rlProceed);
        assertEquals("Captcha Verification Failed. Please try again.", dialog());
        idleUntil(() -> !first.equals(Kyc.lastCaptchaText()));
        assertTrue("a new captcha is shown", !first.equals(Kyc.lastCaptchaText()));
        assertEquals(CaptchaFragment.class, top().getClass());
        // No token is saved while the captcha has not been passed.
        assertEquals("", SessionUtil.getValueForKey(kyc, "authorization_token"));
    }

    @Test
    public void signInAnsweredWhileAwayShowsTheNextStepOnReturn() throws Exception {
        CaptchaFragment captcha = captcha();
        type(captcha, R.id.etCaptcha, Kyc.lastCaptchaText());
        click(captcha, R.id.rlProceed);
        awayUntil(POIFragment.class);
        // A token saved while the activity was stopped is present on return.
        assertFalse(SessionUtil.getValueForKey(kyc, "authorization_token").isEmpty());
    }

    @Test
    public void kycSaveWithNoObjectGivesTheFormBackAndOneAnsweredWhileAwayGoesOn() throws Exception {
        KYCDetailsFragment form = details(0);
        fill(form);
        choose(form, R.id.inputOccupation, "Student");
        choose(form, R.id.inputAnnualIncome, "Below 1 Lac");
        // changeNext alters only the next reply to the form update, giving an empty object that
        // the app must treat as an error.
        server.changeNext("api.sample-backend.example/kyc/v1/onboardings/updateForm", answer -> StandInServer.json(new JSONObject().put("object", "")));
        click(form, R.id.rlProceed);
        assertTrue("the form comes back", idleUntil(() -> form.getView().findViewById(R.id.rlProceed).isShown()));
        assertEquals(kyc.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(KYCDetailsFragment.class, top().getClass());

        // The second attempt gets the normal reply while the activity is away.
        click(form, R.id.rlProceed);
        awayUntil(SignatureFragment.class);
        assertEquals("NO", forms().getJSONObject("fatca").getJSONObject("kycData").getString("pep"));
        assertEquals("M", kyc.kycData.invGender);
    }

    @Test
    public void rejectedDocumentAndExpiredTokenShowTheirMessageAndStay() throws Exception {
        POIFragment poi = poi();
        // Bytes that are not an image make the PAN step show the read error and keep proceed
        // hidden.
        supply(poi, file("pan", "not a photo".getBytes()));
        assertEquals("The PAN card could not be read. Please upload a clear photo of it.", dialog());
        assertFalse(poi.getView().findViewById(R.id.rlProceed).isShown());

        // A token the server does not know gives the expired-session message. No PAN is stored
        // from that upload.
        SessionUtil.saveValueForKey(kyc, "authorization_token", "forged");
        supply(poi, photo("pan"));
        assertEquals("Your KYC session has expired. Please start again.", dialog());
        assertEquals(POIFragment.class, top().getClass());
        assertTrue(kyc.kycData.invPan == null);
    }

    @Test
    public void kycFormChecksEachFieldInTurnAndStays() throws Exception {
        KYCDetailsFragment form = details(2);   // a passport carries no Aadhaar number
        // With a passport as proof, the Aadhaar field is shown for the user to fill.
        assertTrue(form.getView().findViewById(R.id.inputLast4DigitsOfAadhaar).isShown());
        click(form, R.id.rlProceed);
        assertEquals("Please select a gender.", dialog());
        click(form, R.id.rbFemale);
        click(form, R.id.rlProceed);
        assertEquals("Please select a marital status.", dialog());
        fill(form);
        click(form, R.id.rlProceed);
        assertEquals("Last four digits of Aadhaar is required.", dialog());
        ((com.google.android.material.textfield.TextInputLayout) form.getView().findViewById(R.id.inputLast4DigitsOfAadhaar)).getEditText().setText("12");
        click(form, R.id.rlProceed);
        assertEquals("Occupation is required.", dialog());
        choose(form, R.id.inputOccupation, "Student");
        click(form, R.id.rlProceed);
        assertEquals("Annual Income is required.", dialog());
        choose(form, R.id.inputAnnualIncome, "Below 1 Lac");
        click(form, R.id.rlProceed);
        // the service refuses what the form lets through, and the form comes back
        assertEquals("The Aadhaar number must have 12 digits.", dialog());
        assertTrue(form.getView().findViewById(R.id.rlProceed).isShown());
        assertEquals(KYCDetailsFragment.class, top().getClass());
        // After the refusal, nothing is stored under kycdata.
        assertFalse(forms().has("kycdata"));
        // The address read from the proof is still held by the activity after the refusal.
        assertEquals("Flat 4, Shanti Apartments, Baner Road", kyc.kycData.invAddress);
    }

    @Test
    public void documentStateLinkOpensTheVideoStepAndAnUnknownOneTheHome() throws Exception {
        // A link carrying documentState. The lower-case value is not recognised, so the home step
        // opens.
        Intent link = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoKYCActivity.class).setData(Uri.parse("https://kyc.example/return?documentState=approved"));
        kyc = Robolectric.buildActivity(VideoKYCActivity.class, link).setup().get();
        awaitTop(KYCHomeFragment.class);

        link.setData(Uri.parse("https://kyc.example/return?documentState=APPROVED"));
        kyc = Robolectric.buildActivity(VideoKYCActivity.class, link).setup().get();
        awaitTop(VideoKycFragment.class);
        assertTrue(text(kyc), text(kyc).contains("Your video KYC is approved."));

        // turned, the linked step is restored, not added again
        kyc = Robolectric.buildActivity(VideoKYCActivity.class, link).setup().recreate().get();
        awaitTop(VideoKycFragment.class);
        assertEquals(1, kyc.getSupportFragmentManager().getFragments().size());
    }

    /** The KYC service is reached over TLS, so what a KYC call carries is encrypted. */
    @Test
    public void kycServiceIsReachedOverTls() throws Exception {
        StandInServer.get();
        // replyTo waits for the captcha call to return its reply.
        retrofit2.Response<com.fenvora.finnsys.model.response.CaptchaResponse> reply = SignInTest.replyTo(com.fenvora.finnsys.api.RestClient::createCaptcha);
        // handshake() is non-null only on a TLS connection. The request URL is the message if the
        // check fails.
        assertTrue(reply.raw().request().url().toString(), reply.raw().handshake() != null && reply.body().getId() != null);
    }
}
