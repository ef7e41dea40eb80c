// Host stand-in (not part of Minecraft): starts the host in the working directory (the game folder),
// optionally with `--server DIR`, then runs each line of standard input as an input verb.
package stubhost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

public class Launcher {
    public static void main(String[] args) throws Exception {
        Path server = args.length > 1 && args[0].equals("--server") && !args[1].isEmpty() ? Path.of(args[1]) : null;
        Host host = Host.boot(Path.of("").toAbsolutePath(), server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                System.out.print(host.run(line));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            if (line.trim().equals("quit")) break;
        }
        host.close();
        System.exit(0);
    }
}
