package com.belvario.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Starts the backend stand-in (com.belvario.backend.BackendServer) in its own JVM, once per test JVM, and
 * waits for its READY line. Robolectric loads classes in several class loaders, so the guard is a JVM-wide
 * system property under a lock on System.class. A shutdown hook closes the server's stdin (it exits on EOF)
 * and destroys it if it lingers.
 */
public final class ServerProcess {
    private static final String STARTED = "backend.server.pid";
    private static final String MAIN = "com.belvario.backend.BackendServer";

    private ServerProcess() {}

    public static void ensureStarted() throws Exception {
        synchronized (System.class) {
            if (System.getProperty(STARTED) != null) return;
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("testserver.classpath", "target/test-classes"),
                    MAIN, System.getProperty("testserver.keystore", "target/net/server.p12"), "changeit",
                    System.getProperty("backend.seed", "stubs/backend/seed.txt"));
            pb.redirectErrorStream(true);
            Process p = pb.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder early = new StringBuilder();
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("READY")) early.append(line).append('\n');
            if (line == null) {
                p.waitFor(5, TimeUnit.SECONDS);
                String exit = p.isAlive() ? "still running" : "exit " + p.exitValue();
                p.destroyForcibly();
                throw new IllegalStateException("backend stand-in did not start (" + exit + "):\n" + early);
            }
            System.out.print(early);
            System.out.println("[backend] " + line);
            Thread pump = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null; ) System.out.println("[backend] " + l);
                } catch (IOException ignored) {
                    // the server went away
                }
            }, "backend-log");
            pump.setDaemon(true);
            pump.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    p.getOutputStream().close();
                    if (!p.waitFor(5, TimeUnit.SECONDS)) p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    p.destroyForcibly();
                }
            }, "backend-stop"));
            System.setProperty(STARTED, Long.toString(p.pid()));
        }
    }
}
