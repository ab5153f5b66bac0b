package com.jalrono.bus;

import com.jalrono.lib.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;

/**
 * Starts the bus API stand-in server (stubs/server) once per test run, on loopback at the port of
 * NetworkUtils' local environment, and stops it when the JVM ends. Its request log goes to
 * target/bus-api-server.log. Robolectric loads this class once per sandbox, so a JVM-wide system
 * property marks the server started.
 */
public final class BusApiStub {

    public static synchronized void start() {
        if (System.getProperty("busApiStub.started") != null) {
            return;
        }
        String host = NetworkUtils.Environment.LOCAL.getHost();
        String port = host.substring(host.indexOf(':') + 1);
        try {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/BusApiServer.java", port).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = out.readLine();
            if (line == null || !line.startsWith("BusApiServer listening")) {
                throw new IllegalStateException("bus API stand-in did not start: " + line);
            }
            Thread log = new Thread(() -> copy(out, new File("target/bus-api-server.log")));
            log.setDaemon(true);
            log.start();
            System.setProperty("busApiStub.started", "true");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server's request log so far, one line per request.
     */
    static String log() {
        try {
            return new String(Files.readAllBytes(new File("target/bus-api-server.log").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    private static void copy(BufferedReader in, File file) {
        try (PrintWriter w = new PrintWriter(new FileWriter(file), true)) {
            for (String line; (line = in.readLine()) != null; ) {
                w.println(line);
            }
        } catch (IOException ignored) {
        }
    }
}
