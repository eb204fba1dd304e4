/*
 * Displays one SIP record from the host activity's list as its own page. newInstance stores the
 * page's section number in the arguments, and onCreateView uses it as an index into the JSON array
 * held by MySipActivity before displaySip fills the card's text views from that record.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.MySipActivity;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIPFragment extends Fragment {
    /**
     * Argument key for the index into the host's SIP array; the index is zero-based, so section 0
     * shows the first record.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public SIPFragment() {
    }

    public static SIPFragment newInstance(int sectionNumber) {
        SIPFragment fragment = new SIPFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        if(!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
            rootView = inflater.inflate(R.layout.custom_fragment_sip, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_sip, container, false);
        }

        // The host must be a MySipActivity holding the array, and the section number must lie
        // within it; an out-of-range index raises JSONException and is reported by the toast
        // below.
        try {
            MySipActivity activity = (MySipActivity) getActivity();
            JSONArray sipArray = activity.getSipArray();
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            JSONObject sipObject = sipArray.getJSONObject(sectionNumber);

            displaySip(rootView, sipObject);
        } catch (JSONException e) {
            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Each getString and getDouble throws JSONException if its key is missing, and getDouble also
     * throws if the value cannot be read as a number; either case stops the remaining fields from
     * being set.
     */
    private void displaySip(View view, JSONObject sipObject) throws JSONException {
        TextView investorName = view.findViewById(R.id.investor_name);
        investorName.setText(sipObject.getString("invname"));

        TextView folio = view.findViewById(R.id.folio);
        folio.setText("Folio - " + sipObject.getString("folio"));

        TextView schemeName = view.findViewById(R.id.scheme_name);
        schemeName.setText(sipObject.getString("scheme_name"));

        TextView assetSchemeType = view.findViewById(R.id.asset_scheme_type);
        assetSchemeType.setText(sipObject.getString("asset_type") + " - " + sipObject.getString("scheme_type"));

        TextView sipStatus = view.findViewById(R.id.sip_status);
        sipStatus.setText(sipObject.getString("status"));

        TextView bankAcNo = view.findViewById(R.id.bank_ac_no);
        bankAcNo.setText(sipObject.getString("bank_ac_no"));

        TextView bankName = view.findViewById(R.id.bank_name);
        bankName.setText("(" + sipObject.getString("bank_name") + ")");

        TextView startDate = view.findViewById(R.id.start_date);
        startDate.setText(sipObject.getString("start_date"));

        TextView installmentAmount = view.findViewById(R.id.installment_amount);
        // Money fields pass through Utility.currencyFormat with an "Rs " prefix, while the other
        // values are shown as the server sent them, some wrapped in a fixed label or in
        // parentheses.
        installmentAmount.setText("Rs " + Utility.currencyFormat(sipObject.getDouble("installment")));

        TextView debitDay = view.findViewById(R.id.debit_day);
        debitDay.setText(sipObject.getString("debit_day"));

        TextView installmentsPaid = view.findViewById(R.id.installments_paid);
        installmentsPaid.setText(sipObject.getString("tot_inst"));

        TextView xirr = view.findViewById(R.id.xirr);
        xirr.setText(sipObject.getString("xirr"));

        TextView currentValue = view.findViewById(R.id.current_value);
        currentValue.setText("Rs " + Utility.currencyFormat(sipObject.getDouble("currval")));
    }
}
