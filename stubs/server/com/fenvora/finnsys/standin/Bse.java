/*
 * register hooks each handler onto the server, and soap flattens every SOAP body into a map of
 * leaf texts plus the operation. getPassword and GetAccessToken issue random hex tokens, kept in
 * static maps from token to member id, so a session must be fetched first and its token sent back
 * as Password or EncryptedPassword. These maps are shared by every server in the process and are
 * never cleared. order checks the credentials, then the client, then the transaction number, then
 * the order's kind, and appends accepted orders to bse_orders. MFAPI flag 03 links to the payment
 * page, which marks the client's pending orders PAID.
 */
package com.fenvora.finnsys.standin;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for BSE StarMF (https://www.bsestarmf.in/): the order service (MFOrderEntry: getPassword,
 * orderEntryParam, switchOrderEntryParam, xsipOrderEntryParam), the StarMF web service
 * (getPassword, MFAPI flag 03 payment link and 06 mandate registration, GetAccessToken,
 * MandateDetails) and its payment page; plus the advisor portal's payment return page and its
 * services getcart, deletecart, msgtoclient and getaccounts.
 * Requests are SOAP 1.2 as the app writes them, read by local element name in any order; the
 * credentials are the advisor's gateway (data advisors[].gateway), orders are checked against
 * accounts, schemes (BSE_CODE) and holdings, and kept in data bse_orders; mandates are data
 * mandates (client_code, MandateId, MandateType, Status, Amount, BankName, BankAccNo). Replies
 * are compact, with the result unprefixed, as BSE sends them: the app's mandate parsers read
 * events without skipping whitespace, so indentation would hide the values.
 */
public class Bse {

    private static final String ORDER_NS = "http://bsestarmf.in/";
    private static final String STAR_NS = "http://www.bsestarmf.in/2016/01/";
    private static final SecureRandom random = new SecureRandom();
    /** Session passwords issued, to the member id they were issued for. */
    private static final Map<String, String> orderPasswords = new HashMap<>(), starPasswords = new HashMap<>(), accessTokens = new HashMap<>();

    static void register(StandInServer server) {
        server.portal("getcart", call -> StandInServer.results(server.find("cart", "invid", call.field("invid"))));
        server.portal("deletecart", call -> {
            List<String> ids = Arrays.asList(call.field("del").split(","));
            JSONArray cart = server.data.getJSONArray("cart");
            for (int i = cart.length() - 1; i >= 0; i--)
                if (cart.getJSONObject(i).optString("invid").equals(call.field("invid")) && ids.contains(cart.getJSONObject(i).optString("id")))
                    cart.remove(i);
            return StandInServer.results(server.find("cart", "invid", call.field("invid")));
        });
        server.portal("msgtoclient", call -> {
            if (call.field("ntitle").isEmpty() || call.field("nbody").isEmpty()) return StandInServer.json(new JSONObject().put("code", 0));
            list(server, "messages").put(new JSONObject().put("usr", call.field("log")).put("msgtyp", call.field("msgtyp"))
                    .put("ntitle", call.field("ntitle")).put("nbody", call.field("nbody")));
            return StandInServer.json(new JSONObject().put("code", 1));
        });
        server.portal("getaccounts", call -> {
            JSONArray accounts = new JSONArray();
            for (JSONObject account : StandInServer.each(server.find("accounts", "invid", call.field("invid"))))
                if (account.getString("GWNAME").equalsIgnoreCase(call.field("gwname"))) accounts.put(account);
            return StandInServer.results(accounts);
        });
        server.route("www.bsestarmf.in/MFOrderEntry", call -> {
            // data bse_offline: the order service is down, as in BSE's nightly maintenance
            if (server.data.optBoolean("bse_offline")) return new MockResponse().setResponseCode(503).setBody("Service Unavailable");
            Map<String, String> f = soap(call.body);
            String op = f.get("#op");
            // data bse_offline_scheme: orders of this scheme code meet the service down
            if (f.containsKey("SchemeCd") && f.get("SchemeCd").equals(server.data.optString("bse_offline_scheme", null)))
                return new MockResponse().setResponseCode(503).setBody("Service Unavailable");
            if ("getPassword".equals(op)) {
                JSONObject gateway = gateway(server, f.get("UserId"));
                if (gateway == null || !gateway.getString("BSE_PWD").equals(f.get("Password")) || !"abcd1234".equals(f.get("PassKey")))
                    return reply(ORDER_NS, "MFOrderEntry/", op, "101|FAILED: INVALID USER ID OR PASSWORD");
                return reply(ORDER_NS, "MFOrderEntry/", op, "100|" + issue(orderPasswords, gateway));
            }
            if ("orderEntryParam".equals(op) || "switchOrderEntryParam".equals(op) || "xsipOrderEntryParam".equals(op))
                return reply(ORDER_NS, "MFOrderEntry/", op, order(server, op, f));
            return new MockResponse().setResponseCode(400).setBody("unknown operation " + op);
        });
        server.route("www.bsestarmf.in/StarMFWebService", call -> {
            Map<String, String> f = soap(call.body);
            String op = f.get("#op");
            JSONObject gateway = gateway(server, f.get("UserId"));
            boolean member = gateway != null && gateway.getString("BSE_MEMBER_ID").equals(f.get("MemberId"))
                    && gateway.getString("BSE_PWD").equals(f.get("Password")) && "abcd1234".equals(f.get("PassKey"));
            if ("getPassword".equals(op))
                return reply(STAR_NS, "IStarMFWebService/", op, member ? "100|" + issue(starPasswords, gateway) : "101|FAILED: INVALID USER ID OR PASSWORD");
            if ("MFAPI".equals(op))
                return reply(STAR_NS, "IStarMFWebService/", op, mfapi(server, gateway, f));
            if ("GetAccessToken".equals(op)) {
                boolean ok = member && "MANDATE".equals(f.get("RequestType"));
                return soapReply(STAR_NS, "IStarMFWebService/", op, "<GetAccessTokenResult xmlns:b=\"http://schemas.datacontract.org/2004/07/StarMFWebService\">"
                        + "<b:ResponseString>" + (ok ? issue(accessTokens, gateway) : "INVALID USER ID OR PASSWORD") + "</b:ResponseString>"
                        + "<b:Status>" + (ok ? "100" : "101") + "</b:Status></GetAccessTokenResult>");
            }
            if ("MandateDetails".equals(op)) return mandateDetails(server, f);
            return new MockResponse().setResponseCode(400).setBody("unknown operation " + op);
        });
        // the payment page: pays the client's orders awaiting payment, then returns to the advisor's page
        server.route("www.bsestarmf.in/ClientOrderPayment", call -> {
            // Loading this page is enough to mark the orders PAID, with no bank step, unlike BSE's
            // page, which sends the client through a bank payment first.
            for (JSONObject order : StandInServer.each(server.find("bse_orders", "client_code", call.field("client"))))
                if ("PAYMENT PENDING".equals(order.getString("status"))) order.put("status", "PAID");
            return new MockResponse().setResponseCode(302).setHeader("Location", call.field("return"));
        });
        server.route("www.sample-advisor.example/finnsys/app/txn.return.html", call ->
                new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>Payment received.</body></html>"));
    }

    /** The request's body operation ("#op") and every leaf element's text, by local name. */
    static Map<String, String> soap(String xml) throws Exception {
        Map<String, String> fields = new HashMap<>();
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (local(element.getParentNode()).equals("Body") && !fields.containsKey("#op")) fields.put("#op", local(element));
            boolean leaf = true;
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
                leaf &= child.getNodeType() != Node.ELEMENT_NODE;
            if (leaf) fields.put(local(element), element.getTextContent().trim());
        }
        return fields;
    }

    private static String local(Node node) {
        return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
    }

    private static MockResponse reply(String ns, String service, String op, String result) {
        return soapReply(ns, service, op, "<" + op + "Result>" + result.replace("&", "&amp;").replace("<", "&lt;") + "</" + op + "Result>");
    }

    private static MockResponse soapReply(String ns, String service, String op, String result) {
        return new MockResponse().setHeader("Content-Type", "application/soap+xml; charset=utf-8").setBody(
                "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                        + "<s:Header><a:Action s:mustUnderstand=\"1\">" + ns + service + op + "Response</a:Action></s:Header>"
                        + "<s:Body><" + op + "Response xmlns=\"" + ns + "\">" + result + "</" + op + "Response></s:Body></s:Envelope>");
    }

    static JSONArray list(StandInServer server, String key) throws Exception {
        if (!server.data.has(key)) server.data.put(key, new JSONArray());
        return server.data.getJSONArray(key);
    }

    /** The gateway of the advisor whose BSE user this is. */
    private static JSONObject gateway(StandInServer server, String userId) {
        for (JSONObject advisor : StandInServer.each(server.data.optJSONArray("advisors")))
            if (advisor.optJSONObject("gateway") != null && advisor.optJSONObject("gateway").optString("BSE_USER_ID").equals(userId))
                return advisor.optJSONObject("gateway");
        return null;
    }

    private static String issue(Map<String, String> passwords, JSONObject gateway) throws Exception {
        String token = Long.toHexString(random.nextLong()).toUpperCase();
        passwords.put(token, gateway.getString("BSE_MEMBER_ID"));
        return token;
    }

    /** The BSE account of a client code whose investor is with this member, or null. */
    private static JSONObject client(StandInServer server, String code, String memberId) throws Exception {
        for (JSONObject account : StandInServer.each(server.find("accounts", "CODE", code))) {
            JSONObject investor = SignIn.investor(server, account.getString("invid"));
            JSONArray advisor = server.find("advisors", "ARN_no", investor == null ? "" : investor.getString("arn"));
            if ("BSE".equals(account.getString("GWNAME")) && advisor.length() > 0
                    && advisor.getJSONObject(0).getJSONObject("gateway").getString("BSE_MEMBER_ID").equals(memberId)) return account;
        }
        return null;
    }

    private static JSONObject holding(StandInServer server, String invid, String folio, String schemeId) {
        for (JSONObject holding : StandInServer.each(server.find("holdings", "folio", folio)))
            if (holding.optString("invid").equals(invid) && holding.optString("scheme_id").equals(schemeId)) return holding;
        return null;
    }

    /** The scheme of a BSE code; "-L0" marks the same scheme's cut-off bound order code. */
    private static JSONObject scheme(StandInServer server, String code) {
        JSONArray found = server.find("schemes", "BSE_CODE", code.replaceAll("-L0$", ""));
        return code.isEmpty() || found.length() == 0 ? null : found.optJSONObject(0);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Checks and numbers an order; BSE's 8 pipe fields, flag 0 when accepted, 1 with the remark when not. */
    private static String order(StandInServer server, String op, Map<String, String> f) throws Exception {
        boolean sip = op.startsWith("xsip");
        String transNo = f.get(sip ? "UniqueRefNo" : "TransNo"), user = f.get(sip ? "UserId" : op.startsWith("switch") ? "UserId" : "UserID");
        String memberId = f.getOrDefault(sip ? "MemberCode" : "MemberId", ""), code = f.getOrDefault("ClientCode", "");
        JSONObject gateway = gateway(server, user), account = client(server, code, memberId);
        JSONObject order = new JSONObject().put("trans_no", transNo).put("client_code", code).put("operation", op);
        String error = null;
        if (gateway == null || !memberId.equals(orderPasswords.get(f.get("Password"))) || !gateway.getString("BSE_MEMBER_ID").equals(memberId))
            error = "FAILED: USER ID / SESSION PASSWORD IS INVALID";
        else if (account == null) error = "FAILED: CLIENT CODE " + code + " DOES NOT EXIST FOR MEMBER " + memberId;
        else if (transNo == null || transNo.isEmpty() || server.find("bse_orders", "trans_no", transNo).length() > 0)
            error = "FAILED: DUPLICATE OR EMPTY TRANSACTION NUMBER";
        else if (sip) error = sipOrder(server, f, account, order);
        else if (op.startsWith("switch")) error = switchOrder(server, f, account, order);
        else error = lumpsumOrder(server, f, account, order);
        String orderId = "0";
        if (error == null) {
            orderId = String.valueOf(1000001 + list(server, "bse_orders").length());
            list(server, "bse_orders").put(order.put("order_id", orderId));
        }
        String remarks = error != null ? error : "ORD CONF: Your Request for " + order.getString("kind") + " in " + order.getString("scheme_name")
                + " is confirmed for CLIENT " + code + " ORDER NO: " + orderId;
        return sip ? "NEW|" + transNo + "|" + memberId + "|" + code + "|" + user + "|" + (error == null ? orderId : "0") + "|" + remarks + "|" + (error == null ? "0" : "1")
                : "NEW|" + transNo + "|" + orderId + "|" + user + "|" + memberId + "|" + code + "|" + remarks + "|" + (error == null ? "0" : "1");
    }

    private static String lumpsumOrder(StandInServer server, Map<String, String> f, JSONObject account, JSONObject order) throws Exception {
        JSONObject scheme = scheme(server, f.get("SchemeCd"));
        if (scheme == null) return "FAILED: SCHEME CODE " + f.get("SchemeCd") + " DOES NOT EXIST";
        String cutoff = server.data.optString("bse_cutoff", "14:00");
        if (f.get("SchemeCd").endsWith("-L0") && LocalTime.now(ZoneId.of("Asia/Kolkata")).isAfter(LocalTime.parse(cutoff)))
            return "FAILED: CUT OFF TIME CROSSED FOR " + f.get("SchemeCd") + " (" + cutoff + ")";
        order.put("scheme_name", scheme.getString("SCHEME_NAME")).put("scheme_id", scheme.get("SCHEME_ID")).put("folio", f.get("FolioNo"));
        double amount = number(f.get("OrderVal")), units = number(f.get("Qty"));
        if ("P".equals(f.get("BuySell"))) {
            if (amount < scheme.optDouble("MIN_AMOUNT", 0) || amount <= 0)
                return "FAILED: MINIMUM PURCHASE AMOUNT FOR THIS SCHEME IS " + scheme.optInt("MIN_AMOUNT");
            if ("ADDITIONAL".equals(f.get("BuySellType")) && holding(server, account.getString("invid"), f.get("FolioNo"), scheme.getString("SCHEME_ID")) == null)
                return "FAILED: FOLIO " + f.get("FolioNo") + " NOT FOUND FOR ADDITIONAL PURCHASE";
            order.put("kind", "PURCHASE").put("amount", amount).put("status", "PAYMENT PENDING");
            return null;
        }
        if (!"R".equals(f.get("BuySell"))) return "FAILED: BUY SELL FLAG MUST BE P OR R";
        String error = units(server, account, f.get("FolioNo"), scheme, "Y".equals(f.get("AllRedeem")), units, amount, "REDEMPTION");
        order.put("kind", "REDEMPTION").put("amount", amount).put("units", units).put("all_units", f.get("AllRedeem")).put("status", "PLACED");
        return error;
    }

    /** A sale from a folio: all units, or units or an amount within what the folio holds. */
    private static String units(StandInServer server, JSONObject account, String folio, JSONObject scheme, boolean all, double units, double amount, String kind) throws Exception {
        JSONObject holding = holding(server, account.getString("invid"), folio, scheme.getString("SCHEME_ID"));
        if (holding == null) return "FAILED: FOLIO " + folio + " DOES NOT HOLD " + scheme.getString("SCHEME_NAME");
        if (all) return null;
        if (units <= 0 && amount <= 0) return "FAILED: " + kind + " UNITS OR AMOUNT IS REQUIRED";
        if (units > holding.getDouble("units"))
            return "FAILED: " + kind + " UNITS " + units + " EXCEED THE UNITS HELD (" + holding.getDouble("units") + ") IN FOLIO " + folio;
        if (amount > Holdings.value(server, holding))
            return "FAILED: " + kind + " AMOUNT EXCEEDS THE VALUE HELD IN FOLIO " + folio;
        return null;
    }

    private static String switchOrder(StandInServer server, Map<String, String> f, JSONObject account, JSONObject order) throws Exception {
        JSONObject from = scheme(server, f.get("FromSchemeCd")), to = scheme(server, f.get("ToSchemeCd"));
        if (from == null || to == null) return "FAILED: SCHEME CODE " + (from == null ? f.get("FromSchemeCd") : f.get("ToSchemeCd")) + " DOES NOT EXIST";
        if (!"SO".equals(f.get("BuySell"))) return "FAILED: BUY SELL FLAG MUST BE SO";
        double amount = number(f.get("OrderVal")), units = number(f.get("SwitchUnits"));
        order.put("kind", "SWITCH").put("scheme_name", from.getString("SCHEME_NAME") + " to " + to.getString("SCHEME_NAME"))
                .put("scheme_id", from.get("SCHEME_ID")).put("to_scheme_id", to.get("SCHEME_ID")).put("folio", f.get("FolioNo"))
                .put("amount", amount).put("units", units).put("all_units", f.get("AllUnitsFlag")).put("status", "PLACED");
        return units(server, account, f.get("FolioNo"), from, "Y".equals(f.get("AllUnitsFlag")), units, amount, "SWITCH");
    }

    private static String sipOrder(StandInServer server, Map<String, String> f, JSONObject account, JSONObject order) throws Exception {
        JSONObject scheme = scheme(server, f.get("SchemeCode"));
        if (scheme == null) return "FAILED: SCHEME CODE " + f.get("SchemeCode") + " DOES NOT EXIST";
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            format.parse(f.get("StartDate"));
        } catch (Exception e) {
            return "FAILED: START DATE " + f.get("StartDate") + " IS NOT DD/MM/YYYY";
        }
        if (!Arrays.asList("WEEKLY", "MONTHLY", "QUARTERLY", "SEMI-ANNUALLY", "ANNUALLY").contains(f.get("FrequencyType")))
            return "FAILED: INVALID FREQUENCY TYPE";
        if (number(f.get("NoOfInstallment")) <= 0) return "FAILED: NUMBER OF INSTALLMENTS MUST BE MORE THAN ZERO";
        double amount = number(f.get("InstallmentAmount"));
        if (amount <= 0 || amount < scheme.optDouble("MIN_AMOUNT", 0))
            return "FAILED: MINIMUM INSTALLMENT AMOUNT FOR THIS SCHEME IS " + scheme.optInt("MIN_AMOUNT");
        String mandateId = f.getOrDefault("MandateID", "").isEmpty() ? f.getOrDefault("Param2", "") : f.get("MandateID");
        boolean mandate = false;
        for (JSONObject found : StandInServer.each(server.find("mandates", "MandateId", mandateId)))
            mandate |= found.getString("client_code").equals(account.getString("CODE"));
        if (!mandate) return "FAILED: MANDATE " + mandateId + " IS NOT REGISTERED FOR CLIENT " + account.getString("CODE");
        order.put("kind", "XSIP REGISTRATION").put("scheme_name", scheme.getString("SCHEME_NAME")).put("scheme_id", scheme.get("SCHEME_ID"))
                .put("amount", amount).put("installments", f.get("NoOfInstallment")).put("frequency", f.get("FrequencyType"))
                .put("start_date", f.get("StartDate")).put("mandate_id", mandateId)
                .put("status", "Y".equals(f.get("FirstOrderFlag")) ? "PAYMENT PENDING" : "PLACED");
        return null;
    }

    /** MFAPI: flag 03 gives the payment link, flag 06 registers a mandate. */
    private static String mfapi(StandInServer server, JSONObject gateway, Map<String, String> f) throws Exception {
        String memberId = starPasswords.get(f.get("EncryptedPassword"));
        if (gateway == null || !gateway.getString("BSE_MEMBER_ID").equals(memberId)) return "101|FAILED: SESSION PASSWORD IS INVALID";
        String[] param = f.get("param").split("\\|", -1);
        if ("03".equals(f.get("Flag"))) {
            if (param.length != 3 || !param[0].equals(memberId) || client(server, param[1], memberId) == null || !param[2].startsWith("http"))
                return "101|FAILED: PARAM MUST BE MEMBER CODE|CLIENT CODE|RETURN URL";
            boolean pending = false;
            for (JSONObject order : StandInServer.each(server.find("bse_orders", "client_code", param[1])))
                pending |= "PAYMENT PENDING".equals(order.getString("status"));
            if (!pending) return "101|NO ORDER IS AWAITING PAYMENT FOR CLIENT " + param[1];
            return "100|https://www.bsestarmf.in/ClientOrderPayment/pay?client=" + URLEncoder.encode(param[1], "UTF-8")
                    + "&return=" + URLEncoder.encode(param[2], "UTF-8");
        }
        if ("06".equals(f.get("Flag"))) {
            if (param.length != 9 || client(server, param[0], memberId) == null) return "101|FAILED: CLIENT CODE DOES NOT EXIST";
            if (number(param[1]) <= 0) return "101|FAILED: MANDATE AMOUNT IS REQUIRED";
            if (!Arrays.asList("X", "I", "N").contains(param[2])) return "101|FAILED: MANDATE TYPE MUST BE X, I OR N";
            if (param[3].isEmpty() || !param[5].matches("[A-Z]{4}0[A-Z0-9]{6}")) return "101|FAILED: INVALID BANK ACCOUNT OR IFSC";
            String mandateId = "BSE" + (100000000000L + list(server, "mandates").length() + 1);
            list(server, "mandates").put(new JSONObject().put("client_code", param[0]).put("MandateId", mandateId)
                    .put("MandateType", "X".equals(param[2]) ? "XSP" : "I".equals(param[2]) ? "ISP" : "NET").put("Status", "REGISTERED BY MEMBER")
                    .put("Amount", number(param[1])).put("BankName", param[5].substring(0, 4) + " BANK").put("BankAccNo", param[3]));
            return "100|MANDATE REGISTRATION DONE SUCCESSFULLY|" + mandateId;
        }
        return "101|FAILED: FLAG " + f.get("Flag") + " IS NOT SUPPORTED";
    }

    private static MockResponse mandateDetails(StandInServer server, Map<String, String> f) throws Exception {
        String memberId = accessTokens.get(f.get("EncryptedPassword")), status = "100", message;
        StringBuilder records = new StringBuilder();
        if (memberId == null || !memberId.equals(f.get("MemberCode"))) {
            status = "101";
            message = "INVALID ACCESS TOKEN";
        } else if (client(server, f.get("ClientCode"), memberId) == null) {
            status = "101";
            message = "CLIENT CODE " + f.get("ClientCode") + " DOES NOT EXIST";
        } else {
            for (JSONObject mandate : StandInServer.each(server.find("mandates", "client_code", f.get("ClientCode")))) {
                records.append("<b:MandateDetails>");
                for (String key : new String[]{"Amount", "BankAccNo", "BankName", "MandateId", "MandateType", "Status"})
                    records.append("<b:").append(key).append(">").append(mandate.get(key)).append("</b:").append(key).append(">");
                records.append("</b:MandateDetails>");
            }
            message = records.length() == 0 ? "NO MANDATE FOUND" : "MANDATE DETAILS FETCHED SUCCESSFULLY";
        }
        return soapReply(STAR_NS, "IStarMFWebService/", "MandateDetails", "<MandateDetailsResult xmlns:b=\"http://schemas.datacontract.org/2004/07/StarMFWebService\">"
                + (records.length() == 0 ? "<b:MandateDetails/>" : "<b:MandateDetails>" + records + "</b:MandateDetails>")
                + "<b:Message>" + message + "</b:Message><b:Status>" + status + "</b:Status></MandateDetailsResult>");
    }
}
