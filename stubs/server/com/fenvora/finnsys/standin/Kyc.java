package com.fenvora.finnsys.standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the video KYC service (api.sample-backend.example:81/kyc/v1/, all but /status) and
 * its document store (persist.signzy.tech): channel login with the channels of the data, captchas
 * drawn as PNG images, the onboarding login whose token every later call must carry, uploads kept
 * per token, onboardings/execute reading those uploads, and the forms stored per merchant under
 * kyc_forms of the data (the documents read, the video and its status too).
 */
public class Kyc {

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, JSONObject> channelTokens = new HashMap<>();
    /** onboarding token → merchant id, and merchant id → investor id */
    private static final Map<String, String> merchants = new HashMap<>(), investors = new HashMap<>();
    /** file url → {token, type, bytes} */
    private static final Map<String, Object[]> uploads = new HashMap<>();
    private static final Map<String, String> transactions = new HashMap<>();
    private static String lastCaptchaId;
    private static final String BASE = "http://api.sample-backend.example:81/kyc/v1/";

    static void register(StandInServer server) {
        server.route("api.sample-backend.example/kyc/v1/", call -> kyc(server, call, call.path.substring("/kyc/v1/".length())));
        server.route("persist.signzy.tech/api/files/upload", call -> upload(call));
    }

    /** The text of the captcha shown last, as the person reads it off the image. */
    public static String lastCaptchaText() {
        return captchas.get(lastCaptchaId);
    }

    static MockResponse error(int code, String message) throws Exception {
        return StandInServer.json(new JSONObject().put("error", new JSONObject().put("details",
                new JSONArray().put(new JSONObject().put("message", message))))).setResponseCode(code);
    }

    private static MockResponse kyc(StandInServer server, StandInServer.Call call, String path) throws Exception {
        JSONObject body = call.body.startsWith("{") ? new JSONObject(call.body) : new JSONObject();
        if (path.equals("channels/login")) {
            for (JSONObject channel : StandInServer.each(server.data.getJSONArray("kyc_channels")))
                if (channel.getString("username").equals(body.optString("username")) && channel.getString("password").equals(body.optString("password"))) {
                    String id = UUID.randomUUID().toString();
                    channelTokens.put(id, channel);
                    return StandInServer.json(new JSONObject().put("id", id).put("userId", channel.getString("userId")));
                }
            return error(401, "Invalid channel credentials.");
        }
        if (path.startsWith("organs/captchax/captchas/")) return image(captchas.get(path.replaceAll(".*/|\\.png$", "")));
        if (path.equals("organs/captchax/captchas") && call.method.equals("POST")) {
            String id = UUID.randomUUID().toString(), text = "";
            for (int i = 0; i < 5; i++) text += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
            captchas.put(id, text);
            lastCaptchaId = id;
            return StandInServer.json(new JSONObject().put("id", id).put("fileURL", BASE + "organs/captchax/captchas/" + id + ".png"));
        }
        if (path.equals("organs/captchax/captchas")) {
            boolean passed = captchas.containsKey(call.field("id")) && captchas.get(call.field("id")).equals(call.field("text"));
            if (passed) captchas.remove(call.field("id"));
            return StandInServer.json(passed ? new JSONArray().put(new JSONObject().put("id", call.field("id"))) : new JSONArray());
        }
        if (path.equals("onboardings/login")) return login(server, call, body);

        String merchantId = merchants.get(call.request.getHeader("Authorization"));
        if (merchantId == null) return error(401, "Your KYC session has expired. Please start again.");
        if (!merchantId.equals(body.optString("merchantId"))) return error(403, "This merchant does not belong to your session.");
        JSONObject forms = server.data.getJSONObject("kyc_forms").optJSONObject(merchantId);
        if (forms == null) server.data.getJSONObject("kyc_forms").put(merchantId, forms = new JSONObject());
        if (path.equals("onboardings/updateForm")) return updateForm(call, body, forms);
        if (path.equals("onboardings/execute")) return execute(server, call, body, forms, investors.get(merchantId));
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse login(StandInServer server, StandInServer.Call call, JSONObject body) throws Exception {
        JSONObject channel = channelTokens.get(call.request.getHeader("Authorization"));
        if (channel == null || !channel.getString("userId").equals(body.optString("channelId"))) return error(401, "The channel is not signed in.");
        JSONObject investor = SignIn.investor(server, body.optString("investorId"));
        if (investor == null || !investor.getString("usr").equals(body.optString("userName")) || !investor.getString("pwd").equals(body.optString("password"))
                || !investor.getString("arn").equals(body.optString("arn")))
            return error(502, "Your profile details are not correct.");
        String token = UUID.randomUUID().toString(), merchantId = "MER-" + investor.getString("invid");
        merchants.put(token, merchantId);
        investors.put(merchantId, investor.getString("invid"));
        return StandInServer.json(new JSONObject().put("id", token).put("userId", merchantId));
    }

    private static MockResponse updateForm(StandInServer.Call call, JSONObject body, JSONObject forms) throws Exception {
        String type = body.optString("type");
        JSONObject data = body.optJSONObject("data");
        if (!"formData".equals(body.optString("save")) || data == null || !type.equals(data.optString("type"))) return error(400, "The form is not valid.");
        if (type.equals("kycdata")) {
            for (String key : new String[]{"gender", "maritalStatus", "motherName", "panNumber", "emailId", "occupationCode", "annualIncome", "placeOfBirth", "mobileNumber"})
                if (data.getJSONObject("kycData").optString(key).isEmpty()) return error(400, "The field " + key + " is required.");
            if (!data.getJSONObject("kycData").optString("aadhaarNumber").matches("\\d{12}")) return error(400, "The Aadhaar number must have 12 digits.");
        } else if (type.equals("signature")) {
            Object[] upload = uploads.get(data.optString("signatureImageUrl"));
            if (upload == null || !upload[0].equals(call.request.getHeader("Authorization"))) return error(400, "Please upload your signature.");
            if (!"true".equals(data.optString("consent"))) return error(400, "Your consent is required to use the signature.");
        } else if (!type.equals("fatca")) return error(400, "Unknown form " + type + ".");
        forms.put(type, data);
        return StandInServer.json(new JSONObject().put("object", type + "-" + body.getString("merchantId")));
    }

    private static MockResponse execute(StandInServer server, StandInServer.Call call, JSONObject body, JSONObject forms, String invid) throws Exception {
        String type = body.optString("type"), token = call.request.getHeader("Authorization");
        JSONArray documents = server.find("kyc_documents", "invid", invid);
        if (type.equals("videoTransaction")) {
            String id = "TXN-" + (100000 + random.nextInt(900000));
            transactions.put(id, token);
            return StandInServer.json(new JSONObject().put("object", new JSONObject().put("transactionId", id)));
        }
        if (type.equals("video")) {
            Object[] video = uploads.get(body.optString("videoUrl"));
            if (!token.equals(transactions.get(body.optString("transactionId")))) return error(400, "The video session is not valid. Please start again.");
            if (video == null || !token.equals(video[0]) || !new String((byte[]) video[2], 4, Math.min(4, ((byte[]) video[2]).length), StandardCharsets.ISO_8859_1).equals("ftyp"))
                return error(422, "The video could not be read. Please record it again.");
            boolean complete = true;
            for (String step : new String[]{"identity", "address", "kycdata", "fatca", "signature"}) complete &= forms.has(step);
            String status = complete ? "APPROVED" : "REJECTED";
            forms.put("video", new JSONObject().put("transactionId", body.getString("transactionId")).put("videoUrl", body.getString("videoUrl")).put("status", status));
            return StandInServer.json(new JSONObject().put("object", new JSONObject().put("status", status)));
        }
        String name = type.equals("pan") ? "PAN card" : type.equals("aadhaar") ? "Aadhaar card" : type.equals("drivingLicence") ? "driving licence" : type.equals("passport") ? "passport" : null;
        if (name == null || documents.length() == 0) return error(400, "This document cannot be verified.");
        JSONArray images = body.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            Object[] upload = uploads.get(images.getString(i));
            BufferedImage image = upload == null || !token.equals(upload[0]) ? null : ImageIO.read(new ByteArrayInputStream((byte[]) upload[2]));
            if (image == null || image.getWidth() < 100 || image.getHeight() < 60)
                return error(422, "The " + name + " could not be read. Please upload a clear photo of it.");
        }
        if (images == null || images.length() == 0) return error(400, "Please upload your " + name + ".");
        JSONObject document = documents.getJSONObject(0), read = new JSONObject();
        if (type.equals("pan")) {
            for (String key : new String[]{"name", "fatherName", "panNumber", "dob"}) read.put(key, document.getString(key));
        } else {
            for (String key : new String[]{"address", "city", "state", "pincode"}) read.put(key, document.getString(key));
            if (type.equals("aadhaar")) read.put("uid", document.getString("aadhaar"));
        }
        forms.put(type.equals("pan") ? "identity" : "address", new JSONObject(read.toString()).put("type", type).put("images", images));
        return StandInServer.json(new JSONObject().put("object", read));
    }

    /** multipart: the part "type" names the document, the part "file" holds it. */
    private static MockResponse upload(StandInServer.Call call) throws Exception {
        String token = call.request.getHeader("Authorization");
        if (!merchants.containsKey(token)) return error(401, "Your KYC session has expired. Please start again.");
        String boundary = call.request.getHeader("Content-Type").replaceAll(".*boundary=", "");
        String raw = new String(call.request.getBody().readByteArray(), StandardCharsets.ISO_8859_1), type = null, file = null, fileName = "file";
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split), content = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"type\"")) type = content;
            if (headers.contains("name=\"file\"")) {
                file = content;
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            }
        }
        if (type == null || file == null || file.isEmpty()) return error(400, "No file was uploaded.");
        String url = "https://persist.signzy.tech/api/files/" + UUID.randomUUID() + "/" + fileName;
        uploads.put(url, new Object[]{token, type, file.getBytes(StandardCharsets.ISO_8859_1)});
        return StandInServer.json(new JSONObject().put("url", url));
    }

    private static MockResponse image(String text) throws Exception {
        if (text == null) return new MockResponse().setResponseCode(404);
        BufferedImage image = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE3F2FD));
        graphics.fillRect(0, 0, 160, 60);
        graphics.setColor(new Color(0x0D47A1));
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        for (int i = 0; i < text.length(); i++) graphics.drawString(text.substring(i, i + 1), 12 + i * 28, 40 + (i % 2) * 6);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(out.toByteArray()));
    }
}
