package com.fenvora.finnsys.standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's goals (targets): svc mygoals, getgoal, setgoal, deletegoal, goalinvestments and
 * riskrating, kept per investor in the data's `goals` (goalmapping is in Holdings). setgoal computes
 * what the app reads back from the inputs it sends; amounts are in lakhs, as the portal keeps them.
 */
public class Goals {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    static void register(StandInServer server) {
        server.portal("mygoals", call -> StandInServer.results(reply(mine(server, call.field("investor_id")))));
        server.portal("getgoal", call -> {
            JSONObject goal = goal(server, call);
            return StandInServer.json(goal == null ? new JSONObject().put("code", 0)
                    : counted(server, call).put("results", reply(new JSONArray().put(goal))));
        });
        server.portal("deletegoal", call -> {
            JSONObject goal = goal(server, call);
            if (goal == null || !"1".equals(call.field("deletegoal"))) return StandInServer.json(new JSONObject().put("code", 0));
            remove(server.data.getJSONArray("goals"), goal);
            JSONArray mappings = server.data.getJSONArray("goal_mappings");
            for (JSONObject mapping : StandInServer.each(mappings))
                if (mapping.getString("gid").equals(goal.getString("gid"))) remove(mappings, mapping);
            return StandInServer.json(counted(server, call));
        });
        server.portal("goalinvestments", call -> {
            JSONArray results = new JSONArray();
            JSONObject goal = goal(server, call);
            for (JSONObject mapping : StandInServer.each(goal == null ? null : server.find("goal_mappings", "gid", goal.getString("gid"))))
                for (JSONObject holding : StandInServer.each(server.find("holdings", "folio", mapping.getString("folio"))))
                    if (holding.getString("scheme_id").equals(mapping.getString("scheme_id")))
                        results.put(new JSONObject().put("schemename", Holdings.scheme(server, holding.getString("scheme_id")).getString("SCHEME_NAME"))
                                .put("actualfolio", holding.getString("folio"))
                                .put("schemeid", Integer.parseInt(holding.getString("scheme_id"))));
            return StandInServer.results(results);
        });
        // the investor's risk band as the questionnaire stored it, and the advisor's default inflation
        server.portal("riskrating", call -> {
            JSONObject investor = call.fields.containsKey("investor_id") ? SignIn.investor(server, call.field("investor_id"))
                    : server.find("investors", "usr", call.field("log")).optJSONObject(0);
            if (investor == null) return StandInServer.json(new JSONObject().put("code", 0));
            JSONObject settings = server.data.getJSONObject("goal_settings");
            return StandInServer.json(new JSONObject().put("code", 1).put("results", new JSONObject()
                    .put("risk_profile", investor.optString("risk_profile", settings.getString("default_risk_profile")))
                    .put("risk_score", investor.opt("risk_score") == null ? JSONObject.NULL : investor.get("risk_score"))
                    .put("def_inf", settings.getInt("def_inf"))));
        });
        server.portal("setgoal", call -> setGoal(server, call));
    }

    private static JSONArray mine(StandInServer server, String investorId) {
        return server.find("goals", "investor_id", investorId);
    }

    /** The investor's goal named by gid, or null. */
    private static JSONObject goal(StandInServer server, StandInServer.Call call) throws Exception {
        for (JSONObject goal : StandInServer.each(mine(server, call.field("investor_id"))))
            if (goal.getString("gid").equals(call.field("gid"))) return goal;
        return null;
    }

    private static JSONObject counted(StandInServer server, StandInServer.Call call) throws Exception {
        return new JSONObject().put("code", 1).put("gtot", mine(server, call.field("investor_id")).length());
    }

    /** The goals as the portal sends them: gid a number. */
    private static JSONArray reply(JSONArray goals) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject goal : StandInServer.each(goals))
            out.put(new JSONObject(goal.toString()).put("gid", Integer.parseInt(goal.getString("gid"))));
        return out;
    }

    private static void remove(JSONArray array, JSONObject item) {
        for (int i = array.length() - 1; i >= 0; i--)
            if (array.opt(i) == item) array.remove(i);
    }

    private static double number(StandInServer.Call call, String field) {
        try {
            return Double.parseDouble(call.field(field));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    private static okhttp3.mockwebserver.MockResponse setGoal(StandInServer server, StandInServer.Call call) throws Exception {
        JSONArray errors = new JSONArray();
        String investorId = call.field("investor_id");
        JSONObject goal = call.fields.containsKey("gid") ? goal(server, call) : null;
        int type = (int) number(call, "gtp");
        double inflation = number(call, "C_INF_1"), roi = number(call, "C_RET_1");
        String name = call.field("GOAL_NAME_1").trim();
        if (SignIn.investor(server, investorId) == null) errors.put("Unknown investor.");
        if (call.fields.containsKey("gid") && goal == null) errors.put("No such goal.");
        if (type < 1 || type > 4) errors.put("Unknown goal type.");
        if (name.isEmpty()) errors.put("Goal name is required.");
        if (!(inflation >= 0 && inflation <= 20)) errors.put("Inflation must be 0 to 20 %.");
        if (!(roi >= 0 && roi <= 30)) errors.put("Rate of return must be 0 to 30 %.");

        JSONObject row = new JSONObject();
        double futureValue = 0;
        int years = 0;
        if (type == 3) {
            double age = number(call, "H_CURR_AGE_1"), retirement = number(call, "C_RET_AGE_1"), life = number(call, "C_LIFE_EXP_1");
            double spending = number(call, "C_MONTHLY_SPENDING_1"), after = number(call, "C_RET_POST_1");
            if (!(spending > 0)) errors.put("Monthly spending is required.");
            if (!(age >= 0 && retirement > age && life > retirement)) errors.put("Retirement age must lie between the current age and life expectancy.");
            if (!(after >= 0 && after <= 30)) errors.put("Rate of return after retirement must be 0 to 30 %.");
            if (errors.length() == 0) {
                years = (int) (retirement - age);
                // the corpus at retirement: each year's spending, grown by inflation, discounted at the post-retirement return
                double yearly = 12 * spending * Math.pow(1 + inflation / 100, years);
                for (int k = 0; k < life - retirement; k++)
                    futureValue += yearly * Math.pow((1 + inflation / 100) / (1 + after / 100), k);
                futureValue = round(futureValue / 100000, 2);
                row.put("ret_age", (int) retirement).put("curr_age", (int) age).put("life_exp", (int) life)
                        .put("monthly_spending", spending).put("roi_post_retirement", (int) after);
            }
        } else if (type >= 1) {
            double cost = number(call, "C_COST_1"), tenure = number(call, "C_YEAR_1");
            if (!(cost > 0)) errors.put("Current cost of goal is required.");
            if (!(tenure >= 0 && tenure <= 50)) errors.put("Years must be 0 to 50.");
            if (type <= 2 && (call.field("C_NAME_1").trim().isEmpty() || call.field("C_AGE_1").trim().isEmpty())) errors.put("Child's name and age are required.");
            if (errors.length() == 0) {
                years = (int) tenure;
                // to the nearest ₹1000, as the app previews it; a whole number of lakhs stays whole
                futureValue = round(cost * Math.pow(1 + inflation / 100, years), 2);
                row.put("goal_years", years).put("goal_cost", cost);
                if (type <= 2) row.put("child_name", call.field("C_NAME_1")).put("child_age", call.field("C_AGE_1"));
            }
        }
        if (errors.length() > 0) return StandInServer.json(new JSONObject().put("code", 0).put("errmsg", errors));

        double rate = roi / 100, monthlyRate = rate / 12;
        double lumpsum = futureValue / Math.pow(1 + rate, years);
        double annual = years == 0 ? futureValue : rate == 0 ? futureValue / years : futureValue * rate / (Math.pow(1 + rate, years) - 1);
        double monthly = years == 0 ? futureValue : rate == 0 ? futureValue / (12 * years) : futureValue * monthlyRate / (Math.pow(1 + monthlyRate, 12 * years) - 1);
        LocalDate start = goal == null ? LocalDate.now() : LocalDate.parse(goal.getString("start_date"), DATE);
        JSONArray goals = server.data.getJSONArray("goals");
        int last = 0, at = goals.length();
        for (int i = 0; i < goals.length(); i++) {
            last = Math.max(last, Integer.parseInt(goals.getJSONObject(i).getString("gid")));
            if (goals.opt(i) == goal) at = i;
        }
        row.put("gid", goal == null ? String.valueOf(last + 1) : goal.getString("gid"))
                .put("investor_id", investorId)
                .put("goal_name", call.field("GOAL_NAME_1"))
                .put("goal_type", type)
                .put("start_date", start.format(DATE))
                .put("target_date", start.plusYears(years).format(DATE))
                .put("net_future_value", futureValue == Math.rint(futureValue) ? (Object) (long) futureValue : futureValue)
                .put("monthly_invest", round(monthly, 6))
                .put("annual_invest", round(annual, 6))
                .put("lumpsum_invest", round(lumpsum, 6))
                .put("roi", (int) roi)
                .put("inflation_rate", (int) inflation);
        goals.put(at, row);
        return StandInServer.json(counted(server, call).put("results", reply(new JSONArray().put(row))));
    }
}
