package com.fenvora.finnsys.standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's advisor wrapper (getArnInfo.php), sign-in (master.login.asp, where it is also the
 * SMS gateway for OTPs), the privacy page, and the session services gettxngw and family.
 */
public class SignIn {

    private static final Map<String, String> otps = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(StandInServer server) {
        server.route("www.sample-advisor.example/wrapper/getArnInfo.php", call -> {
            JSONArray found = server.find("advisors", call.fields.containsKey("mob") ? "mob" : "ARN_no", call.field(call.fields.containsKey("mob") ? "mob" : "arn").trim().toUpperCase());
            return StandInServer.json(found.length() == 0 ? new JSONObject().put("code", 0).put("msg", "No distributor found")
                    : new JSONObject().put("code", 1).put("result", found));
        });
        server.route("www.sample-advisor.example/finnsys/app/master.login.asp", call -> login(server, call));
        // the privacy policy the sign-in screen links to
        server.route("advisor-portal.example/app/disclaimer.html", call -> new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "text/html")
                .setBody("<html><body><h1>Disclaimer</h1><p>Mutual fund investments are subject to market risks. Read all scheme related documents carefully."
                        + " Your details are used only to serve your investments and are not shared.</p></body></html>"));
        server.portal("gettxngw", call -> {
            JSONObject investor = investor(server, call.field("invid"));
            JSONArray advisor = server.find("advisors", "ARN_no", investor == null ? "" : investor.optString("arn"));
            JSONArray gateway = new JSONArray();
            if (advisor.length() > 0) gateway.put(advisor.getJSONObject(0).getJSONObject("gateway"));
            return StandInServer.results(gateway);
        });
        server.portal("family", call -> {
            JSONArray families = server.find("families", "head", call.field("invid")), members = new JSONArray();
            if (families.length() == 0) return StandInServer.results(members);
            JSONArray ids = families.getJSONObject(0).getJSONArray("members");
            for (int i = 0; i < ids.length(); i++)
                members.put(new JSONObject().put("invid", Long.parseLong(ids.getString(i))).put("invname", investor(server, ids.getString(i)).getString("invname")));
            return StandInServer.json(new JSONObject().put("code", 1).put("group_id", families.getJSONObject(0).getString("group_id")).put("results", members));
        });
    }

    public static JSONObject investor(StandInServer server, String invid) {
        JSONArray found = server.find("investors", "invid", invid);
        return found.length() == 0 ? null : found.optJSONObject(0);
    }

    /** The OTP last sent to a mobile, as the SMS would show it. */
    public static String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** The portal's services require the signed-in user's log and pwd. */
    static boolean checkServiceLogin(StandInServer server, StandInServer.Call call) {
        for (JSONObject investor : StandInServer.each(server.find("investors", "usr", call.field("log"))))
            if (investor.optString("pwd").equals(call.field("pwd"))) return true;
        return false;
    }

    private static JSONObject reply(JSONArray results) throws Exception {
        return new JSONObject().put("code", results.length() > 0 ? 1 : 0).put("results", results);
    }

    private static okhttp3.mockwebserver.MockResponse login(StandInServer server, StandInServer.Call call) throws Exception {
        if (call.fields.containsKey("usr")) {
            JSONArray results = new JSONArray();
            for (JSONObject investor : StandInServer.each(server.find("investors", "usr", call.field("usr"))))
                if (investor.optString("pwd").equals(call.field("pwd"))) results.put(investor);
            return StandInServer.json(reply(results));
        }
        String mobile = call.field("mob");
        JSONArray investors = server.find("investors", "invmobile", "+91" + mobile);
        if (investors.length() == 0) return StandInServer.json(reply(investors));
        if (!call.fields.containsKey("otp")) {
            String otp = String.format("%06d", random.nextInt(1000000));
            otps.put(mobile, otp);
            System.out.println("[stand-in SMS] to " + mobile + ": your login OTP is " + otp);
            return StandInServer.json(new JSONObject().put("code", 1).put("msg", "OTP sent"));
        }
        if (!call.field("otp").equals(otps.get(mobile))) return StandInServer.json(reply(new JSONArray()));
        if (!call.fields.containsKey("invid")) return StandInServer.json(reply(investors));
        JSONObject chosen = investor(server, call.field("invid"));
        return StandInServer.json(reply(chosen != null && ("+91" + mobile).equals(chosen.optString("invmobile")) ? new JSONArray().put(chosen) : new JSONArray()));
    }
}
