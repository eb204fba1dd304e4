package com.fenvora.finnsys.standin;

import org.json.JSONObject;

/**
 * The stand-in's risk profiling: svc riskprofiling.basic and riskprofiling.detail. Each answer
 * comes as its score (a whole number 1..10); a request missing one, or with a score out of range,
 * is refused with code 0. The investor is investor_id when sent, else the signed-in user.
 * basic keeps the sum of its five scores on the investor as risk_basic_score; detail needs it and
 * adds its six scores: risk_score = basic + detail (33..95 with the app's options), and
 * risk_profile = "Conservative" below 55, "Moderate" from 55 to 74, "Aggressive" from 75.
 * Both keys are kept on the investor in `investors` and sent back with code 1.
 */
public class RiskProfile {

    static final String[] BASIC = {"qualification", "occupation", "emp_level", "earning_members", "dependent_members"};
    static final String[] DETAIL = {"have_home", "saving_perc", "savings_acc", "investment_exp", "investment_dec", "define_risk"};

    static void register(StandInServer server) {
        server.portal("riskprofiling.basic", call -> {
            JSONObject investor = investor(server, call);
            int score = score(call, BASIC);
            if (investor == null || score < 0) return refused("An answer is missing.");
            investor.put("risk_basic_score", score);
            return StandInServer.json(new JSONObject().put("code", 1));
        });
        server.portal("riskprofiling.detail", call -> {
            JSONObject investor = investor(server, call);
            int score = score(call, DETAIL);
            if (investor == null || score < 0) return refused("An answer is missing.");
            if (!investor.has("risk_basic_score")) return refused("Answer the basic questions first.");
            int total = investor.getInt("risk_basic_score") + score;
            investor.put("risk_score", total).put("risk_profile", band(total));
            return StandInServer.json(new JSONObject().put("code", 1).put("risk_profile", band(total)).put("risk_score", total));
        });
    }

    static String band(int score) {
        return score < 55 ? "Conservative" : score < 75 ? "Moderate" : "Aggressive";
    }

    /** The sum of the answers' scores, or -1 when one is missing or not a score. */
    private static int score(StandInServer.Call call, String[] answers) {
        int sum = 0;
        for (String answer : answers) {
            if (!call.field(answer).matches("\\d{1,2}")) return -1;
            int value = Integer.parseInt(call.field(answer));
            if (value < 1 || value > 10) return -1;
            sum += value;
        }
        return sum;
    }

    private static JSONObject investor(StandInServer server, StandInServer.Call call) {
        if (call.fields.containsKey("investor_id")) return SignIn.investor(server, call.field("investor_id"));
        return StandInServer.each(server.find("investors", "usr", call.field("log"))).stream().findFirst().orElse(null);
    }

    private static okhttp3.mockwebserver.MockResponse refused(String message) throws Exception {
        return StandInServer.json(new JSONObject().put("code", 0).put("msg", message));
    }
}
