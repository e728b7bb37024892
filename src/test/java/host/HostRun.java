package host;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in host in its own JVM, types console lines into it and returns what it printed. */
public final class HostRun {

    private HostRun() {}

    /** Runs the host in a fresh run directory of its own (no config file left by another run), removed afterwards. */
    public static String run(boolean client, String... lines) throws IOException, InterruptedException {
        Path runDir = Files.createTempDirectory("host-run");
        try {
            return run(runDir, client, lines);
        } finally {
            try (var files = Files.walk(runDir)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
    }

    /** Runs the host in that run directory, reading (or writing) its config files there. */
    public static String run(Path runDir, boolean client, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dhost.runDir=" + runDir, "-cp", System.getProperty("java.class.path"), "host.launch.Main"));
        if (client) command.add("--client");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return out;
    }

    /** True when the first state line shows Dev below full health. */
    public static boolean devHurt(String out) {
        Matcher m = Pattern.compile("\\[state] Dev at \\S+ \\S+ \\S+ health ([\\d.]+)/([\\d.]+)").matcher(out);
        return m.find() && Double.parseDouble(m.group(1)) < Double.parseDouble(m.group(2));
    }
}
