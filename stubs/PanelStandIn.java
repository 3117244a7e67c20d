// The panel stand-in: a plain replacement for the real touch panel, for trying the program
// on this machine. It answers the panel protocol over HTTP on 127.0.0.1 (Basic auth on every
// request), keeps what it is sent in a folder, and announces itself over mDNS on 127.0.0.1.
//
// Run: java -cp <jmdns and slf4j-api jars> stubs/PanelStandIn.java --port 0 --user U --password P
//          --dir FOLDER [--platform hc1] [--firmware 4.0] [--serial 0001] [--no-mdns]
// It prints "listening on 127.0.0.1:<port>" once ready and runs until it is killed.
//
// Protocol: GET /getFwInfo; POST /upload (archive body); POST /uploadFile?name=N (file body);
// POST /setMode?mode=2|3; POST /setPhysicalAddress?address=a.l.d;
// POST /setInstallLogin (form body login=..&password=..); POST /activate?key=K (always 403).
// The folder holds project.prj (last uploaded archive), uploads/<name> (last uploaded file of
// that name) and state.properties (run mode, physical address, installer login).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class PanelStandIn {

    private static final String SERVICE_TYPE = "_http._tcp.local.";
    private static final byte[] SIGNATURE = "knxview config".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern PHYSICAL_ADDRESS = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{1,3})");

    private final String platform;
    private final String firmware;
    private final String serial;
    private final Path dir;

    private String user;
    private String password;
    private int runMode = 2;
    private String physicalAddress = "15.15.255";

    private ServiceInfo service;


    private PanelStandIn(Map<String, String> options) {
        platform = options.getOrDefault("platform", "hc1");
        firmware = options.getOrDefault("firmware", "4.0");
        serial = options.getOrDefault("serial", "0001");
        dir = Paths.get(options.get("dir"));
        user = options.get("user");
        password = options.get("password");
    }


    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        boolean mdns = true;

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--no-mdns")) {
                mdns = false;
            } else if (arg.startsWith("--") && i + 1 < args.length) {
                options.put(arg.substring(2), args[++i]);
            } else {
                usage("unknown option " + arg);
            }
        }

        for (String required : new String[] {"user", "password", "dir"}) {
            if (!options.containsKey(required)) {
                usage("missing --" + required);
            }
        }

        int port = Integer.parseInt(options.getOrDefault("port", "0"));
        new PanelStandIn(options).run(port, mdns);
    }


    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: PanelStandIn --port N --user U --password P --dir FOLDER"
                + " [--platform hc1] [--firmware 4.0] [--serial 0001] [--no-mdns]");
        System.exit(2);
    }


    private void run(int port, boolean mdns) throws IOException {
        Files.createDirectories(dir.resolve("uploads"));
        writeState();

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();

        if (mdns) {
            JmDNS jmdns = JmDNS.create(loopback);
            service = ServiceInfo.create(SERVICE_TYPE, "panel-" + serial, port, 0, 0, txtRecord());
            jmdns.registerService(service);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    jmdns.unregisterAllServices();
                    jmdns.close();
                } catch (IOException ex) {
                    System.err.println("closing mDNS: " + ex);
                }
            }));
        }

        System.out.println("listening on 127.0.0.1:" + port);
        System.out.flush();
    }


    private Map<String, String> txtRecord() {
        Map<String, String> txt = new HashMap<>();
        txt.put("vendor", "iddero");
        txt.put("model", platform);
        txt.put("serial", serial);
        txt.put("ethaddr", macAddress());
        txt.put("firmware", firmware);
        txt.put("runmode", String.valueOf(runMode));
        return txt;
    }


    /** A locally administered MAC address made from the CRC-32 of the serial. */
    private String macAddress() {
        CRC32 crc = new CRC32();
        crc.update(serial.getBytes(StandardCharsets.UTF_8));
        long value = crc.getValue();
        return String.format("02:00:%02x:%02x:%02x:%02x",
                (value >> 24) & 0xff, (value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
    }


    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!isAuthorized(exchange)) {
                exchange.getRequestBody().readAllBytes();
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"panel\"");
                reply(exchange, 401, "wrong user or password");
                return;
            }

            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());

            if (path.equals("/getFwInfo")) {
                if (!method.equals("GET")) {
                    reply(exchange, 405, "use GET");
                } else {
                    reply(exchange, 200, "platform=" + platform + "\nversion=" + firmware + "\nserial=" + serial + "\n");
                }
            } else if (!method.equals("POST")) {
                boolean known = path.matches("/(upload|uploadFile|setMode|setPhysicalAddress|setInstallLogin|activate)");
                reply(exchange, known ? 405 : 404, known ? "use POST" : "unknown request");
            } else if (path.equals("/upload")) {
                upload(exchange);
            } else if (path.equals("/uploadFile")) {
                uploadFile(exchange, query.get("name"));
            } else if (path.equals("/setMode")) {
                setMode(exchange, query.get("mode"));
            } else if (path.equals("/setPhysicalAddress")) {
                setPhysicalAddress(exchange, query.get("address"));
            } else if (path.equals("/setInstallLogin")) {
                setInstallLogin(exchange);
            } else if (path.equals("/activate")) {
                exchange.getRequestBody().readAllBytes();
                reply(exchange, 403, "licence key refused");
            } else {
                reply(exchange, 404, "unknown request");
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            reply(exchange, 500, String.valueOf(ex));
        }
    }


    private boolean isAuthorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }

        try {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return credentials.equals(user + ":" + password);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }


    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (!isArchive(body)) {
            reply(exchange, 400, "not a project archive");
            return;
        }

        Files.write(dir.resolve("project.prj"), body);
        reply(exchange, 200, "stored " + body.length + " bytes");
    }


    /** The signature bytes followed by the start of a ZIP stream. */
    private static boolean isArchive(byte[] body) {
        int n = SIGNATURE.length;
        if (body.length < n + 4) {
            return false;
        }

        for (int i = 0; i < n; i++) {
            if (body[i] != SIGNATURE[i]) {
                return false;
            }
        }

        return body[n] == 'P' && body[n + 1] == 'K' && body[n + 2] == 3 && body[n + 3] == 4;
    }


    private void uploadFile(HttpExchange exchange, String name) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') != -1 || name.indexOf('\\') != -1) {
            reply(exchange, 400, "bad file name");
            return;
        }

        Files.write(dir.resolve("uploads").resolve(name), body);
        reply(exchange, 200, "stored " + body.length + " bytes");
    }


    private void setMode(HttpExchange exchange, String mode) throws IOException {
        exchange.getRequestBody().readAllBytes();

        if (!"2".equals(mode) && !"3".equals(mode)) {
            reply(exchange, 400, "mode must be 2 (run) or 3 (stop)");
            return;
        }

        runMode = Integer.parseInt(mode);
        writeState();
        if (service != null) {
            service.setText(txtRecord());
        }
        reply(exchange, 200, "mode " + runMode);
    }


    private void setPhysicalAddress(HttpExchange exchange, String address) throws IOException {
        exchange.getRequestBody().readAllBytes();

        Matcher matcher = address == null ? null : PHYSICAL_ADDRESS.matcher(address);
        if (matcher == null || !matcher.matches() || Integer.parseInt(matcher.group(1)) > 15
                || Integer.parseInt(matcher.group(2)) > 15 || Integer.parseInt(matcher.group(3)) > 255) {
            reply(exchange, 400, "address must be area.line.device (0-15.0-15.0-255)");
            return;
        }

        physicalAddress = address;
        writeState();
        reply(exchange, 200, "address " + physicalAddress);
    }


    /** The new installer login replaces the credentials this stand-in accepts. */
    private void setInstallLogin(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
        String login = form.get("login");
        String newPassword = form.get("password");

        if (login == null || login.isEmpty() || newPassword == null || newPassword.isEmpty()) {
            reply(exchange, 400, "login and password are needed");
            return;
        }

        user = login;
        password = newPassword;
        writeState();
        reply(exchange, 200, "login changed");
    }


    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }

        for (String pair : text.split("&")) {
            int equalsIndex = pair.indexOf('=');
            String key = equalsIndex == -1 ? pair : pair.substring(0, equalsIndex);
            String value = equalsIndex == -1 ? "" : pair.substring(equalsIndex + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }

        return values;
    }


    private void writeState() throws IOException {
        Properties state = new Properties();
        state.setProperty("runmode", String.valueOf(runMode));
        state.setProperty("physicalAddress", physicalAddress);
        state.setProperty("login", user);
        state.setProperty("password", password);

        try (Writer writer = Files.newBufferedWriter(dir.resolve("state.properties"), StandardCharsets.ISO_8859_1)) {
            state.store(writer, "panel stand-in state");
        }
    }


    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = (text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
