package com.fenvora.finnsys.standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's purse (the liquid fund 15587 the investor adds to and withdraws from) and SIPs:
 * svc mypursefoliomaster (the investor's purse folios, the default
 * first; with a folio it makes that one the default), gettxns (a purse folio's transactions), sipstp
 * (the SIPs, valued at units × NAV) and the purse host's /mypurse/getAvailableBalance (units × NAV)
 * and /mypurse/redeem (refuses more than the balance, else takes off the units and records it).
 */
public class Purse {

    static final String PURSE_SCHEME = "15587";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    static void register(StandInServer server) {
        server.portal("mypursefoliomaster", call -> {
            JSONObject user = server.find("investors", "usr", call.field("log")).getJSONObject(0);
            List<JSONObject> folios = Holdings.scheme(server, PURSE_SCHEME).getString("AMC_ID").equals(call.field("amcid"))
                    ? purseFolios(server, user, call.field("invid")) : new ArrayList<>();
            JSONObject defaults = server.data.optJSONObject("purse_defaults");
            if (call.fields.containsKey("folio")) {
                for (JSONObject holding : folios)
                    if (holding.getString("folio").equals(call.field("folio"))) {
                        defaults.put(holding.getString("invid"), holding.getString("folio"));
                        return StandInServer.json(new JSONObject().put("code", 1));
                    }
                return StandInServer.json(new JSONObject().put("code", 0).put("msg", "No purse folio " + call.field("folio")));
            }
            folios.sort((a, b) -> Boolean.compare(isDefault(defaults, b), isDefault(defaults, a)));
            JSONArray results = new JSONArray();
            for (JSONObject holding : folios)
                results.put(new JSONObject().put("investor_name", SignIn.investor(server, holding.getString("invid")).getString("invname"))
                        .put("folio", holding.getString("folio")).put("actualfolio", holding.getString("folio")).put("investor_id", holding.getString("invid")));
            return StandInServer.results(results);
        });
        server.portal("gettxns", call -> {
            JSONObject user = server.find("investors", "usr", call.field("log")).getJSONObject(0);
            JSONArray results = new JSONArray();
            for (JSONObject holding : purseFolios(server, user, ""))
                if (holding.getString("folio").equals(call.field("folio")))
                    results = server.find("txns", "folio", call.field("folio"));
            return StandInServer.results(results);
        });
        server.portal("sipstp", call -> {
            JSONArray results = new JSONArray();
            for (JSONObject sip : StandInServer.each(server.data.getJSONArray("sips")))
                if (call.fields.containsKey("invid") ? sip.getString("invid").equals(call.field("invid")) : Holdings.inGroup(server, call.field("group_id"), sip.getString("invid")))
                    results.put(sip(server, sip));
            return StandInServer.results(results);
        });
        server.route("api.sample-backend.example/mypurse/getAvailableBalance", call -> {
            JSONObject holding = purseFolio(server, call);
            if (holding == null) return reply(false, "No purse folio " + call.field("folio") + " for this login");
            return StandInServer.json(new JSONObject().put("success", true)
                    .put("balanceUnits", String.format(Locale.ENGLISH, "%.3f", holding.getDouble("units"))).put("balanceAmount", balance(server, holding)));
        });
        server.route("api.sample-backend.example/mypurse/redeem", call -> {
            JSONObject holding = purseFolio(server, call);
            if (holding == null || !"POST".equals(call.method)) return reply(false, "No purse folio " + call.field("folio") + " for this login");
            double amount, balance = balance(server, holding), nav = Holdings.scheme(server, PURSE_SCHEME).getDouble("NAV");
            try {
                amount = Double.parseDouble(call.field("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) return reply(false, "Please enter a valid amount");
            if (amount > balance) return reply(false, "Amount exceeds the available balance of Rs. " + money(balance));
            double units = amount / nav;
            String today = LocalDate.now().format(DATE);
            holding.put("units", holding.getDouble("units") - units).put("last_txn_date", today);
            server.data.getJSONArray("txns").put(new JSONObject().put("folio", holding.getString("folio")).put("date", today)
                    .put("type", "Redemption").put("amount", amount).put("units", Math.round(units * 1000) / 1000.0).put("nav", nav).put("mobile", call.field("mobile")));
            return reply(true, "Withdrawal of Rs. " + money(amount) + " from folio " + holding.getString("folio") + " placed");
        });
    }

    private static boolean isDefault(JSONObject defaults, JSONObject holding) {
        return holding.optString("folio").equals(defaults.optString(holding.optString("invid")));
    }

    /** The purse holdings the user may see (their own and their family's), of one investor if invid is given. */
    static List<JSONObject> purseFolios(StandInServer server, JSONObject user, String invid) throws Exception {
        String own = user.getString("invid");
        JSONArray family = server.find("families", "head", own);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject holding : StandInServer.each(server.data.getJSONArray("holdings"))) {
            String owner = holding.getString("invid");
            if (holding.getString("scheme_id").equals(PURSE_SCHEME) && (invid.isEmpty() || owner.equals(invid))
                    && (owner.equals(own) || family.length() > 0 && Holdings.inGroup(server, family.getJSONObject(0).getString("group_id"), owner)))
                found.add(holding);
        }
        return found;
    }

    /** The purse folio a /mypurse call names, when its user, password and advisor's site are right. */
    static JSONObject purseFolio(StandInServer server, StandInServer.Call call) throws Exception {
        for (JSONObject user : StandInServer.each(server.find("investors", "usr", call.field("user"))))
            if (user.getString("pwd").equals(call.field("pass"))
                    && server.find("advisors", "ARN_no", user.getString("arn")).getJSONObject(0).getString("url").equals(call.field("baseUrl")))
                for (JSONObject holding : purseFolios(server, user, ""))
                    if (holding.getString("folio").equals(call.field("folio"))) return holding;
        return null;
    }

    static double balance(StandInServer server, JSONObject holding) throws Exception {
        return Math.round(Holdings.value(server, holding) * 100) / 100.0;
    }

    static String money(double amount) {
        return new java.text.DecimalFormat("#,##0.##").format(amount);
    }

    private static MockResponse reply(boolean success, String message) throws Exception {
        return StandInServer.json(new JSONObject().put("success", success).put("message", message));
    }

    /** A SIP as sipstp shows it: instalments paid monthly since the start, value and XIRR today. */
    static JSONObject sip(StandInServer server, JSONObject sip) throws Exception {
        JSONObject scheme = Holdings.scheme(server, sip.getString("scheme_id"));
        LocalDate start = LocalDate.parse(sip.getString("start_date"), DATE), today = LocalDate.now();
        long paid = ChronoUnit.MONTHS.between(start, today) + 1;
        double installment = sip.getDouble("installment"), value = Math.round(sip.getDouble("units") * scheme.getDouble("NAV") * 100) / 100.0;
        // the yearly rate at which the instalments paid would have grown to the value today
        double low = -0.99, high = 10;
        for (int step = 0; step < 60; step++) {
            double rate = (low + high) / 2, grown = 0;
            for (int i = 0; i < paid; i++)
                grown += installment * Math.pow(1 + rate, ChronoUnit.DAYS.between(start.plusMonths(i), today) / 365.0);
            if (grown > value) high = rate;
            else low = rate;
        }
        return new JSONObject()
                .put("invname", SignIn.investor(server, sip.getString("invid")).getString("invname"))
                .put("folio", sip.getString("folio"))
                .put("scheme_name", scheme.getString("SCHEME_NAME"))
                .put("asset_type", scheme.getString("ASSET_TYPE"))
                .put("scheme_type", scheme.getString("SCHEME_TYPE"))
                .put("status", sip.getString("status"))
                .put("bank_ac_no", sip.getString("bank_ac_no"))
                .put("bank_name", sip.getString("bank_name"))
                .put("start_date", sip.getString("start_date"))
                .put("installment", installment)
                .put("debit_day", sip.getString("debit_day"))
                .put("tot_inst", String.valueOf(paid))
                .put("xirr", String.format(Locale.ENGLISH, "%.2f%%", low * 100))
                .put("currval", value);
    }
}
