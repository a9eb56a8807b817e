package cmf.psm.v1.fsm.device.src;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the stand-in host on a device text, as the host program joins the module, and collects what
 * it prints with the model ids left out.
 */
final class HostSession {
	/**
	 * Holds everything the host prints; run and stop empty it first.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final Host host;

	HostSession(String deviceText) throws Exception {
		host = new Host(new StringReader(deviceText), new PrintStream(bytes, true));
		// Building in the constructor puts the build's output, such as activation and error lines,
		// into printed() before the first command.
		host.build();
	}

	/** The text of one of the sample devices in stubs/devices. */
	static String text(String fileName) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/devices", fileName)), StandardCharsets.UTF_8);
	}

	/** A session on one of the sample devices in stubs/devices. */
	static HostSession device(String fileName) throws Exception {
		return new HostSession(text(fileName));
	}

	/** A session on a sample device whose model the named handler builds twice, as on a repeated build. */
	static HostSession builtTwice(String fileName, String handler) throws Exception {
		final String line = "handler " + handler + "\n";
		// Doubling the handler line makes the host build that handler twice. If the line is not in
		// the file, the text stays unchanged and the handler is built only once.
		return new HostSession(text(fileName).replace(line, line + line));
	}

	/** How often part stands in text. */
	static int count(String text, String part) {
		// The limit -1 keeps trailing empty parts, so a match at the very end counts:
		// count("a,b,", ",") gives 3 parts minus 1, which is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** All printed since the last command, or since the start. */
	String printed() {
		// This strips " #" plus digits, which are the model ids. "#-1" is left in place because of
		// its minus sign.
		return bytes.toString().replaceAll(" #\\d+", "");
	}

	/** What one command printed. */
	String run(String command) {
		// The buffer is emptied first so that the result holds only this command's output.
		bytes.reset();
		host.command(command);
		return printed();
	}

	/** The shown value of the node at the path, or null when it shows none. */
	String value(String path) {
		// Only the first line is used. "Name = x" gives "x", a value shown empty gives "", and a
		// line without " = " gives null.
		final String line = run("show " + path).split("\n")[0];
		final int eq = line.indexOf(" = ");
		return eq < 0 ? null : line.substring(eq + 3);
	}

	void stop() {
		// The buffer is emptied so that printed() afterwards holds only what stopping printed.
		bytes.reset();
		host.stop();
	}
}
