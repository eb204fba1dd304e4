package com.fenvora.finnsys.standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's holdings: svc myinvestments, computed from the schemes and holdings of the data
 * (current value = units × NAV, gain = value − cost, XIRR and CAGR from cost to value since the start).
 */
public class Holdings {

    static void register(StandInServer server) {
        server.portal("myinvestments", call -> {
            JSONArray results = new JSONArray();
            for (JSONObject holding : StandInServer.each(server.data.getJSONArray("holdings"))) {
                boolean mine = call.fields.containsKey("invid") ? holding.getString("invid").equals(call.field("invid"))
                        : inGroup(server, call.field("group_id"), holding.getString("invid"));
                if (mine && (!call.fields.containsKey("schemeid") || holding.getString("scheme_id").equals(call.field("schemeid")))
                        && (!call.fields.containsKey("folio") || holding.getString("folio").equals(call.field("folio"))))
                    results.put(investment(server, holding));
            }
            return StandInServer.results(results);
        });
        // todo 1 maps a holding to a goal, todo 2 unmaps it
        server.portal("goalmapping", call -> {
            JSONArray mappings = server.data.getJSONArray("goal_mappings");
            for (int i = mappings.length() - 1; i >= 0; i--)
                if (mappings.getJSONObject(i).getString("folio").equals(call.field("folio")) && mappings.getJSONObject(i).getString("scheme_id").equals(call.field("scheme_id")))
                    mappings.remove(i);
            if (server.find("goals", "gid", call.field("gid")).length() == 0 || call.field("folio").isEmpty()) return StandInServer.json(new JSONObject().put("code", 0));
            if ("1".equals(call.field("todo")))
                mappings.put(new JSONObject().put("gid", call.field("gid")).put("folio", call.field("folio")).put("scheme_id", call.field("scheme_id")));
            return StandInServer.json(new JSONObject().put("code", 1));
        });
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
