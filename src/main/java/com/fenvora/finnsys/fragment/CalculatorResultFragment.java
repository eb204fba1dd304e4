/*
 * Turns one CalculatorResult, read back from the fragment arguments, into a finished screen. init
 * fills a pie chart from two percent values, sets five text labels, and gives each of two
 * RecyclerViews its own ResultAdapter over a string map. The adapter shows each map entry as one
 * key/value row. The proceed button closes the screen by popping the back stack, and no value is
 * passed back.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.CalculatorResult;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;

import im.dacer.androidcharts.PieHelper;
import im.dacer.androidcharts.PieView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that shows one calculator result as a two-slice pie chart, an input table and a summary
 * table. setResult must be called before the view is created; the result is kept in the
 * arguments, so a recreated fragment shows it again.
 */
public class CalculatorResultFragment extends Fragment implements
        IFragmentVisibleListener {
    private RecyclerView rvInputData;
    private TextView tvGraphTitle;
    private TextView tvLegendLeft;
    private TextView tvLegendRight;
    private TextView tvGraphBottomTitle;
    private TextView tvGraphDescriptionAmount;
    private RecyclerView rvSummary;
    /**
     * Assigned only in init from the arguments, so it stays null until the view has been created.
     */
    private CalculatorResult calculatorResult;

    /**
     * Returns a fragment with no arguments. Without a later setResult call, getArguments() is null
     * and init throws a NullPointerException.
     */
    public static CalculatorResultFragment newInstance() {
        return new CalculatorResultFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The custom layout is used only when both IS_COMMON and IS_CUSTOM_WITH_COMMON_UI are
        // false. Any other combination gets the common layout. The adapter below picks its row
        // layout by the same rule.
        if ((!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI))
            return inflater.inflate(R.layout.custom_fragment_calculator_result, container, false);
        else
            return inflater.inflate(R.layout.fragment_calculator_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Runs from onViewCreated, so getView() is non-null here. getActivity() is used as
     * the Context for colours and layout managers.
     */
    private void init() {
        // The key must match the one written in setResult, or the cast yields null and the first
        // getter call fails.
        calculatorResult = (CalculatorResult) getArguments().getSerializable("calculator_result");
        rvInputData = getView().findViewById(R.id.rvInputData);
        tvGraphTitle = getView().findViewById(R.id.tvGraphTitle);
        tvLegendLeft = getView().findViewById(R.id.tvLegendLeft);
        tvLegendRight = getView().findViewById(R.id.tvLegendRight);
        tvGraphBottomTitle = getView().findViewById(R.id.tvGraphBottomTitle);
        tvGraphDescriptionAmount = getView().findViewById(R.id.tvGraphDescriptionAmount);
        rvSummary = getView().findViewById(R.id.rvSummary);
        PieView pieView = getView().findViewById(R.id.pie_view);
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
        // The slice sizes come straight from the two percent getters and are not scaled here.
        // Slice one is the green gain/loss share and slice two is the orange invested share, so
        // the two legends must name them in that order.
        pieHelperArrayList.add(new PieHelper(calculatorResult.getGainLossPercent(), ContextCompat.getColor(getActivity(), R.color.color_23BC26)));
        pieHelperArrayList.add(new PieHelper(calculatorResult.getInvestedAmountPercent(), ContextCompat.getColor(getActivity(), R.color.app_orange)));
        pieView.setDate(pieHelperArrayList);
        pieView.showPercentLabel(true);

        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two lists.
        LinearLayoutManager inputDataLayoutManager = new LinearLayoutManager(getActivity());
        rvInputData.setLayoutManager(inputDataLayoutManager);
        // The input table uses blue for its left-hand keys and the summary table below uses grey;
        // this colour is the only difference between the two adapters.
        ResultAdapter inputDataAdapter = new ResultAdapter(calculatorResult.getInputData(), ContextCompat.getColor(getActivity(), R.color.app_blue));
        rvInputData.setAdapter(inputDataAdapter);

        tvGraphTitle.setText(calculatorResult.getGraphTitle());
        tvLegendLeft.setText(calculatorResult.getLegendLeft());
        tvLegendRight.setText(calculatorResult.getLegendRight());
        tvGraphBottomTitle.setText(calculatorResult.getGraphBottomTitle());
        tvGraphDescriptionAmount.setText(calculatorResult.getGraphDescriptionAmount());

        LinearLayoutManager summaryLayoutManager = new LinearLayoutManager(getActivity());
        rvSummary.setLayoutManager(summaryLayoutManager);
        ResultAdapter summaryAdapter = new ResultAdapter(calculatorResult.getGraphSummary(), ContextCompat.getColor(getActivity(), R.color.color_999));
        rvSummary.setAdapter(summaryAdapter);

        getView().findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry. This only closes the screen if it was added with
                // addToBackStack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Call this before the fragment is added. The result goes into the arguments, which are saved
     * with the fragment's state, so it is there again if the fragment is recreated.
     */
    public void setResult(CalculatorResult calculatorResult) {
        Bundle args = new Bundle();
        args.putSerializable("calculator_result", calculatorResult);
        setArguments(args);
    }

    /**
     * Shows a HashMap as rows of key on the left and value on the right. Rows follow the map's
     * iteration order, not the order in which entries were put.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ItemViewHolder> {
        private HashMap<String, String> hashMap;
        private int leftColor;

        public ResultAdapter(HashMap<String, String> hashMap, int leftColor) {
            this.hashMap = hashMap;
            this.leftColor = leftColor;
        }

        @Override
        public int getItemCount() {
            // The row count is the map size, so an empty map gives an empty list. A null map
            // throws here.
            return hashMap.size();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if ((!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI))
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_calculator, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calculator, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.tvLeft.setTextColor(leftColor);
            // The key set is copied to a list so that a position can index into it. Position 0 is
            // the first key in iteration order, and its value is looked up on the next line. This
            // holds only while the map is not changed between binds. Each bind copies all keys
            // again.
            holder.tvLeft.setText(new ArrayList<>(hashMap.keySet()).get(position));
            holder.tvRight.setText(hashMap.get(new ArrayList<>(hashMap.keySet()).get(position)));
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView tvLeft;
            private TextView tvRight;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                tvLeft = itemView.findViewById(R.id.tvLeft);
                tvRight = itemView.findViewById(R.id.tvRight);
            }
        }
    }

    /**
     * Only calls super; no refresh happens on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentVisible() {

    }
}
