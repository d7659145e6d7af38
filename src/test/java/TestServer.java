import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Helpers of the tests: the server started once as its main method starts it, the client run on typed lines,
 * and map files written for a test.
 */
public class TestServer {

	private static boolean started = false;

	/**
	 * Starts the server with server.conf on port 8888, once for all tests
	 */
	public static synchronized void start(){
		if(!started)
			Server.main(new String[0]);
		started = true;
	}

	/**
	 * Runs the client as runClient does, answering its questions with the given lines.
	 * @return what the client printed
	 */
	public static String client(String[] args, String... lines){
		String typed = String.join("\n", lines) + "\n";
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		InputStream in = System.in;
		PrintStream out = System.out;
		System.setIn(new ByteArrayInputStream(typed.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			Client.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * @return the path of a new map file holding the given text
	 */
	public static String map(String text) throws IOException{
		File file = File.createTempFile("test", ".map");
		file.deleteOnExit();
		try(FileWriter writer = new FileWriter(file)){
			writer.write(text);
		}
		return file.getPath();
	}

}
