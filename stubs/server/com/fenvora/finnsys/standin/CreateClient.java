package com.fenvora.finnsys.standin;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's account opening: the BSE masters (fund-house tools, XML), the NSE masters and
 * create-customer (the fintech gateway's callApi, XML), the KYC status by PAN, the BSE account API,
 * and the portal's svc getinvestordetails, generatebseclientcode, savebsecode and savenseiin. A new
 * account is checked field by field; a saved code or IIN goes to the data's "accounts".
 */
public class CreateClient {

    private static final String PAN = "[A-Z]{5}[0-9]{4}[A-Z]", IFSC = "[A-Z]{4}0[A-Z0-9]{6}", DATE = "\\d{2}/\\d{2}/\\d{4}";

    static void register(StandInServer server) {
        server.portal("getinvestordetails", call -> {
            JSONObject investor = SignIn.investor(server, call.fields.containsKey("invid") ? call.field("invid") : signedIn(server, call));
            JSONArray results = new JSONArray();
            if (investor != null) {
                JSONArray details = server.find("investor_details", "invid", investor.getString("invid"));
                JSONObject result = details.length() > 0 ? new JSONObject(details.getJSONObject(0).toString()) : new JSONObject();
                result.remove("invid");
                results.put(result.put("name", investor.getString("invname")).put("dob", investor.getString("invdob"))
                        .put("email", investor.getString("invemail")).put("mobile", investor.getString("invmobile").replace("+91", "")));
            }
            return StandInServer.results(results);
        });
        server.portal("generatebseclientcode", call -> {
            String invid = signedIn(server, call), code;
            int n = 0;
            do code = String.format("FV%s%02d", invid, ++n); while (server.find("bse_client_codes", "code", code).length() > 0);
            server.data.getJSONArray("bse_client_codes").put(new JSONObject().put("code", code).put("invid", invid));
            return StandInServer.json(new JSONObject().put("code", 1).put("bsecode", code));
        });
        server.route("www.sample-advisor.example/mftools/websvc/bse.", call -> {
            String name = call.path.substring(call.path.lastIndexOf("bse.") + 4).replace(".asp", "");
            switch (name) {
                case "tax": return xml(master(server, "tax", "tax_master", "tax_status_code", "tax_status_desc"));
                case "holding": return xml(master(server, "holding", "holding_nature", "hold_nature_code", "hold_nature_desc"));
                case "occupation": return xml(master(server, "occupation", "occupation_master", "occupation_code", "occupation_desc"));
                case "country": return xml(master(server, "country", "country_master", "country_code", "country_name"));
                case "state": return xml(master(server, "state", "state", "STATE_CODE", "STATE_NAME"));
                case "actype": return xml(master(server, "account_type", "actype", "ACC_TYPE", "DESCRIPTION"));
                default: return new MockResponse().setResponseCode(404);
            }
        });
        server.route("api.sample-backend.example/nse/v1/callApi", call -> {
            boolean known = "GET".equals(call.method) || "CREATECUSTOMER".equals(call.field("apiName"));
            if (!known) return new MockResponse().setResponseCode(404).setBody("no stand-in for apiName " + call.field("apiName"));
            if (!credentials(server, call.field("userName"), call.field("password")) || !portalRoot(server, call.field("baseUrl")))
                return xml("<service_return_code>1</service_return_code><return_msg>Invalid NSE credentials</return_msg>");
            if ("POST".equals(call.method)) return createCustomer(server, call.body);
            switch (call.field("apiName")) {
                case "TAX": return xml(master(server, "tax", "tax_master", "tax_status_code", "tax_status_desc"));
                case "HOLDING_NATURE": return xml(master(server, "holding", "holding_nature", "hold_nature_code", "hold_nature_desc"));
                case "OCCUPATION": return xml(master(server, "occupation", "occupation_master", "occupation_code", "occupation_desc"));
                case "COUNTRY": return xml(master(server, "country", "country_master", "country_code", "country_name"));
                case "STATE": return xml(master(server, "state", "state_master", "state_code", "state_name"));
                case "BANK": return xml(master(server, "bank", "BANK_MASTER", "BANK_CODE", "BANK_NAME"));
                case "ACCOUNT_TYPE": return xml(master(server, "account_type", "account_type", "acc_type", "description"));
                default: return xml("<service_return_code>2</service_return_code><return_msg>Unknown master</return_msg>");
            }
        });
        server.route("api.sample-backend.example/kyc/v1/status", call -> {
            JSONObject investor = SignIn.investor(server, call.field("investorId"));
            if (investor == null || !investor.getString("arn").equals(call.field("arn")))
                return StandInServer.json(new JSONObject().put("success", false).put("message", "Unknown investor")).setResponseCode(403);
            JSONArray found = server.find("kyc_status", "pan", call.field("pan"));
            if (found.length() == 0) return StandInServer.json(new JSONObject().put("success", false).put("message", "PAN not found")).setResponseCode(404);
            return StandInServer.json(new JSONObject().put("success", true).put("data", new JSONObject().put("kycStatus", found.getJSONObject(0).getString("kycStatus"))));
        });
        server.route("api.sample-backend.example/bse/v2/account", call -> {
            JSONObject request = new JSONObject(call.body);
            String error = bseError(server, request);
            if (error == null) server.data.getJSONArray("bse_accounts").put(request);
            return StandInServer.json(new JSONObject().put("success", error == null).put("message", error == null ? "Client registered" : error));
        });
        server.portal("savebsecode", call -> save(server, call, "BSE", server.find("bse_accounts", "clientCode", call.field("bsecode"))));
        server.portal("savenseiin", call -> save(server, call, "NSE", server.find("nse_customers", "iin", call.field("iin"))));
    }

    private static String signedIn(StandInServer server, StandInServer.Call call) {
        return server.find("investors", "usr", call.field("log")).optJSONObject(0).optString("invid");
    }

    private static boolean credentials(StandInServer server, String user, String password) {
        for (JSONObject investor : StandInServer.each(server.find("investors", "usr", user)))
            if (investor.optString("pwd").equals(password)) return true;
        return false;
    }

    /** The gateway's baseUrl is the advisor's site, URL-encoded by the app and again as a query value. */
    private static boolean portalRoot(StandInServer server, String baseUrl) throws Exception {
        return server.find("advisors", "url", URLDecoder.decode(baseUrl, "UTF-8")).length() > 0;
    }

    private static MockResponse xml(String content) {
        return new MockResponse().setHeader("Content-Type", "text/xml").setBody("<DataSet>" + content + "</DataSet>");
    }

    private static String master(StandInServer server, String list, String entry, String code, String name) throws Exception {
        StringBuilder out = new StringBuilder("<service_return_code>0</service_return_code>");
        JSONArray rows = server.data.getJSONObject("client_masters").getJSONArray(list);
        for (int i = 0; i < rows.length(); i++)
            out.append(String.format("<%1$s><%2$s>%4$s</%2$s><%3$s>%5$s</%3$s></%1$s>", entry, code, name, rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getString(1)));
        return out.toString();
    }

    /** The name a master gives a code, or null for a code it does not hold. */
    private static String described(StandInServer server, String list, String code) throws Exception {
        JSONArray rows = server.data.getJSONObject("client_masters").getJSONArray(list);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONArray(i).getString(0).equals(code)) return rows.getJSONArray(i).getString(1);
        return null;
    }

    private static boolean minor(String taxStatus) {
        return taxStatus.matches("02|26|28|42");
    }

    private static String bseError(StandInServer server, JSONObject r) throws Exception {
        if (!credentials(server, r.optString("userName"), r.optString("password"))) return "Invalid credentials.";
        if (server.find("bse_client_codes", "code", r.optString("clientCode")).length() == 0) return "Unknown client code.";
        if (server.find("bse_accounts", "clientCode", r.optString("clientCode")).length() > 0) return "Client code already registered.";
        if (r.optString("applicantFirstName").isEmpty()) return "Applicant first name is required.";
        if (described(server, "tax", r.optString("taxStatus")) == null) return "Invalid tax status.";
        if (described(server, "holding", r.optString("holdingNature")) == null) return "Invalid holding nature.";
        if (described(server, "occupation", r.optString("occupationCode")) == null) return "Invalid occupation.";
        if (!r.optString("applicantGender").matches("[MF]")) return "Invalid gender.";
        if (!r.optString("applicantDob").matches(DATE)) return "Invalid date of birth.";
        boolean minor = minor(r.optString("taxStatus"));
        if (!minor && !r.optString("applicantPan").matches(PAN)) return "Invalid PAN of applicant 1.";
        if (minor && !r.optString("guardianPan").matches(PAN)) return "Invalid PAN of the guardian.";
        if (!r.optString("holdingNature").equals("SI") && !r.optString("secondApplicantPan").matches(PAN)) return "Invalid PAN of applicant 2.";
        if (r.optString("applicantAddLine1").isEmpty() || r.optString("applicantCity").isEmpty()) return "Address is required.";
        if (described(server, "state", r.optString("applicantState")) == null) return "Invalid state.";
        if (!r.optString("applicantPinCode").matches("\\d{6}")) return "Invalid pin code.";
        if (!r.optString("applicantMobile").matches("\\d{10}")) return "Invalid mobile number.";
        if (!r.optString("applicantEmail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Invalid email.";
        if (r.optString("bankName").isEmpty() || r.optString("bankBranch").isEmpty()) return "Bank and branch are required.";
        if (described(server, "account_type", r.optString("accountType1")) == null) return "Invalid account type.";
        if (!r.optString("accountNo1").matches("\\d{9,18}")) return "Invalid account number.";
        if (!r.optString("ifscCode1").matches(IFSC)) return "Invalid IFSC code.";
        if (!r.optString("applicantSignature").matches("[A-Za-z0-9+/=]{16,}")) return "The signature of applicant 1 is required.";
        return null;
    }

    private static MockResponse createCustomer(StandInServer server, String body) throws Exception {
        JSONObject r = new JSONObject();
        Matcher element = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body);
        while (element.find()) r.put(element.group(1), element.group(2).trim());
        String error = null;
        if (!r.optString("inv_name").matches(".*\\S.*")) error = "Investor name is required.";
        else if (described(server, "tax", r.optString("tax_status")) == null) error = "Invalid tax status.";
        else if (described(server, "holding", r.optString("hold_nature")) == null) error = "Invalid holding nature.";
        else if (described(server, "occupation", r.optString("occupation")) == null) error = "Invalid occupation.";
        else if (!r.optString("dob").matches(DATE)) error = "Invalid date of birth.";
        else if (!minor(r.optString("tax_status")) && !r.optString("pan").matches(PAN)) error = "Invalid PAN.";
        else if (!r.optString("hold_nature").equals("SI") && !r.optString("jh1_pan").matches(PAN)) error = "Invalid PAN of joint holder 1.";
        else if (r.optString("addr1").isEmpty() || r.optString("city").isEmpty()) error = "Address is required.";
        else if (described(server, "state", r.optString("state")) == null) error = "Invalid state.";
        else if (!r.optString("pincode").matches("\\d{6}")) error = "Invalid pin code.";
        else if (!r.optString("mobile_no").matches("\\d{10}")) error = "Invalid mobile number.";
        else if (!r.optString("email").contains("@")) error = "Invalid email.";
        else if (described(server, "bank", r.optString("bank_name")) == null) error = "Invalid bank.";
        else if (described(server, "account_type", r.optString("acc_type")) == null) error = "Invalid account type.";
        else if (!r.optString("acc_no").matches("\\d{9,18}")) error = "Invalid account number.";
        else if (!r.optString("ifsc_code").matches(IFSC)) error = "Invalid IFSC code.";
        if (error != null) return xml("<service_return_code>2</service_return_code><return_msg>" + error + "</return_msg>");
        String iin = String.valueOf(5011000000L + server.data.getJSONArray("nse_customers").length() + 1);
        server.data.getJSONArray("nse_customers").put(r.put("iin", iin));
        return xml("<service_return_code>0</service_return_code><iin>" + iin + "</iin>");
    }

    /** Lists a created account for the investor, with the gateway of the investor's advisor. */
    private static MockResponse save(StandInServer server, StandInServer.Call call, String gateway, JSONArray created) throws Exception {
        JSONObject investor = SignIn.investor(server, call.field("invid"));
        JSONArray advisor = server.find("advisors", "ARN_no", investor == null ? "" : investor.getString("arn"));
        if (created.length() == 0 || advisor.length() == 0 || !gateway.equals(advisor.getJSONObject(0).getJSONObject("gateway").getString("GWNAME")))
            return StandInServer.json(new JSONObject().put("code", 0).put("msg", "No such " + gateway + " account for this investor."));
        JSONObject a = created.getJSONObject(0), account = new JSONObject().put("invid", investor.getString("invid")).put("GWNAME", gateway)
                .put("INV_ID", Long.parseLong(investor.getString("invid")));
        if ("BSE".equals(gateway)) {
            account.put("INV_NAME", (a.optString("applicantFirstName") + " " + a.optString("applicantLastName")).trim()).put("CODE", a.getString("clientCode"))
                    .put("INV_PAN", a.optString("applicantPan")).put("FH_PAN_NO", a.optString("applicantPan"))
                    .put("HOLD_NATURE", a.getString("holdingNature")).put("HOLD_NATURE_DESC", described(server, "holding", a.getString("holdingNature"))).put("TAX_STATUS_DESC", described(server, "tax", a.getString("taxStatus")))
                    .put("BANK_NAME", a.getString("bankName")).put("BANK_AC_NO", a.getString("accountNo1")).put("AC_NO", a.getString("accountNo1"))
                    .put("NOM1_NAME", a.optString("nomineeName1"));
        } else {
            account.put("INV_NAME", a.getString("inv_name")).put("IIN", a.getString("iin")).put("IS_IIN_ACTIVE", "Y")
                    .put("INV_PAN", a.optString("pan")).put("FH_PAN_NO", a.optString("pan"))
                    .put("HOLD_NATURE", a.getString("hold_nature")).put("HOLD_NATURE_DESC", described(server, "holding", a.getString("hold_nature"))).put("TAX_STATUS_DESC", described(server, "tax", a.getString("tax_status")))
                    .put("BANK_NAME", described(server, "bank", a.getString("bank_name"))).put("BANK_AC_NO", a.getString("acc_no")).put("AC_NO", a.getString("acc_no"))
                    .put("NOM1_NAME", a.optString("nominee1_name"));
        }
        server.data.getJSONArray("accounts").put(account);
        return StandInServer.json(new JSONObject().put("code", 1).put("msg", "Saved"));
    }
}
