/*
 * Starts the stubs/VivaldiFramework server as a process, waits for its listening line, then runs
 * PopupShutdown against it and checks both outputs. The first test expects three clients, two of
 * them 0:10, to shrink to one, with each plugin told twice. The second, with plugin 0:11 absent,
 * expects the missing-monitor message and one destroy.
 */
package shutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;

public class PopupShutdownTest {

	/** Starts the framework stand-in, runs the program as the README does, and returns both outputs. */
	private static String[] run(String plugins, String clients) throws Exception {
		Process framework = new ProcessBuilder("java", "stubs/VivaldiFramework.java", plugins, clients)
				.redirectErrorStream(true).start();
		try {
			BufferedReader frameworkOutput = new BufferedReader(new InputStreamReader(framework.getInputStream()));
			String line;
			// Skips output until the listening line; null means the server process ended first.
			while ((line = frameworkOutput.readLine()) != null && !line.startsWith("listening")) {
			}
			assertNotNull("the framework stand-in did not start", line);
			Process program = new ProcessBuilder("java", "-cp", "target/classes", "shutdown.PopupShutdown")
					.redirectErrorStream(true).start();
			String programOutput = new String(program.getInputStream().readAllBytes());
			// Stops the server so its output stream ends and lines() below can finish.
			framework.toHandle().destroy();
			return new String[] { programOutput, frameworkOutput.lines().collect(Collectors.joining("\n")) };
		} finally {
			// Also runs after a failed assertion, so no server is left holding the port.
			framework.destroy();
			framework.waitFor();
		}
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty parts, so a match at the end still counts: "a x" split on
		// "x" gives two parts, count 1.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test(timeout = 60000)
	public void destroysEveryPopupClientAfterTellingBothMonitors() throws Exception {
		String[] output = run("0:8,0:11", "0:10,1:2,0:10");
		assertTrue(output[0], output[0].contains("clientList size is :3"));
		assertTrue(output[0], output[0].contains("after unregister the size is :1"));
		assertEquals(output[1], 2, count(output[1], "told plugin 0:8 "));
		assertEquals(output[1], 2, count(output[1], "told plugin 0:11 "));
		assertEquals(output[1], 2, count(output[1], "destroyed client 0:10 "));
	}

	@Test(timeout = 60000)
	public void destroysThePopupWhenTheCimomMonitorIsMissing() throws Exception {
		String[] output = run("0:8", "0:10");
		assertTrue(output[0], output[0].contains("Exception in getting CIMOMMonitorPlugin"));
		assertTrue(output[0], output[0].contains("after unregister the size is :0"));
		assertEquals(output[1], 1, count(output[1], "told plugin 0:8 "));
		assertEquals(output[1], 0, count(output[1], "told plugin 0:11 "));
		assertEquals(output[1], 1, count(output[1], "destroyed client 0:10 "));
	}
}
