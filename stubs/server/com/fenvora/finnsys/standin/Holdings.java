package com.fenvora.finnsys.standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's holdings: svc myinvestments (the redeemed ones, of no units left, with redeemed=1), computed from the schemes and holdings of the data
 * (current value = units × NAV, gain = value − cost, XIRR and CAGR from cost to value since the start);
 * svc invfoliomaster (holders per folio), goalmapping, addcartlumpsum/addcartsip/addcartredemption/
 * addcartswitch (kept in the data's cart, checked against the scheme and the holding), and the fund
 * house's finnsysnav.asp (NAV high/low) and master.scheme.php (scheme details, code 0 = found).
 */
public class Holdings {

    static void register(StandInServer server) {
        server.portal("myinvestments", call -> {
            JSONArray results = new JSONArray();
            for (JSONObject holding : StandInServer.each(server.data.getJSONArray("holdings"))) {
                boolean mine = call.fields.containsKey("invid") ? holding.getString("invid").equals(call.field("invid"))
                        : inGroup(server, call.field("group_id"), holding.getString("invid"));
                if (mine && (holding.getDouble("units") == 0) == "1".equals(call.field("redeemed")) && (!call.fields.containsKey("schemeid") || holding.getString("scheme_id").equals(call.field("schemeid")))
                        && (!call.fields.containsKey("folio") || holding.getString("folio").equals(call.field("folio"))))
                    results.put(investment(server, holding));
            }
            return StandInServer.results(results);
        });
        server.portal("invfoliomaster", call -> {
            JSONArray results = new JSONArray();
            for (JSONObject holding : StandInServer.each(server.data.getJSONArray("holdings")))
                if (call.fields.containsKey("invid") ? holding.getString("invid").equals(call.field("invid")) : inGroup(server, call.field("group_id"), holding.getString("invid")))
                    results.put(new JSONObject().put("amcid", scheme(server, holding.getString("scheme_id")).getString("AMC_ID")).put("folio", holding.getString("folio"))
                            .put("investor_name", SignIn.investor(server, holding.getString("invid")).getString("invname"))
                            .put("joint_name1", holding.getString("joint_name1")).put("joint_name2", holding.getString("joint_name2")));
            return StandInServer.results(results);
        });
        server.route("www.sample-advisor.example/mftools/json/finnsysnav.asp", call -> {
            JSONObject scheme = scheme(server, call.field("sid"));
            if (scheme == null) return StandInServer.json(new JSONObject().put("code", 0));
            double max = 0, min = Double.MAX_VALUE;
            JSONArray history = scheme.getJSONArray("NAV_HISTORY");
            for (int i = 0; i < history.length(); i++) {
                max = Math.max(max, history.getDouble(i));
                min = Math.min(min, history.getDouble(i));
            }
            return StandInServer.json(new JSONObject().put("code", 1).put("Max_Nav", max).put("Min_Nav", min).put("Risk_Name", scheme.getString("RISK_NAME")));
        });
        // one scheme by sid, or the schemes of a fund house by amcid
        server.route("www.sample-advisor.example/mftools/json/master.scheme.php", call -> {
            JSONArray result = call.fields.containsKey("amcid") ? server.find("schemes", "AMC_ID", call.field("amcid")) : server.find("schemes", "SCHEME_ID", call.field("sid"));
            return StandInServer.json(result.length() == 0 ? new JSONObject().put("code", 1).put("msg", "No scheme found") : new JSONObject().put("code", 0).put("result", result));
        });
        for (String type : new String[]{"N", "S", "R", "W"})
            server.portal(new String[]{"addcartlumpsum", "addcartsip", "addcartredemption", "addcartswitch"}["NSRW".indexOf(type)], call -> addToCart(server, call, type));
        // todo 1 maps a holding to a goal, todo 2 unmaps it
        server.portal("goalmapping", call -> {
            JSONArray mappings = server.data.getJSONArray("goal_mappings");
            boolean held = false, map = "1".equals(call.field("todo"));
            for (JSONObject holding : StandInServer.each(server.find("holdings", "folio", call.field("folio"))))
                held |= holding.getString("scheme_id").equals(call.field("scheme_id"));
            if (server.find("goals", "gid", call.field("gid")).length() == 0 || !held || !map && !"2".equals(call.field("todo")))
                return StandInServer.json(new JSONObject().put("code", 0));
            for (int i = mappings.length() - 1; i >= 0; i--)
                if (mappings.getJSONObject(i).getString("folio").equals(call.field("folio")) && mappings.getJSONObject(i).getString("scheme_id").equals(call.field("scheme_id"))
                        && (map || mappings.getJSONObject(i).getString("gid").equals(call.field("gid"))))
                    mappings.remove(i);
            if (map)
                mappings.put(new JSONObject().put("gid", call.field("gid")).put("folio", call.field("folio")).put("scheme_id", call.field("scheme_id")));
            return StandInServer.json(new JSONObject().put("code", 1));
        });
    }

    /** A cart item of the given type for the investor's scheme and folio, refused with a msg when it can't be. */
    static okhttp3.mockwebserver.MockResponse addToCart(StandInServer server, StandInServer.Call call, String type) throws Exception {
        JSONObject scheme = scheme(server, call.field("scheme_id")), holding = null;
        if (scheme == null || SignIn.investor(server, call.field("invid")) == null) return refused("Unknown scheme or investor");
        if (!"Y".equals(scheme.optString(new String[]{"PURCHASE_ALLOWED", "SIP_ALLOWED", "REDEMPTION_ALLOWED", "SWITCH_ALLOWED"}["NSRW".indexOf(type)])))
            return refused("This transaction is not allowed for " + scheme.getString("SCHEME_NAME"));
        for (JSONObject found : StandInServer.each(server.data.getJSONArray("holdings")))
            if (found.getString("invid").equals(call.field("invid")) && found.getString("folio").equals(call.field("folio")) && found.getString("scheme_id").equals(call.field("scheme_id")))
                holding = found;
        if (holding == null && (!call.field("folio").isEmpty() || "RW".contains(type))) return refused("No holding in folio " + call.field("folio"));
        double amount = number(call.field("txn_amount")), units = number(call.field("txn_units"));
        JSONObject item = new JSONObject().put("invid", call.field("invid")).put("sub_txn_type", type)
                .put("prod_name", scheme.getString("SCHEME_NAME")).put("prod_code", scheme.optString("BSE_CODE")).put("folio", call.field("folio"))
                .put("joint_name1", holding == null ? "" : holding.getString("joint_name1")).put("joint_name2", holding == null ? "" : holding.getString("joint_name2"))
                .put("all_units", "N").put("txn_amount", amount).put("txn_units", 0).put("sip_day", "").put("sip_amt", "").put("sip_st_date", "").put("sip_en_date", "")
                .put("sip_freq", "").put("tgt_prod_name", "").put("tgt_prod_code", "").put("pur_type", holding == null ? "F" : "A");
        if ("NS".contains(type) && amount < scheme.getDouble("MIN_AMOUNT")) return refused("The minimum amount is " + scheme.getDouble("MIN_AMOUNT"));
        if ("S".equals(type)) {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
            int day = (int) number(call.field("sip_day"));
            LocalDate start, end;
            try {
                start = LocalDate.parse(call.field("sip_st_date"), format);
                end = LocalDate.parse(call.field("sip_en_date"), format);
            } catch (Exception e) {
                return refused("The SIP dates must be dd-MMM-yyyy");
            }
            if (day < 1 || day > 28 || start.getDayOfMonth() != day || !start.isAfter(LocalDate.now()) || end.isBefore(start) || !"OM".equals(call.field("sip_freq")))
                return refused("Check the SIP day, dates and frequency");
            item.put("sip_day", day).put("sip_amt", amount).put("sip_st_date", call.field("sip_st_date")).put("sip_en_date", call.field("sip_en_date")).put("sip_freq", "OM");
        }
        if ("RW".contains(type)) {
            double value = value(server, holding), held = holding.getDouble("units");
            if ("Y".equals(call.field("all_units"))) {
                amount = Math.round(value * 100) / 100.0;
                units = held;
            }
            if (amount <= 0 && units <= 0) return refused("Enter an amount or units");
            if (amount > value + 0.005 || units > held) return refused("Above the holding: " + held + " units worth " + Math.round(value * 100) / 100.0);
            // what was not given stays empty: the cart and the BSE order read units only when the amount is ""
            item.put("all_units", "Y".equals(call.field("all_units")) ? "Y" : "N").put("txn_amount", amount > 0 ? amount : "").put("txn_units", units > 0 ? units : "");
        }
        if ("W".equals(type)) {
            JSONObject target = scheme(server, call.field("tgt_scheme_id"));
            if (target == null || target.getString("SCHEME_ID").equals(scheme.getString("SCHEME_ID")) || !target.getString("AMC_ID").equals(scheme.getString("AMC_ID")) || !"Y".equals(target.optString("SWITCH_ALLOWED")))
                return refused("Choose another scheme of the same fund house to switch to");
            item.put("tgt_prod_name", target.getString("SCHEME_NAME")).put("tgt_prod_code", target.optString("BSE_CODE"));
        }
        long id = 0;
        for (JSONObject found : StandInServer.each(server.data.getJSONArray("cart"))) id = Math.max(id, found.getLong("id"));
        server.data.getJSONArray("cart").put(item.put("id", id + 1));
        return StandInServer.json(new JSONObject().put("code", 1).put("msg", "Added to cart").put("results", server.find("cart", "invid", call.field("invid"))));
    }

    private static okhttp3.mockwebserver.MockResponse refused(String msg) throws Exception {
        return StandInServer.json(new JSONObject().put("code", 0).put("msg", msg));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The investor heads the group or is one of its members. */
    public static boolean inGroup(StandInServer server, String groupId, String invid) throws Exception {
        for (JSONObject family : StandInServer.each(server.find("families", "group_id", groupId)))
            if (family.getString("head").equals(invid) || family.getJSONArray("members").toString().contains("\"" + invid + "\"")) return true;
        return false;
    }

    public static JSONObject scheme(StandInServer server, String schemeId) {
        JSONArray found = server.find("schemes", "SCHEME_ID", schemeId);
        return found.length() == 0 ? null : found.optJSONObject(0);
    }

    /** What a holding is worth today. */
    public static double value(StandInServer server, JSONObject holding) throws Exception {
        return holding.getDouble("units") * scheme(server, holding.getString("scheme_id")).getDouble("NAV");
    }

    static JSONObject investment(StandInServer server, JSONObject holding) throws Exception {
        JSONObject scheme = scheme(server, holding.getString("scheme_id"));
        double value = value(server, holding), cost = holding.getDouble("cost");
        LocalDate start = LocalDate.parse(holding.getString("start_date"), DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
        double years = Math.max(ChronoUnit.DAYS.between(start, LocalDate.now()), 1) / 365.0;
        String growth = String.format(Locale.ENGLISH, "%.2f", (Math.pow(value / cost, 1 / years) - 1) * 100);
        String goal = "";
        for (JSONObject mapping : StandInServer.each(server.data.optJSONArray("goal_mappings")))
            if (mapping.getString("folio").equals(holding.getString("folio")) && mapping.getString("scheme_id").equals(holding.getString("scheme_id")))
                for (JSONObject found : StandInServer.each(server.find("goals", "gid", mapping.getString("gid"))))
                    goal = found.getString("goal_name");
        return new JSONObject()
                .put("invid", holding.getString("invid"))
                .put("invname", SignIn.investor(server, holding.getString("invid")).getString("invname"))
                .put("folio", holding.getString("folio"))
                .put("actualfolio", holding.getString("folio"))
                .put("schemeid", scheme.getInt("SCHEME_ID"))
                .put("schemename", scheme.getString("SCHEME_NAME"))
                .put("amcid", scheme.getString("AMC_ID"))
                .put("assettype", scheme.getString("ASSET_TYPE"))
                .put("assettypeid", scheme.getInt("ASSET_TYPE_ID"))
                .put("schemetype", scheme.getString("SCHEME_TYPE"))
                .put("schemetypeid", scheme.getInt("SCHEME_TYPE_ID"))
                .put("riskname", scheme.getString("RISK_NAME"))
                .put("currnav", scheme.getDouble("NAV"))
                .put("navdate", scheme.getString("NAV_DATE"))
                .put("units", holding.getDouble("units"))
                .put("currval", Math.round(value * 100) / 100.0)
                .put("cost", cost)
                .put("gain", Math.round((value - cost) * 100) / 100.0)
                .put("xirr", growth)
                .put("cagr", growth)
                .put("startdate", holding.getString("start_date"))
                .put("lasttxndate", holding.getString("last_txn_date"))
                .put("sipstp", holding.getString("sip_stp"))
                .put("mappedgoal", goal);
    }
}
