package com.fenvora.finnsys.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to (the advisor portal, the wrapper, the fund-house tools,
 * the fintech gateway, BSE StarMF, the KYC upload host): one HTTP server on port 81 and one HTTPS
 * server on port 443, at the address stubs/hosts gives the fixed host names. It answers from
 * stubs/data.json, checks what the app sends, and keeps what the app writes in memory.
 */
public class StandInServer {

    /** One request, with its form or query fields and its body. */
    public static class Call {
        public final String host, path, method, body;
        public final Map<String, String> fields = new HashMap<>();
        public final RecordedRequest request;

        Call(RecordedRequest request) {
            this.request = request;
            HttpUrl url = request.getRequestUrl();
            String hostHeader = request.getHeader("Host");
            host = (hostHeader == null ? url.host() : hostHeader).replaceAll(":\\d+$", "");
            path = url.encodedPath();
            method = request.getMethod();
            body = request.getBody().clone().readUtf8();
            for (String name : url.queryParameterNames()) fields.put(name, url.queryParameter(name));
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    fields.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
        }

        public String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    public interface Service {
        MockResponse serve(Call call) throws Exception;
    }

    /** A test's change to an answer (see changeNext): it may delay or alter the service's own answer, or give another. */
    public interface Change {
        MockResponse apply(java.util.concurrent.Callable<MockResponse> answer) throws Exception;
    }

    private static StandInServer instance;

    /** The data as loaded, with everything the app has written since. */
    public JSONObject data;
    private final Map<String, Service> routes = new HashMap<>();
    private final Map<String, Service> portalServices = new HashMap<>();
    private final Map<String, Change> changes = new java.util.concurrent.ConcurrentHashMap<>();
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();

    /** The running stand-in, started on first use, with its data fresh from the file. */
    public static synchronized StandInServer get() throws Exception {
        if (instance == null) {
            instance = new StandInServer();
            instance.start();
        }
        instance.reset();
        return instance;
    }

    public void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), StandardCharsets.UTF_8));
        changes.clear();
    }

    /**
     * Changes the answer to the next request of a host and path prefix, or of a portal svc, for a
     * test: to an error, another body or a delay. The service runs only if the change asks for its
     * answer. A reset forgets it.
     */
    public void changeNext(String hostPathOrSvc, Change change) {
        changes.put(hostPathOrSvc, change);
    }

    /** A service of one host, by path prefix ("www.bsestarmf.in/MFOrderEntry"). */
    public void route(String hostAndPath, Service service) {
        routes.put(hostAndPath, service);
    }

    /** A service of the advisor portal's master.service.asp, by its svc. */
    public void portal(String svc, Service service) {
        portalServices.put(svc, service);
    }

    private void start() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate.Builder serverCertificate = new HeldCertificate.Builder().signedBy(root);
        for (String host : new String[]{"www.sample-advisor.example", "advisor-portal.example", "www.bsestarmf.in", "persist.signzy.tech", "ipapi.co", "api.sample-backend.example"})
            serverCertificate.addSubjectAlternativeName(host);
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(serverCertificate.build()).build();

        // the JVM trusts the stand-in's root through the standard trust-store settings
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stand-in", root.certificate());
        File file = File.createTempFile("stand-in", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "stand-in".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");

        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Call call = new Call(request);
                return changed(call);
            }
        };
        http.setDispatcher(dispatcher);
        https.setDispatcher(dispatcher);
        https.useHttps(certificates.sslSocketFactory(), false);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        InetAddress address = InetAddress.getByName("api.sample-backend.example");
        http.start(address, 81);
        https.start(address, 443);

        SignIn.register(this);
        Holdings.register(this);
        RiskProfile.register(this);
        Goals.register(this);
        Purse.register(this);
        CreateClient.register(this);
        Bse.register(this);
        Kyc.register(this);
    }

    private MockResponse answer(Call call) {
        try {
            Service service = null;
            if (call.path.endsWith("/finnsys/app/master.service.asp")) {
                service = portalServices.get(call.field("svc"));
                if (service != null && !SignIn.checkServiceLogin(this, call)) return json(new JSONObject().put("code", 0).put("responsecode", "-1"));
            } else {
                String best = "";
                for (String key : routes.keySet())
                    if ((call.host + call.path).startsWith(key) && key.length() > best.length()) best = key;
                if (!best.isEmpty()) service = routes.get(best);
            }
            if (service == null) return new MockResponse().setResponseCode(404).setBody("no stand-in for " + call.host + call.path);
            return service.serve(call);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse changed(Call call) {
        for (String key : changes.keySet()) {
            Change change = (call.host + call.path).startsWith(key) || key.equals(call.fields.get("svc")) ? changes.remove(key) : null;
            if (change != null) try {
                return change.apply(() -> answer(call));
            } catch (Exception e) {
                e.printStackTrace();
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
        return answer(call);
    }

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** {code: 1, results: [...]} or {code: 0} when there are none: the portal's reply. */
    public static MockResponse results(JSONArray results) throws Exception {
        JSONObject reply = new JSONObject().put("code", results.length() > 0 ? 1 : 0);
        return json(results.length() > 0 ? reply.put("results", results) : reply);
    }

    public static java.util.List<JSONObject> each(JSONArray array) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /** The objects of an array in the data whose key has the value. */
    public JSONArray find(String array, String key, String value) {
        JSONArray all = data.optJSONArray(array), found = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++)
            if (value.equals(all.optJSONObject(i).optString(key))) found.put(all.optJSONObject(i));
        return found;
    }
}
