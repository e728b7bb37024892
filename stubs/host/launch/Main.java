// Stand-in for the game's launcher: starts the stand-in host with the mod's mixins applied (add --client for the client dist).
package host.launch;

import java.util.Arrays;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        // The event bus logs through Log4j's API; its simple logger stands in for a Log4j implementation.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        boolean client = Arrays.asList(args).contains("--client");
        ClassLoader game = MixinLaunch.gameLoader(client);
        Thread.currentThread().setContextClassLoader(game);
        game.loadClass("host.StandInHost").getMethod("run", boolean.class).invoke(null, client);
    }
}
