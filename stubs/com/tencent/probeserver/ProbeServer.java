// Stand-in for the diagnosis tool's cloud-config server and its probe targets, all on loopback:
// one HTTPS server (TLS from stubs/server.jks), a TCP echo and a UDP echo. The hosts file
// stubs/hosts maps the code's server names to 127.0.0.1.
//   POST /probe_server        the task list of a JSON file, with ${ip} (the caller's address),
//                             ${https_port}, ${tcp_port} and ${udp_port} filled in
//   GET  /probe_redis?domain= the caller's address: here the local resolver is this machine
//   GET  /getip               the caller's address
//   GET or POST of any other path: that file of stubs/probe-files, honouring Range with 206
package com.tencent.probeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProbeServer implements AutoCloseable {
    public static final String DEFAULT_TASKS = "stubs/probe-tasks.json";
    private static final String FILES = "stubs/probe-files";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public final int httpsPort;
    public final int tcpPort;
    public final int udpPort;

    private final String tasksFile;
    private final HttpsServer https;
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    public ProbeServer(String tasksFile) throws Exception {
        this.tasksFile = tasksFile;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(0, loopback);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
        httpsPort = https.getAddress().getPort();
        tcpPort = tcp.getLocalPort();
        udpPort = udp.getLocalPort();
        daemon(this::tcpEcho);
        daemon(this::udpEcho);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("stubs/server.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "probe-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        int status = 200;
        byte[] body;
        if (path.equals("/probe_server") && exchange.getRequestMethod().equals("POST")) {
            body = new String(Files.readAllBytes(new File(tasksFile).toPath()), StandardCharsets.UTF_8)
                    .replace("${ip}", caller)
                    .replace("${https_port}", String.valueOf(httpsPort))
                    .replace("${tcp_port}", String.valueOf(tcpPort))
                    .replace("${udp_port}", String.valueOf(udpPort))
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/probe_redis") || path.equals("/getip")) {
            body = caller.getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(FILES, path);
            if (path.contains("..") || !file.isFile()) {
                status = 404;
                body = new byte[0];
            } else {
                body = Files.readAllBytes(file.toPath());
                String range = exchange.getRequestHeaders().getFirst("Range");
                Matcher m = range == null ? null : RANGE.matcher(range);
                if (m != null && m.matches()) {
                    int start = Integer.parseInt(m.group(1));
                    int end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
                    if (start > end) {
                        exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                        status = 416;
                        body = new byte[0];
                    } else {
                        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
                        status = 206;
                        body = Arrays.copyOfRange(body, start, end + 1);
                    }
                }
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void tcpEcho() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        s.getInputStream().transferTo(s.getOutputStream());
                    } catch (Exception e) {
                        // the client went away
                    }
                });
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void udpEcho() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (Exception e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws Exception {
        https.stop(0);
        tcp.close();
        udp.close();
    }
}
