/*
 * Carries one calculator run's figures from the calculator to its result screen as a plain bean of
 * getters and setters. Being Serializable, it can travel as an Intent extra or inside a Bundle,
 * which needs every field to be serializable as well.
 */
package com.fenvora.finnsys.common;

import java.io.Serializable;
import java.util.HashMap;

/** What a calculator hands to its result screen. */
public class CalculatorResult implements Serializable {

    /**
     * Declared as HashMap, a Serializable type, so both maps serialize with the bean; they hold
     * String keys and values only.
     */
    private HashMap<String, String> inputData;
    private HashMap<String, String> graphSummary;
    private String graphTitle;
    private String legendLeft;
    private String legendRight;
    private String graphBottomTitle;
    private String graphDescriptionAmount;
    /**
     * Stored as given: no setter checks the range of either percentage or how the two relate.
     */
    private float gainLossPercent;
    private float investedAmountPercent;

    public HashMap<String, String> getInputData() {
        return inputData;
    }

    public void setInputData(HashMap<String, String> inputData) {
        this.inputData = inputData;
    }

    public HashMap<String, String> getGraphSummary() {
        return graphSummary;
    }

    public void setGraphSummary(HashMap<String, String> graphSummary) {
        this.graphSummary = graphSummary;
    }

    public String getGraphTitle() {
        return graphTitle;
    }

    public void setGraphTitle(String graphTitle) {
        this.graphTitle = graphTitle;
    }

    public String getLegendLeft() {
        return legendLeft;
    }

    public void setLegendLeft(String legendLeft) {
        this.legendLeft = legendLeft;
    }

    public String getLegendRight() {
        return legendRight;
    }

    public void setLegendRight(String legendRight) {
        this.legendRight = legendRight;
    }

    public String getGraphBottomTitle() {
        return graphBottomTitle;
    }

    public void setGraphBottomTitle(String graphBottomTitle) {
        this.graphBottomTitle = graphBottomTitle;
    }

    public String getGraphDescriptionAmount() {
        return graphDescriptionAmount;
    }

    public void setGraphDescriptionAmount(String graphDescriptionAmount) {
        this.graphDescriptionAmount = graphDescriptionAmount;
    }

    public float getGainLossPercent() {
        return gainLossPercent;
    }

    public void setGainLossPercent(float gainLossPercent) {
        this.gainLossPercent = gainLossPercent;
    }

    public float getInvestedAmountPercent() {
        return investedAmountPercent;
    }

    public void setInvestedAmountPercent(float investedAmountPercent) {
        this.investedAmountPercent = investedAmountPercent;
    }
}
