/*
 * Runs the diagnosis tool end to end against a local ProbeServer that serves a task file. It
 * points the release URLs at the server's HTTPS port, raises the task limit, initialises the
 * manager and registers a game callback that prints each signal. It writes two log files, starts
 * the manager and waits for its worker thread. It then prints the event names and uploaded file
 * names that TDataMaster recorded. The try-with-resources closes the server once everything has
 * been printed.
 */
package examples;

import android.app.Application;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.probeserver.ProbeServer;
import com.tencent.tdm.TDataMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the diagnosis tool as a game does, against the stand-in cloud-config server:
 * mvn -q test -Dtest=TransceiverExample [-Dtasks=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class TransceiverExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The task file comes from the tasks system property, or ProbeServer.DEFAULT_TASKS when
        // that is unset.
        try (ProbeServer server = new ProbeServer(System.getProperty("tasks", ProbeServer.DEFAULT_TASKS))) {
            String host = "release-server.example:" + server.httpsPort;
            // These are static fields of ConfigConsts, set before init and start. Each value is a
            // host and port followed by a path, with no scheme.
            ConfigConsts.RELEASE_CLOUDCONFIG_URL = host + "/probe_server";
            ConfigConsts.RELEASE_LDNS_HOST_URL = host + "/probe_redis";
            ConfigConsts.RELEASE_V6IP_HOST_URL = "v6ip-server.example:" + server.httpsPort + "/getip";
            // The shipped file holds one task of each kind: take them all in one query.
            ConfigConsts.MAX_TASK_NUM = 8;

            TransceiverManager manager = TransceiverManager.getInstance();
            manager.init("example-openid", "example-appid", app);
            manager.registerCallback(json -> {
                System.out.println("[game] signal received: " + json);
                return 0;
            });
            // Two small logs give the log-upload task files to zip.
            File logs = new File(manager.getExFileDir(), "logs");
            logs.mkdirs();
            Files.write(new File(logs, "game-1.log").toPath(), "first session\n".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(logs, "game-2.log").toPath(), "second session\n".getBytes(StandardCharsets.UTF_8));
            // Random names can't resolve here; dns detection needs one that does.
            manager.randomUrl = "release-server.example";

            manager.start();
            // start returns before the work ends. Joining every thread named "tranceiver" (spelled
            // as in the code) makes the prints below see all the reports and uploads.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().equals("tranceiver"))
                    thread.join();

            // Every report and upload the tool made is read back from the TDataMaster singleton.
            TDataMaster tdm = TDataMaster.getInstance();
            System.out.println("[game] reports: " + tdm.eventNames);
            System.out.println("[game] uploaded files: " + tdm.files.keySet());
        }
    }
}
