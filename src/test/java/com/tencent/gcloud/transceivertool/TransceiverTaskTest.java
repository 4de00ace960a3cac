/*
 * Exercises the transceiver tool's command tasks under Robolectric. Each test builds a task from a
 * flat key/value message, then runs it with executeTask and reportResult, as run does. It then
 * checks the one event that reached TDataMaster, or the task's own data after checkParamValid.
 * Every test shares the TransceiverManager singleton, which init prepares before each test. The
 * signal and log tests also create and read files under the manager's external files dir.
 */
package com.tencent.gcloud.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.HttpBoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.PingTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.TracertTask;
import com.tencent.gcloud.transceivertool.command.Pipeline.SignalPipeTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.command.TransferFile.TransferFileTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.tdm.TDataMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TransceiverTaskTest {
    /**
     * Both fields hold singletons. run measures events against the count taken just before a task,
     * so it does not depend on events left by earlier tests.
     */
    private final TransceiverManager manager = TransceiverManager.getInstance();
    private final TDataMaster tdm = TDataMaster.getInstance();

    @Before
    public void init() {
        // Runs before every test with fixed ids and the Robolectric application, so each test
        // starts from an initialised manager.
        manager.init("test-openid", "test-appid", RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a message from alternating key and value arguments: msg("type", "ping", "host",
     * "localhost") gives {type=ping, host=localhost}. It needs an even count; with an odd one the
     * last key reads past the end of the array.
     */
    static HashMap<String, String> msg(String... keyValues) {
        HashMap<String, String> msg = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            msg.put(keyValues[i], keyValues[i + 1]);
        return msg;
    }

    /** Runs the task as the worker does, and returns what reached the reporter for it. */
    static Map<String, String> run(TNetCommandTask task) {
        TDataMaster tdm = TDataMaster.getInstance();
        // The size is taken before the task runs, so only the event this task adds is checked and
        // returned.
        int before = tdm.eventNames.size();
        task.executeTask();
        task.reportResult();
        // Each task must add exactly one event, named "ENQ_" plus the task type, such as ENQ_ping;
        // its parameter map is what the caller inspects.
        assertEquals(before + 1, tdm.eventNames.size());
        assertEquals("ENQ_" + task.type, tdm.eventNames.get(before));
        return tdm.eventParams.get(before);
    }

    @Test
    public void pingMeasuresTheLocalHost() throws Exception {
        // Two pings to localhost, so both the sent and the received counts should be 2.
        PingTask task = new PingTask("ping", 1, "ping", msg("type", "ping", "host", "localhost", "count", "2"));
        Map<String, String> report = run(task);
        // A task that ran and reported successfully ends in the UPLOAD status.
        assertEquals(TaskStatus.UPLOAD.getKey(), task.status);
        assertEquals("0", report.get("event_code"));
        assertEquals("127.0.0.1", report.get("server_addr"));
        // Packet counts and the loss rate are reported as float strings, hence "2.0" rather than
        // "2".
        assertEquals("2.0", report.get("send_pkg"));
        assertEquals("2.0", report.get("rece_pkg"));
        assertEquals("0.0", report.get("pkg_loss_rate"));
        assertFalse(report.get("avg_rtt").isEmpty());

        // Loopback loses nothing: ping's summary of a lossy run, as it prints it.
        Method parse = PingTask.class.getDeclaredMethod("parseDetailFromPing", String.class);
        // parseDetailFromPing is private, so it is reached by reflection. The fixed summary has 4
        // sent and 3 received, giving "25.0" loss and "3.0" received.
        parse.setAccessible(true);
        Map<?, ?> lossy = (Map<?, ?>) parse.invoke(task, "--- localhost ping statistics ---\n"
                + "4 packets transmitted, 3 received, 25% packet loss, time 3004ms\n");
        assertEquals("25.0", lossy.get("pkg_loss_rate"));
        assertEquals("3.0", lossy.get("rece_pkg"));
    }

    @Test
    public void tracertReachesTheLocalHostInOneHop() {
        // A single probe per hop is enough to see the first hop.
        TracertTask task = new TracertTask("tracert", 2, "tracert", msg("type", "tracert", "host", "localhost", "count", "1"));
        Map<String, String> report = run(task);
        assertTrue(report.get("trace_info"), report.get("trace_info").startsWith("1 127.0.0.1 "));
        // The message gives no hop limit, so the report carries the default of 30.
        assertEquals("30", report.get("maxHops"));
    }

    @Test
    public void parametersOutOfRangeTakeDefaults() {
        // checkParamValid accepts the task and rewrites out-of-range values in data. A count of 50
        // becomes 3, the non-numeric size "x" becomes 16, and a missing v4v6 becomes "all".
        PingTask ping = new PingTask("ping", 3, "ping", msg("type", "ping", "host", "localhost", "count", "50", "size", "x"));
        assertTrue(ping.checkParamValid());
        assertEquals("3", ping.data.get("count"));
        assertEquals("16", ping.data.get("size"));
        assertEquals("all", ping.data.get("v4v6"));
        // A boce task with no content gets "boce" as its content.
        BoceTask boce = new BoceTask("boce", 4, "boce", msg("type", "boce", "host", "localhost", "method", "TCP", "port", "80"));
        assertTrue(boce.checkParamValid());
        assertEquals("boce", boce.data.get("content"));
        // A log task with no bucket gets the default bucket, and a maxFileNum of 0 is replaced by
        // 10.
        TransferFileTask log = new TransferFileTask("log", 5, "log", msg("type", "log", "logPath", "logs", "authCode", "a",
                "url", "u", "destName", "d", "maxFileNum", "0"));
        assertTrue(log.checkParamValid());
        assertEquals(ConfigConsts.COS_DEFAULT_BUCKET, log.data.get("bucket"));
        assertEquals("10", log.data.get("maxFileNum"));
    }

    @Test
    public void invalidParametersFailTheTaskAndRepeatsAreDiscarded() {
        // Port 70000 is above the TCP maximum of 65535, so the boce task is rejected. The httpboce
        // message below also fails checkParamValid. Neither task is run.
        assertFalse(new BoceTask("boce", 6, "boce", msg("type", "boce", "host", "localhost", "method", "TCP", "port", "70000")).checkParamValid());
        assertFalse(new HttpBoceTask("httpboce", 7, "httpboce", msg("type", "httpboce", "method", "get",
                "md5", "1380036af8a7f5d364dfdf5c34b046d5", "url", "https://localhost/", "rangeStart", "0", "rangeEnd", "201",
                "headInfo", "{}")).checkParamValid());
        // A ping with no host is not thrown out. Running it still reports one event, carrying
        // ERROR_PARAM_TASK_INVALID as its event_code.
        PingTask noHost = new PingTask("ping", 8, "ping", msg("type", "ping"));
        assertEquals(String.valueOf(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey()), run(noHost).get("event_code"));

        PingTask tired = new PingTask("ping", 9, "ping", msg("type", "ping", "host", "localhost"));
        // A task already run the maximum number of times and marked for redo is reported with
        // ERROR_TASK_OVER_MAXIMUM instead of running again.
        tired.executeCount = ConfigConsts.MAX_EXECUTE_COUNT;
        tired.status = TaskStatus.REDO.getKey();
        assertEquals(String.valueOf(ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey()), run(tired).get("event_code"));
    }

    @Test
    public void signalPipeTogglesSdkLogModeOrCallsTheGame() {
        // The SDK log switch is a marker file in the external files dir. Opening the log creates
        // it and closing it deletes it, and both report a signal_result of "0".
        File debugFile = new File(manager.getExFileDir(), ConfigConsts.DEBUG_LOG_FILE);
        assertEquals("0", run(new SignalPipeTask("signal", 10, "signal", msg("type", "signal", "signal", ConfigConsts.SDK_OPEN_LOG))).get("signal_result"));
        assertTrue(debugFile.exists());
        assertEquals("0", run(new SignalPipeTask("signal", 11, "signal", msg("type", "signal", "signal", ConfigConsts.SDK_CLOSE_LOG))).get("signal_result"));
        assertFalse(debugFile.exists());

        // Before this test registers any callback, a game signal is reported with
        // ERROR_PROCESS_NO_CMD's string as its signal_result.
        SignalPipeTask unheard = new SignalPipeTask("signal", 12, "signal", msg("type", "signal", "signal", "game_snapshot"));
        assertEquals(ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr(), run(unheard).get("signal_result"));
        List<String> heard = new ArrayList<>();
        // Two callbacks are registered. The first one receives the JSON
        // {"signalpipe":"game_snapshot"}, and its return value of 7 becomes signal_result.
        // event_code stays "0", so a nonzero game result does not fail the task.
        manager.registerCallback(json -> { heard.add(json); return 7; });
        manager.registerCallback(json -> 0);
        Map<String, String> report = run(new SignalPipeTask("signal", 13, "signal", msg("type", "signal", "signal", "game_snapshot")));
        assertEquals("[{\"signalpipe\":\"game_snapshot\"}]", heard.toString());
        assertEquals("7", report.get("signal_result"));
        assertEquals("0", report.get("event_code"));
    }

    @Test
    public void logUploadZipsTheNewestFilesInsideThePackageFolder() throws Exception {
        // Three logs are written with modification times of 1,000,000, 2,000,000 and 3,000,000 ms.
        // With maxFileNum 2, only game-3 and game-2 are zipped, newest first.
        File logs = new File(manager.getExFileDir(), "upload-logs");
        logs.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File file = new File(logs, "game-" + i + ".log");
            Files.write(file.toPath(), ("session " + i).getBytes());
            file.setLastModified(1_000_000L * i);
        }
        Map<String, String> report = run(new TransferFileTask("log", 14, "log", msg("type", "log", "logPath", logs.getPath(),
                "authCode", "a", "url", "u", "destName", "logs-14.zip", "maxFileNum", "2")));
        assertEquals("0", report.get("event_code"));
        List<String> zipped = new ArrayList<>();
        // The upload arrives in tdm.files under the task's destName as zip bytes. The entry names
        // are read back in order.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(tdm.files.get("logs-14.zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                zipped.add(entry.getName());
        }
        assertEquals("[game-3.log, game-2.log]", zipped.toString());

        String privateFile = String.valueOf(ErrorCode.ERROR_PRIVATE_FILE.getKey());
        // An absolute path and a relative path that climbs out with "../.." are both refused with
        // ERROR_PRIVATE_FILE. A folder that does not exist gives ERROR_SYSTEM_NO_FILE.
        assertEquals(privateFile, run(new TransferFileTask("log", 15, "log", msg("type", "log", "logPath", "/etc/hostname",
                "authCode", "a", "url", "u", "destName", "d"))).get("event_code"));
        assertEquals(privateFile, run(new TransferFileTask("log", 16, "log", msg("type", "log", "logPath", "../../etc",
                "authCode", "a", "url", "u", "destName", "d"))).get("event_code"));
        assertEquals(String.valueOf(ErrorCode.ERROR_SYSTEM_NO_FILE.getKey()), run(new TransferFileTask("log", 17, "log",
                msg("type", "log", "logPath", "no-such-logs", "authCode", "a", "url", "u", "destName", "d"))).get("event_code"));
    }

    @Test
    public void taskIdsAreSeenOnce() {
        // checkTaskExisted records an id and returns false the first time it sees it, then true on
        // each repeat; another id is unaffected.
        assertFalse(manager.checkTaskExisted("task-1"));
        assertTrue(manager.checkTaskExisted("task-1"));
        assertFalse(manager.checkTaskExisted("task-2"));
    }
}
