/*
 * Stand-in for the pay server at http://pay.example (not part of this project): a small HTTP
 * server on loopback, reached through the JVM's http.proxyHost / http.proxyPort, which start()
 * sets. Payments and orders answer unpaid (bool 0) unless a test's own call marks them paid.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

public class PayServer implements HttpHandler {
    private static final File DIR = new File("stubs/payserver");
    private static HttpServer server;

    private static final Set<String> paid = new HashSet<String>();
    private static final Hashtable<String, String> codes = new Hashtable<String, String>();
    private static final Random random = new Random();
    private static int tsiCount;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new PayServer());
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    /** Test hook: the payment (payid) or order (order id) answers paid from now on. */
    public static void markPaid(String id) {
        paid.add(id);
    }

    /** The code sent to a user's phone, as the phone would read it. */
    public static String codeFor(String qmeUserId) {
        return codes.get(qmeUserId);
    }

    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Hashtable<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String m = q.containsKey("m") ? q.get("m") : "";
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/igb/ver_6_2/payicon/")) {
                body = Files.readAllBytes(new File(DIR, "placeholder.png").toPath());
                type = "image/png";
            } else if (path.equals("/banner_ads/read_ads.php")) {
                body = json("\"l\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(new File(DIR, "placeholder.png").toPath()))
                        + "\",\"url\":\"http://pay.example/banner_ads/click.php?appid=" + q.get("appid") + "\"");
            } else if (m.equals("sync_tsi")) {
                String tsi = "tsi" + (++tsiCount);
                body = ("<html><body><script>igb.setSyncTsiResult('{\"tsi\":\"" + tsi + "\",\"qme_userid\":\"u" + tsiCount
                        + "\",\"qme_identified\":\"0\"}');</script></body></html>").getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else if (m.equals("get_pay_list")) {
                body = Files.readAllBytes(new File(DIR, "catalogue.json").toPath());
            } else if (m.equals("identify")) {
                if (q.get("mode").contains("msisdn")) {
                    codes.put(q.get("qmeuid"), String.valueOf(100000 + random.nextInt(900000)));
                    body = json("\"bool\":\"1\",\"msg\":\"驗證碼已傳送到 " + q.get("msisdn") + "\"");
                } else {
                    body = json("\"bool\":\"1\",\"msg\":\"已驗證 " + q.get("email") + "\"");
                }
            } else if (m.equals("check_sms_identify_code")) {
                boolean right = q.get("identify_code").equals(codes.get(q.get("qmeuid")));
                body = json(right ? "\"bool\":\"1\",\"msg\":\"手機已驗證\"" : "\"bool\":\"0\",\"msg\":\"驗證碼錯誤\"");
            } else if (m.equals("pay") || m.equals("check_order")) {
                String id = m.equals("pay") ? q.get("payid") : q.get("order_id");
                body = json("\"bool\":\"" + (paid.contains(id) ? 1 : 0) + "\"");
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static byte[] json(String fields) throws Exception {
        return ("{" + fields + "}").getBytes("UTF-8");
    }

    private static Hashtable<String, String> query(String raw) throws Exception {
        Hashtable<String, String> q = new Hashtable<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
