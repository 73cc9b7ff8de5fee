// Replacement for the servers the app talks to: starts the remote server (http 80, https 443) and the LAN sign-in server (51985) on this machine.
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    static final String DATA = "stubs/server/data.json", HOSTS = "stubs/hosts", KEYSTORE = "target/stubs/keystore.jks", PASS = "changeit";
    public static final int LAN_PORT = 51985;
    private static final List<HttpServer> servers = new ArrayList<>();
    private static Data data;

    /** Starts both servers once (remote on 80 and 443, LAN on 51985) with freshly loaded data. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        try {
            data = new Data(new File(DATA), new File("target/stubs/files"));
            SSLContext ssl = tls();
            RemoteServer remote = new RemoteServer(data);
            serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0), remote.m, false, remote.handler());
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(https, remote.m, false, remote.handler());
            startLan(LAN_PORT);
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    /** Starts one more LAN server on another port, sharing the same data. */
    public static synchronized void startLan(int port) throws Exception {
        serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), new LanServer(data).m, true, null);
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    /** Reloads the data file, dropping everything the servers recorded (sessions, scans, paid state). */
    public static synchronized void restart() throws Exception { stop(); start(); }

    public static synchronized Data data() { return data; }

    private static void serve(HttpServer s, java.util.Map<String, Web.Handler> routes, boolean lan, Web.Handler fallback) {
        s.createContext("/", Web.dispatch(routes, lan, fallback));
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        s.start();
        servers.add(s);
    }

    /** Makes a self-signed key for every host in the hosts file (keytool), and puts its certificate into the app's trust store. */
    private static SSLContext tls() throws Exception {
        File ks = new File(KEYSTORE);
        if (!ks.isFile()) {
            ks.getParentFile().mkdirs();
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String line : Files.readAllLines(new File(HOSTS).toPath())) {
                String[] p = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < p.length; i++) if (p[i].contains(".") || p[i].equals("localhost")) san.append(",dns:").append(p[i]);
            }
            Process pr = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "stub",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", san.toString(),
                    "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS).inheritIO().start();
            if (pr.waitFor() != 0 || !ks.isFile()) throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { keys.load(in, PASS.toCharArray()); }
        Certificate cert = keys.getCertificate("stub");
        String tsPath = System.getProperty("javax.net.ssl.trustStore", "target/stubs/truststore.jks");
        char[] tsPass = System.getProperty("javax.net.ssl.trustStorePassword", PASS).toCharArray();
        File tsFile = new File(tsPath);
        KeyStore trust = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
        try (InputStream in = new FileInputStream(tsFile)) { trust.load(in, tsPass); } catch (Exception e) { trust.load(null, null); }
        if (!cert.equals(trust.getCertificate("stubserver"))) {
            trust.setCertificateEntry("stubserver", cert);
            if (tsFile.getAbsoluteFile().getParentFile() != null) tsFile.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(tsFile)) { trust.store(out, tsPass); }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers running: http :80, https :443, LAN :" + LAN_PORT + "/qd");
        Thread.currentThread().join();
    }
}
