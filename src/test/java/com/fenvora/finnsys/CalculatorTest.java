package com.fenvora.finnsys;

import static com.fenvora.finnsys.standin.Screen.idleUntil;
import static com.fenvora.finnsys.standin.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.activity.CalculatorActivity;
import com.fenvora.finnsys.activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import im.dacer.androidcharts.PieView;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /** Signs in and taps the home entry with this title. */
    static <T extends android.app.Activity> T open(String entry, Class<T> type) throws Exception {
        ProfileActivity home = SignInTest.home("ravi", "ravi@123");
        LinearLayout parts = home.findViewById(R.id.llParts);
        for (int i = 0; i < parts.getChildCount(); i++)
            if (parts.getChildAt(i) instanceof Button && entry.contentEquals(((Button) parts.getChildAt(i)).getText()))
                parts.getChildAt(i).performClick();
        return SignInTest.next(home, type);
    }

    /** Proceed, then the result screen's text; back returns to the inputs. */
    private static String calculate(CalculatorActivity calculator) throws Exception {
        calculator.findViewById(R.id.rlProceed).performClick();
        idleUntil(() -> text(calculator).contains("Wealth Gain") || text(calculator).contains("Loan EMI"));
        String shown = text(calculator);
        calculator.onBackPressed();
        idleUntil(() -> !text(calculator).contains("RECALCULATE"));
        return shown;
    }

    private static void type(CalculatorActivity calculator, int id, String text) {
        ((EditText) calculator.findViewById(id)).setText(text);
    }

    @Test
    public void sipDefaultShowsMaturityInvestedAndThePie() throws Exception {
        CalculatorActivity sip = open("SIP Calculator", CalculatorActivity.class);
        idleUntil(() -> "FV - SIP Calculator".contentEquals(sip.getTitle()));
        sip.findViewById(R.id.rlProceed).performClick();
        idleUntil(() -> text(sip).contains("Wealth Gain"));
        String shown = text(sip);
        assertTrue(shown, shown.contains("Maturity Amount\n\u20b9 11,61,696\n"));
        assertTrue(shown, shown.contains("Invested Amount\n\u20b9 6,00,000\nWealth Gain\n\u20b9 5,61,696"));
        assertTrue(shown, shown.contains("Investment Amount (Rs)\n\u20b9 5,000\nInvestment Frequency\nMonthly\nInvestment Period\n10 Year(s)\nExpected Annual Returns (%)\n12%"));

        PieView pie = sip.findViewById(R.id.pie_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(561696f / 1161696 * 360, drawn.getDrawnArc(0).sweepAngle, 0.01);
        assertEquals(ContextCompat.getColor(sip, R.color.color_23BC26), drawn.getDrawnArc(0).paint.getColor());
        assertEquals(-90 + drawn.getDrawnArc(0).sweepAngle, drawn.getDrawnArc(1).startAngle, 0.01);
        assertEquals(ContextCompat.getColor(sip, R.color.app_orange), drawn.getDrawnArc(1).paint.getColor());
        assertEquals("48.4%", drawn.getDrawnTextEvent(0).text);

        sip.onBackPressed();
        idleUntil(() -> !text(sip).contains("Wealth Gain"));
        assertEquals("FV - SIP Calculator", sip.getTitle().toString());
        assertTrue(sip.findViewById(R.id.rlFrequency).isShown());
    }

    @Test
    public void frequencySetsThePeriodsAndTheRatePerPeriod() throws Exception {
        CalculatorActivity lumpsum = open("Lumpsum Calculator", CalculatorActivity.class);
        // 100000 × 1.12^10 = 310584.82, rounded up
        assertTrue(calculate(lumpsum).contains("Compounding Frequency\nYearly\n"));
        ((RadioButton) lumpsum.findViewById(R.id.rbMonthly)).setChecked(true);
        assertTrue(calculate(lumpsum).contains("Maturity Amount\n\u20b9 3,30,039\n")); // 100000 × 1.01^120
        ((RadioButton) lumpsum.findViewById(R.id.rbQuarterly)).setChecked(true);
        assertTrue(calculate(lumpsum).contains("Maturity Amount\n\u20b9 3,26,204\n")); // 100000 × 1.03^40
        ((RadioButton) lumpsum.findViewById(R.id.rbHalfYearly)).setChecked(true);
        type(lumpsum, R.id.etYears, "1");
        type(lumpsum, R.id.etReturns, "10");
        assertTrue(calculate(lumpsum).contains("Maturity Amount\n\u20b9 1,10,251\n")); // 100000 × 1.05^2 = 110250.0000001
        ((RadioButton) lumpsum.findViewById(R.id.rbYearly)).setChecked(true);
        type(lumpsum, R.id.etYears, "10");
        type(lumpsum, R.id.etReturns, "12");
        assertTrue(calculate(lumpsum).contains("Maturity Amount\n\u20b9 3,10,585\nInvested Amount\n\u20b9 1,00,000\nWealth Gain\n\u20b9 2,10,585"));
    }

    @Test
    public void emiComputesMonthlyOnTheLoanLabels() throws Exception {
        CalculatorActivity emi = open("EMI Calculator", CalculatorActivity.class);
        assertFalse(emi.findViewById(R.id.rlFrequency).isShown());
        // 1000000 × r(1+r)^120 / ((1+r)^120 − 1), r = 10/1200: 13215.07 → 13216; 13216 × 120 − 1000000 interest
        String shown = calculate(emi);
        assertTrue(shown, shown.contains("Required Loan Amount (Rs)\n\u20b9 10,00,000\nLoan Tenure\n10 Year(s)\nAnnual Interest Rate (%)\n10%"));
        assertTrue(shown, shown.contains("Loan EMI\n\u20b9 13,216\nTotal Interest Payable\n\u20b9 5,85,920\nPrincipal + Interest\n\u20b9 15,85,920"));
        type(emi, R.id.etAmount, "");
        emi.findViewById(R.id.rlProceed).performClick();
        assertEquals("Please select amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreRefusedInOrder() throws Exception {
        CalculatorActivity sip = open("SIP Calculator", CalculatorActivity.class);
        View proceed = sip.findViewById(R.id.rlProceed);
        type(sip, R.id.etReturns, "");
        type(sip, R.id.etYears, "");
        type(sip, R.id.etAmount, "");
        proceed.performClick();
        assertEquals("Please select amount", ShadowToast.getTextOfLatestToast());
        type(sip, R.id.etAmount, "5000");
        proceed.performClick();
        assertEquals("Please select no of years", ShadowToast.getTextOfLatestToast());
        type(sip, R.id.etYears, "10");
        proceed.performClick();
        assertEquals("Please select percentage", ShadowToast.getTextOfLatestToast());
        // a lone point is no rate either
        type(sip, R.id.etReturns, ".");
        ShadowToast.reset();
        proceed.performClick();
        assertEquals("Please select percentage", ShadowToast.getTextOfLatestToast());
        assertFalse(text(sip).contains("Wealth Gain"));
    }

    @Test
    public void resultScreenRecreatedAfterRotationShowsItsResultAgain() throws Exception {
        ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class,
                open("SIP Calculator", CalculatorActivity.class).getIntent()).setup();
        controller.get().findViewById(R.id.rlProceed).performClick();
        idleUntil(() -> text(controller.get()).contains("Wealth Gain"));
        String shown = text(controller.get());
        controller.recreate();
        idleUntil(() -> true);
        assertEquals("FV - SIP Calculator", controller.get().getTitle().toString());
        assertEquals(shown, text(controller.get()));
    }

    @Test
    public void seekBarsAndFieldsFollowEachOther() throws Exception {
        CalculatorActivity sip = open("SIP Calculator", CalculatorActivity.class);
        SeekBar amount = sip.findViewById(R.id.sbAmount), years = sip.findViewById(R.id.sbYears), rate = sip.findViewById(R.id.sbPercent);
        EditText etAmount = sip.findViewById(R.id.etAmount), etYears = sip.findViewById(R.id.etYears), etReturns = sip.findViewById(R.id.etReturns);
        assertEquals(5, amount.getProgress());
        assertEquals(9, years.getProgress());
        assertEquals(24, rate.getProgress());

        amount.setProgress(7);
        assertEquals("7000", etAmount.getText().toString());
        assertEquals(7, amount.getProgress());
        amount.setProgress(0);
        assertEquals("100", etAmount.getText().toString());
        etAmount.setText("999");
        assertEquals(0, amount.getProgress());

        years.setProgress(19);
        assertEquals("20", etYears.getText().toString());
        etYears.setText("3");
        assertEquals(2, years.getProgress());
        etYears.setText("");
        assertEquals(0, years.getProgress());

        // the rate bar and the text show the same rate
        rate.setProgress(22);
        assertEquals("11", etReturns.getText().toString());
        assertEquals(22, rate.getProgress());
        rate.setProgress(21);
        assertEquals("10.5", etReturns.getText().toString());
        rate.setProgress(1);
        assertEquals("1", etReturns.getText().toString());
        assertEquals(0, rate.getProgress());
    }
}
