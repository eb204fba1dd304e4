/*
 * Lets the user set an amount, a period in years and a yearly percentage, each through a linked
 * text field and seek bar, then computes a SIP, lumpsum or loan EMI result and opens it on a new
 * screen. The calculator type comes from the "calculator_type" argument written by newInstance.
 * init reads it back, then sets the defaults and labels. Each text watcher maps the typed value
 * onto its seek bar, and each seek bar listener writes its value back; the opposite listener is
 * detached during each write so the two don't keep calling each other. Pressing proceed fills
 * calculatorResult through calculateAmount or calculateLoanAmount and hands it to
 * CalculatorResultFragment.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.CalculatorResult;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Also implements IFragmentVisibleListener so that a host can have it reset the activity title.
 */
public class CalculatorFragment extends Fragment implements IFragmentVisibleListener {

    /**
     * Stays 0 when no arguments are set, which writes no defaults and sends proceed down the loan
     * path.
     */
    private int calculatorType;//1->SIP Calculator, 2-> Lumpsum Calculator, 3-> Loan EMI Calculator

    private SeekBar sbAmount, sbYears, sbPercent;
    private EditText etAmount, etYears, etReturns;
    private RadioGroup rgFrequency;

    /**
     * Kept in fields so the paired listener can remove and re-add the exact same instance.
     */
    private AmountTextWatcher amountTextWatcher;
    private AmountSeekbarChangeListener amountSeekbarChangeListener;
    private YearsTextWatcher yearsTextWatcher;
    private YearsSeekbarChangeListener yearsSeekbarChangeListener;
    private ReturnsTextWatcher returnsTextWatcher;
    private PercentSeekbarChangeListener percentSeekbarChangeListener;

    /**
     * Built afresh by each successful calculation and handed to the result screen; null until the
     * first one.
     */
    private CalculatorResult calculatorResult;

    public CalculatorFragment() {

    }

    /**
     * Stores the type in the arguments Bundle so it is read back in init.
     */
    public static CalculatorFragment newInstance(int calculatorType) {
        CalculatorFragment fragment = new CalculatorFragment();
        Bundle args = new Bundle();
        args.putInt("calculator_type", calculatorType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // Either Config flag chooses the common layout, otherwise the custom one is used, so both
        // layouts must define every view id that init looks up.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            view = inflater.inflate(R.layout.fragment_calculator, container, false);
        } else {
            view = inflater.inflate(R.layout.custom_fragment_calculator, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it reaches views through getView(),
        // which returns the view only after onCreateView has returned.
        init();
    }

    private void init() {
        if (getArguments() != null) {
            calculatorType = getArguments().getInt("calculator_type");
        }

        sbAmount = getView().findViewById(R.id.sbAmount);
        etAmount = getView().findViewById(R.id.etAmount);

        sbYears = getView().findViewById(R.id.sbYears);
        etYears = getView().findViewById(R.id.etYears);

        sbPercent = getView().findViewById(R.id.sbPercent);
        etReturns = getView().findViewById(R.id.etReturns);

        rgFrequency = getView().findViewById(R.id.rgFrequency);

        // Ranges follow each listener's mapping: amount 0..1000 in steps of 1000 (up to
        // 1,000,000), years 0..19 meaning 1..20, and percent 0..199 in half-percent steps up to
        // 99.5.
        sbAmount.setMax(1000);
        sbYears.setMax(19);
        sbPercent.setMax(199);

        // Listeners are attached before the defaults below are written, so setting each default
        // text also moves its seek bar to match.
        amountTextWatcher = new AmountTextWatcher();
        amountSeekbarChangeListener = new AmountSeekbarChangeListener();
        etAmount.addTextChangedListener(amountTextWatcher);
        sbAmount.setOnSeekBarChangeListener(amountSeekbarChangeListener);

        yearsTextWatcher = new YearsTextWatcher();
        yearsSeekbarChangeListener = new YearsSeekbarChangeListener();
        etYears.addTextChangedListener(yearsTextWatcher);
        sbYears.setOnSeekBarChangeListener(yearsSeekbarChangeListener);

        returnsTextWatcher = new ReturnsTextWatcher();
        percentSeekbarChangeListener = new PercentSeekbarChangeListener();
        etReturns.addTextChangedListener(returnsTextWatcher);
        sbPercent.setOnSeekBarChangeListener(percentSeekbarChangeListener);

        // Type 3 checks no frequency button, since that row is hidden below and the loan path
        // never reads it.
        switch (calculatorType) {
            case 1: {//SIP Calculator
                etAmount.setText("5000");
                etYears.setText("10");
                etReturns.setText("12");

                ((RadioButton) getView().findViewById(R.id.rbMonthly)).setChecked(true);

                break;
            }
            case 2: {//Lumpsum Calculator
                etAmount.setText("100000");
                etYears.setText("10");
                etReturns.setText("12");

                ((RadioButton) getView().findViewById(R.id.rbYearly)).setChecked(true);

                break;
            }
            case 3: {//Loan EMI Calculator
                etAmount.setText("1000000");
                etYears.setText("10");
                etReturns.setText("10");

                break;
            }
        }

        // Puts the cursor after the default amount; skipped when no default was written.
        if (!TextUtils.isEmpty(etAmount.getText().toString())) {
            etAmount.setSelection(etAmount.getText().toString().length());
        }

        getView().findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types 1 and 2 share the compounding path; any other value takes the loan path.
                boolean isCalculated = false;

                if (calculatorType == 1 || calculatorType == 2) {
                    isCalculated = calculateAmount();
                } else {
                    isCalculated = calculateLoanAmount();
                }

                // calculatorResult is rebuilt only when the calculation returns true, so the
                // result screen opens only after all three fields passed their checks.
                if (isCalculated) {
                    CalculatorResultFragment calculatorResultFragment = CalculatorResultFragment.newInstance();
                    calculatorResultFragment.setResult(calculatorResult);
                    // add rather than replace keeps this fragment and its entered values under the
                    // result, and the back stack entry lets back remove only the result screen.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container, calculatorResultFragment)
                            .addToBackStack(CalculatorResultFragment.class.getName())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit();
                }
            }
        });

        // Relabels the shared layout: the loan calculator hides the frequency row and the lumpsum
        // calculator retitles it.
        if (calculatorType == 3) {//Loan Emi Calculator
            getView().findViewById(R.id.rlFrequency).setVisibility(View.GONE);

            ((TextView) getView().findViewById(R.id.tvAmount)).setText("Required Loan Amount (Rs)");
            ((TextView) getView().findViewById(R.id.tvYears)).setText("Loan Tenure");
            ((TextView) getView().findViewById(R.id.tvReturns)).setText("Annual Interest Rate (%)");
        } else if (calculatorType == 2) {
            ((TextView) getView().findViewById(R.id.tvFrequency)).setText("Compounding Frequency");

        }

    }

    /**
     * Fills calculatorResult for SIP (type 1) or lumpsum (type 2) and returns false after a toast
     * if any field is empty. A rate holding only "." counts as empty.
     */
    private boolean calculateAmount() {//SIP and Lumpsum
        if (TextUtils.isEmpty(etAmount.getText().toString())) {
            Toast.makeText(getActivity(), "Please select amount", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etYears.getText().toString())) {
            Toast.makeText(getActivity(), "Please select no of years", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etReturns.getText().toString().replace(".", ""))) {
            Toast.makeText(getActivity(), "Please select percentage", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Values are parsed as float and then widened, so they carry only float precision.
        double amount = Float.parseFloat(etAmount.getText().toString());
        double years = Float.parseFloat(etYears.getText().toString());
        // The rate becomes a fraction, so 12 becomes 0.12.
        double rate = Float.parseFloat(etReturns.getText().toString()) / 100;

        // Frequency is matched by the checked button's label, so these strings must equal the
        // layout's texts; any other label keeps one period per year with the yearly rate.
        String frequency = ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getText().toString();
        switch (frequency) {
            case "Monthly": {
                // years now counts periods and rate is per period: 10 years monthly at 12% gives
                // 120 periods at 0.01.
                years = years * 12;
                rate = rate / 12;
                break;
            }
            case "Quarterly": {
                years = years * 4;
                rate = rate / 4;
                break;
            }
            case "Half Yearly": {
                years = years * 2;
                rate = rate / 2;
                break;
            }
        }

        double amountInvested;
        double amountMaturity;
        if (calculatorType == 1) {//SIP
            // Future value of a payment made at the start of each period. For 5000 over 120
            // periods at 0.01, 1.01^120 ≈ 3.3004, so 5000 × 230.04 × 1.01 ≈ 1,161,695 after
            // rounding up, against 600,000 invested.
            amountMaturity = amount * ((Math.pow(rate + 1, years) - 1) / rate) * (rate + 1);
            // Rounded up to a whole number through a long, then stored back as a double.
            amountMaturity = (long) Math.ceil(amountMaturity);
            amountInvested = amount * years;
        } else {//Lump Sum
            // A single deposit compounded each period: 100000 yearly for 10 years at 12% gives
            // 100000 × 1.12^10 ≈ 310,585.
            amountMaturity = amount * (Math.pow(rate + 1, years));
            amountMaturity = (long) Math.ceil(amountMaturity);
            amountInvested = amount;
        }

        double gain = amountMaturity - amountInvested;

        // Both shares are taken of the maturity amount. In the SIP example, a gain of 561,695 out
        // of 1,161,695 is about 48.4%, leaving about 51.6% invested.
        float percentGain = (float) (gain / amountMaturity * 100);
        float percentInvested = 100 - percentGain;

        calculatorResult = new CalculatorResult();
        // LinkedHashMap keeps the rows in the order they are put.
        HashMap<String, String> inputData = new LinkedHashMap<>();
        inputData.put("Investment Amount (Rs)", "\u20b9 " + Utility.currencyFormat((int) amount));
        // Only the row label differs between the two types; both read the checked button's text.
        if (calculatorType == 2) {
            inputData.put("Compounding Frequency", ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getText().toString());
        } else {
            inputData.put("Investment Frequency", ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getText().toString());
        }
        // These rows repeat the raw field text, not the per-period values derived above.
        inputData.put("Investment Period", etYears.getText().toString() + " Year(s)");
        inputData.put("Expected Annual Returns (%)", etReturns.getText().toString() + "%");
        calculatorResult.setInputData(inputData);

        calculatorResult.setGraphTitle("Amount Invested Vs Return");
        calculatorResult.setLegendLeft("Invested");
        calculatorResult.setLegendRight("Return");
        calculatorResult.setGraphBottomTitle("Maturity Amount");
        calculatorResult.setGraphDescriptionAmount("\u20b9 " + Utility.currencyFormat((int) amountMaturity));
        calculatorResult.setGainLossPercent(percentGain);
        calculatorResult.setInvestedAmountPercent(percentInvested);

        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("Maturity Amount", "\u20b9 " + Utility.currencyFormat((int) amountMaturity));
        map.put("Invested Amount", "\u20b9 " + Utility.currencyFormat((int) amountInvested));
        map.put("Wealth Gain", "\u20b9 " + Utility.currencyFormat((int) gain));
        calculatorResult.setGraphSummary(map);

        return true;
    }

    private boolean calculateLoanAmount() {
        if (TextUtils.isEmpty(etAmount.getText().toString())) {
            Toast.makeText(getActivity(), "Please select amount", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etYears.getText().toString())) {
            Toast.makeText(getActivity(), "Please select no of years", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etReturns.getText().toString().replace(".", ""))) {
            Toast.makeText(getActivity(), "Please select percentage", Toast.LENGTH_SHORT).show();
            return false;
        }

        double amount = Float.parseFloat(etAmount.getText().toString());
        // Loans always compound monthly: years become months and the annual rate becomes a monthly
        // fraction.
        double years = Float.parseFloat(etYears.getText().toString()) * 12.0;
        double rate = Float.parseFloat(etReturns.getText().toString()) / 100 / 12.0;

        // EMI formula P·r·(1+r)^n / ((1+r)^n − 1), rounded up. For 1,000,000 over 120 months at
        // 10%/12 it gives about 13,215.07, so emi is 13,216.
        int emi = (int) Math.ceil((amount * rate * Math.pow(1 + rate, years)) / (Math.pow(1 + rate, years) - 1));

        // Total paid minus principal: 13,216 × 120 = 1,585,920, so the interest is 585,920.
        int interestPayable = (int) (emi * years) - (int) amount;
        double totalPayment = amount + interestPayable;
        // Interest as a share of the total payment: 585,920 / 1,585,920 ≈ 36.9%, with the
        // principal taking the rest.
        float percentGain = (float) (interestPayable / totalPayment) * 100;
        float percentInvested = 100 - percentGain;

        calculatorResult = new CalculatorResult();
        HashMap<String, String> inputData = new LinkedHashMap<>();
        inputData.put("Required Loan Amount (Rs)", "\u20b9 " + Utility.currencyFormat((int) amount));
        inputData.put("Loan Tenure", etYears.getText().toString() + " Year(s)");
        inputData.put("Annual Interest Rate (%)", etReturns.getText().toString() + "%");
        calculatorResult.setInputData(inputData);

        calculatorResult.setGraphTitle("Break-Up of Total Payment");
        calculatorResult.setLegendLeft("Principal Loan Amount");
        calculatorResult.setLegendRight("Total Interest");
        calculatorResult.setGraphBottomTitle("Loan EMI");
        calculatorResult.setGraphDescriptionAmount("\u20b9 " + Utility.currencyFormat(emi));
        calculatorResult.setGainLossPercent(percentGain);
        calculatorResult.setInvestedAmountPercent(percentInvested);

        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("Loan EMI", "\u20b9 " + Utility.currencyFormat(emi));
        map.put("Total Interest Payable", "\u20b9 " + Utility.currencyFormat(interestPayable));
        map.put("Principal + Interest", "\u20b9 " + Utility.currencyFormat((int) totalPayment));
        calculatorResult.setGraphSummary(map);

        return true;
    }


    /**
     * Sets the same title as onResume for the chosen type; an unknown type leaves the title
     * unchanged.
     */
    @Override
    public void onFragmentVisible() {
        switch (calculatorType) {
            case 1: {//SIP Calculator
                getActivity().setTitle("FV - SIP Calculator");
                break;
            }
            case 2: {//Lumpsum Calculator
                getActivity().setTitle("FV - Lumpsum Calculator");
                break;
            }
            case 3: {//Loan EMI Calculator
                getActivity().setTitle("FV - EMI Calculator");
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the title choice on every resume of this fragment.
        switch (calculatorType) {
            case 1: {//SIP Calculator
                getActivity().setTitle("FV - SIP Calculator");
                break;
            }
            case 2: {//Lumpsum Calculator
                getActivity().setTitle("FV - Lumpsum Calculator");
                break;
            }
            case 3: {//Loan EMI Calculator
                getActivity().setTitle("FV - EMI Calculator");
                break;
            }
        }
    }

    /**
     * Maps the typed amount onto the amount seek bar at 1000 per step.
     */
    public class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The seek bar listener is detached while progress is set; otherwise it would rewrite
            // the text being typed.
            sbAmount.setOnSeekBarChangeListener(null);
            // Amounts of 100 or less give 0. Above that, integer division by 1000 is used, so 5000
            // gives 5 and 999 gives 0.
            if (!TextUtils.isEmpty(etAmount.getText().toString()) && Integer.parseInt(etAmount.getText().toString()) > 100) {
                int progress = Integer.parseInt(etAmount.getText().toString()) / 1000;
                sbAmount.setProgress(progress);
            } else {
                sbAmount.setProgress(0);
            }
            sbAmount.setOnSeekBarChangeListener(amountSeekbarChangeListener);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class AmountSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 writes "100", the lowest amount, with the watcher still attached. The
            // watcher sees 100, not above 100, and sets progress 0 with this listener detached, so
            // the exchange stops there.
            if (progress > 0) {
                // The watcher is removed so that writing the text does not move the bar back.
                etAmount.removeTextChangedListener(amountTextWatcher);
                etAmount.setText(progress * 1000 + "");
                etAmount.addTextChangedListener(amountTextWatcher);

                // The cursor is put after the text so typing continues at the end.
                etAmount.setSelection(etAmount.getText().toString().length());
            } else {
                etAmount.setText("100");
                etAmount.setSelection(etAmount.getText().toString().length());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class YearsTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detached for the same reason as in the amount watcher.
            sbYears.setOnSeekBarChangeListener(null);
            // Progress is years minus one: 10 gives 9, and 1 or less gives 0.
            if (!TextUtils.isEmpty(etYears.getText().toString()) && Integer.parseInt(etYears.getText().toString()) > 1) {
                int progress = Integer.parseInt(etYears.getText().toString()) - 1;
                sbYears.setProgress(progress);
            } else {
                sbYears.setProgress(0);
            }
            sbYears.setOnSeekBarChangeListener(yearsSeekbarChangeListener);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class YearsSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            etYears.removeTextChangedListener(yearsTextWatcher);
            // Inverse mapping: progress 9 writes 10, so the bar spans 1 to 20 years.
            etYears.setText((progress + 1) + "");
            etYears.addTextChangedListener(yearsTextWatcher);
            etYears.setSelection(etYears.getText().toString().length());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class ReturnsTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detached so that setting progress doesn't rewrite the rate being typed.
            sbPercent.setOnSeekBarChangeListener(null);
            // Rates of 1% or less, and a lone ".", park the bar at 0. Above that, each step is
            // 0.5%, so 12 gives progress 24 and 12.3 truncates to 24.
            if (!TextUtils.isEmpty(etReturns.getText().toString().replace(".", "")) && Double.parseDouble(etReturns.getText().toString()) > 1) {
                int progress = (int) (Double.parseDouble(etReturns.getText().toString()) / 0.5);
                sbPercent.setProgress(progress);
            } else {
                sbPercent.setProgress(0);
            }
            sbPercent.setOnSeekBarChangeListener(percentSeekbarChangeListener);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class PercentSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 and 1 both write "1" with the watcher still attached; the watcher then
            // sees 1, which is not above 1, and sets progress 0.
            if (progress > 1) {
                etReturns.removeTextChangedListener(returnsTextWatcher);
                // The inverse of the watcher's text/0.5, so progress 24 shows 12.
                double percent = progress * 0.5;
                // Whole percents drop the ".0", so progress 24 shows 12, while half steps keep the
                // decimal, so 25 shows 12.5.
                if ((percent % 1.0) == 0) {
                    etReturns.setText((int) percent + "");
                } else {
                    etReturns.setText(percent + "");
                }
                etReturns.addTextChangedListener(returnsTextWatcher);
                etReturns.setSelection(etReturns.getText().toString().length());
            } else {
                etReturns.setText("1");
                etReturns.setSelection(etReturns.getText().toString().length());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


}
