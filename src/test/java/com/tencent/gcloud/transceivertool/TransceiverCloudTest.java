/*
 * Runs the transceiver diagnosis tool against a local ProbeServer that answers the cloud-config
 * query and serves the probe targets. The first @Before starts the server, points the release URLs
 * in ConfigConsts at it and initializes the TransceiverManager singleton, keeping the server and
 * URL in static fields so later tests reuse them. Every test restores the cloud URL, since some
 * tests overwrite it. Manager tests start the worker, join its thread and read the events
 * TDataMaster recorded; task tests build single tasks, run them with TransceiverTaskTest's run
 * helper and check the report map.
 */
package com.tencent.gcloud.transceivertool;

import static com.tencent.gcloud.transceivertool.TransceiverTaskTest.msg;
import static com.tencent.gcloud.transceivertool.TransceiverTaskTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.transceivertool.command.AutoTask.AutoInitTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.HttpBoceTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.probeserver.ProbeServer;
import com.tencent.tdm.TDataMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** The diagnosis tool against the stand-in cloud-config server and its probe targets. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverCloudTest {
    /**
     * The MD5 httpBoce sends as the expected hash, which the tests also expect back as dst_md5 for
     * bytes 0 to 99 of boce.txt.
     */
    private static final String RANGE_MD5 = "1380036af8a7f5d364dfdf5c34b046d5";
    private static ProbeServer server;
    private static String cloudUrl;

    private final TransceiverManager manager = TransceiverManager.getInstance();
    private final TDataMaster tdm = TDataMaster.getInstance();
    private String base;

    @Before
    public void startServerAndInit() throws Exception {
        if (server == null) {
            server = new ProbeServer(ProbeServer.DEFAULT_TASKS);
            ConfigConsts.RELEASE_CLOUDCONFIG_URL = "release-server.example:" + server.httpsPort + "/probe_server";
            ConfigConsts.RELEASE_LDNS_HOST_URL = "release-server.example:" + server.httpsPort + "/probe_redis";
            ConfigConsts.RELEASE_V6IP_HOST_URL = "v6ip-server.example:" + server.httpsPort + "/getip";
            manager.init("test-openid", "test-appid", RuntimeEnvironment.getApplication());
            // init rewrites the constant, as the first test checks, so the rewritten form is what
            // later tests restore.
            cloudUrl = ConfigConsts.RELEASE_CLOUDCONFIG_URL;
        }
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = cloudUrl;
        base = "https://localhost:" + server.httpsPort;
    }

    /**
     * Waits up to 60 s for each live thread named exactly "tranceiver"; if the worker has already
     * ended or never started, nothing is joined.
     */
    private static void joinWorker() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("tranceiver"))
                thread.join(60_000);
    }

    @Test
    public void startRunsTheCloudsTasksAndReportsEachOnce() throws Exception {
        assertEquals("https://leaprelease-server.example:" + server.httpsPort + "/probe_server", cloudUrl);
        int before = tdm.eventNames.size();
        manager.randomUrl = "release-server.example";
        assertEquals(0, manager.start());
        // A second start while the first still runs also returns 0 and adds no task events, as the
        // seven-event list shows.
        assertEquals(0, manager.start());
        joinWorker();
        // The first MAX_TASK_NUM tasks of the file, with dns detection queued right after the query.
        assertEquals("[ENQ_sdk, ENQ_dns, ENQ_ping, ENQ_tracert, ENQ_boce, ENQ_boce, ENQ_httpboce]",
                tdm.eventNames.subList(before, tdm.eventNames.size()).toString());
        assertEquals("127.0.0.1", manager.localDns4);
        assertEquals("127.0.0.1", manager.localIp4);
        assertTrue(manager.lastQueryTaskCloudTime > 0);

        // Within MIN_QUERY_TASKCLOUD_INTERVAL the cloud is not asked again.
        assertEquals(0, manager.start());
        joinWorker();
        // The event count stays at before + 7.
        assertEquals(before + 7, tdm.eventNames.size());

        // Started again while it stops, the worker is replaced and the tasks run.
        manager.lastQueryTaskCloudTime = 0;
        assertEquals(0, manager.start());
        assertEquals(0, manager.stop());
        assertEquals(0, manager.start());
        joinWorker();
        // This time no ENQ_dns is recorded, while the remaining six tasks run as before.
        assertEquals("[ENQ_sdk, ENQ_ping, ENQ_tracert, ENQ_boce, ENQ_boce, ENQ_httpboce]",
                tdm.eventNames.subList(before + 7, tdm.eventNames.size()).toString());
        assertEquals(0, manager.stop());
    }

    @Test
    public void cloudThatNeverAnswersIsRetriedThenDiscarded() throws Exception {
        // Binding port 0 and closing the socket yields a port nothing listens on, so every query
        // gets no response.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = "https://127.0.0.1:" + closedPort + "/probe_server";
        AutoInitTask task = new AutoInitTask("sdk", 0, "sdk", new HashMap<>());
        int before = tdm.eventNames.size();
        // Each of the MAX_EXECUTE_COUNT attempts leaves the task in REDO with ERROR_HTTP_RESP_NULL
        // and records no event; the run that follows ends with ERROR_TASK_OVER_MAXIMUM.
        for (int i = 0; i < ConfigConsts.MAX_EXECUTE_COUNT; i++) {
            task.executeTask();
            task.reportResult();
            assertEquals(TaskStatus.REDO.getKey(), task.status);
            assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), task.errorCode);
        }
        assertEquals(before, tdm.eventNames.size());
        run(task);
        assertEquals(ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey(), task.errorCode);
    }

    @Test
    public void cloudAnswerThatIsNoTaskListFails() {
        // boce.txt is served, but its body is not a task list, so parsing fails and the task still
        // reaches UPLOAD to report the error.
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = base + "/boce.txt";
        AutoInitTask task = new AutoInitTask("sdk", 0, "sdk", new HashMap<>());
        assertEquals(String.valueOf(ErrorCode.ERROR_DATA_INIT_PARSE.getKey()), run(task).get("event_code"));
        assertEquals(TaskStatus.UPLOAD.getKey(), task.status);
    }

    @Test
    public void boceEchoesOverTcpAndUdp() throws Exception {
        for (String method : new String[] {"TCP", "UDP"}) {
            // Three packets each way against the server's TCP and UDP echo ports must all come
            // back, with a connect time reported.
            int port = method.equals("TCP") ? server.tcpPort : server.udpPort;
            Map<String, String> report = run(new BoceTask("boce", 20, "boce", msg("type", "boce", "host", "localhost",
                    "method", method, "port", String.valueOf(port), "count", "3")));
            assertEquals(method, "3", report.get("send_pkg"));
            assertEquals(method, "3", report.get("rece_pkg"));
            assertFalse(report.get("connect_time").isEmpty());
        }
        // This echo answers only the first packet, so of two sent one is received.
        try (DatagramSocket once = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                    once.receive(packet);
                    once.send(packet);
                } catch (Exception e) {
                    // closed
                }
            }).start();
            Map<String, String> report = run(new BoceTask("boce", 21, "boce", msg("type", "boce", "host", "localhost",
                    "method", "UDP", "port", String.valueOf(once.getLocalPort()), "count", "2")));
            assertEquals("1", report.get("rece_pkg"));
            // The totals leave the lost packet out, and so do the averages.
            assertEquals(report.get("send_pkg_total_time"), report.get("send_pkg_avg_time"));
        }
    }

    /**
     * Runs one HttpBoceTask for bytes start to end of path with the given method, the expected MD5
     * and an extra header given as JSON.
     */
    private Map<String, String> httpBoce(String method, String path, String start, String end) {
        return run(new HttpBoceTask("httpboce", 30, "httpboce", msg("type", "httpboce", "method", method, "md5", RANGE_MD5,
                "url", base + path, "rangeStart", start, "rangeEnd", end, "headInfo", "{\"X-Probe\":\"1\"}")));
    }

    @Test
    public void httpBoceHashesThePartialBody() {
        // For both GET and POST the range request answers 206 with a body hashing to RANGE_MD5,
        // and a missing file gives dst_md5 -1 with ERROR_HTTP_RESP_NULL.
        for (String method : new String[] {"get", "post"}) {
            Map<String, String> report = httpBoce(method, "/boce.txt", "0", "99");
            assertEquals(method, "206", report.get("dst_httpcode"));
            assertEquals(method, RANGE_MD5, report.get("dst_md5"));
            Map<String, String> missing = httpBoce(method, "/missing.txt", "0", "99");
            assertEquals(method, "-1", missing.get("dst_md5"));
            assertEquals(method, ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr(), missing.get("event_code"));
        }
        // A range starting at 50 but ending at 10 is refused as ERROR_PARAM_TASK_INVALID.
        assertEquals(String.valueOf(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey()),
                httpBoce("get", "/boce.txt", "50", "10").get("event_code"));
    }
}
