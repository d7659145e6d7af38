/*
 * Command-line client that registers with an XML-RPC game server and plays until a reply starts
 * with "(Stop". The arguments choose the game type (uis, is, 1P, or 2P with create or join).
 * Standard input supplies the server URL and whether moves are typed by hand; otherwise an Agent
 * computes each move from the latest server output. Registration calls regSearch, reg1P or reg2P
 * and repeats while the answer starts with "(Stop Reconnect". The returned id is then sent with
 * every move to the matching submitMove method.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Simple client for calling some XML-RPC commands with.
 */
public class Client {
	/**
	 * Default endpoint, replaced in place when a non-empty URL is typed at the prompt.
	 */
	private static String server_url = "http://localhost:8888/RPC2";

	public static void main(String[] args) {
		Agent agent=null;
		try {
			String move;
			Hashtable result = null;
			Vector params = null;
			XmlRpcClient server = null;
			String gameType="";

			int id;
			String output = "",reply="";

			BufferedReader in;
			boolean create=false;

			// Parse the command line
			if (args.length == 0) {
				System.out.println("Error: Too few arguments");
				return;
			} else if (args.length > 2) {
				System.out.println("Error: Too much arguments");
				return;
			} else if (args[0].equals("help") ) {
				System.out.println("Usage: runClient GAMETYPE [OPTIONS]");
				System.out.println();
				System.out.println("Gametypes:");
				System.out.println("uis\t\tUninformed Search - short command form with symbolic positions and predefined parameters");
				System.out.println("is\t\tInformed Search - short command form with predefined parameters" );
				System.out.println("1P\t\tOne player game - normal command form and all available parameters dependent on the .map file");
				System.out.println("2P\t\tTwo player game - normal command form and all available parameters dependent on the .map file");
				System.out.println();
				System.out.println("Game Options:");
				System.out.println("join\t\tOnly for two player games: Player wants to join a game");
				System.out.println("create\t\tOnly for two player games: Player wants to create a game");
				return;
			} else if (args[0].equals("uis")) {
				gameType="uis";
			} else if (args[0].equals("is")) {
				gameType="is";
			} else if (args[0].equals("1P")) {
				gameType="1P";
			} else if (args[0].equals("2P")&&args.length==1) {
				System.out.println("Error: You need to specify if you want to join or create a game");
				return;
			} else if (args[0].equals("2P")) {
				gameType="2P";
			} else {
				System.out.println("Error: Unknown gametype");
				return;
			}
			// Only 2P reads args[1]; for the other types a second argument passes the length check
			// and is ignored.
			if(gameType.equals("2P")){
				if(args[1].equals("create")){
					create=true;
				} else if(args[1].equals("join")) {
					create=false;
				} else {
					System.out.println("Error: Unknown Option");
					return;
				}
			}

			in = new BufferedReader(new InputStreamReader( System.in ) );

			// Enter the server of gamemaster
			System.out.println("URL of Gamemaster? [" + server_url + "]:");
			System.out.print("=> ");
			String url = in.readLine().trim();
			System.out.println("hand typed input [yes/no]");
			System.out.print("=> ");
			String answer = in.readLine().trim().toLowerCase();

			// An empty line, after trimming, keeps the default URL.
			if (!url.equals("")) {
				server_url = url;
			}
			
			// The agent is built for any answer but "yes". With "yes", moves are typed by hand in the loop.
			if(!answer.equals("yes")){
				agent = new Agent();
			}
			// Create an XML-RPC server proxy
			server = new XmlRpcClient(server_url);

			//Obtain the id to identify with the Game master
			// Registering
			params = new Vector();
			// Search types send their type string as the only parameter, 1P sends none, and 2P
			// sends the create flag as a boolean.
			if(gameType.equals("is")){
				params.add("is");
				result = (Hashtable) server.execute("squirrel.regSearch", params);
			}
			if(gameType.equals("uis")){
				params.add("uis");
				result = (Hashtable) server.execute("squirrel.regSearch", params);
			}
			if(gameType.equals("1P")){
				result = (Hashtable) server.execute("squirrel.reg1P", params);
			}
			if(gameType.equals("2P")){
				params.add(create);
				result = (Hashtable) server.execute("squirrel.reg2P", params);
			}
			// By this point gameType is one of the four accepted types, because every other
			// argument returned earlier, so one registration call has set result.
			id = ((Integer) result.get("id")).intValue();
			output = (String) result.get("output");

			// register again as long as the server asks for a reconnect
			while (output.startsWith("(Stop Reconnect")) {
				// Cleared so arguments from the previous attempt are not sent a second time.
				params.clear();
				if(gameType.equals("is")){
					params.add("is");
					result = (Hashtable) server.execute("squirrel.regSearch", params);
				}
				if(gameType.equals("uis")){
					params.add("uis");
					result = (Hashtable) server.execute("squirrel.regSearch", params);
				}
				if(gameType.equals("1P")){
					result = (Hashtable) server.execute("squirrel.reg1P", params);
				}
				if(gameType.equals("2P")){
					params.add(create);
					result = (Hashtable) server.execute("squirrel.reg2P", params);
				}
				output = (String) result.get("output");
				id = ((Integer) result.get("id")).intValue();
			}


			System.out.println("Sucessfully registered!");
			System.out.println("ID: " + id);
			System.out.println("Received starting infos: ");
			System.out.println("........................");
			System.out.println(output);
			System.out.println("........................");


			// A stop message received right at registration ends the client before any move is
			// made.
			if (output.startsWith("(Stop")) {
				return;
			}

			do 
			{
				// Get the move about which position to be unveil
				if(answer.equals("yes")){
					System.out.println("Awaiting your move(list): ");
					System.out.print("=> ");
					move = in.readLine();
					System.out.println("Sending movelist to server");
					System.out.println("##########################");
				}
				else{
					
					// agent is set here, because it is built whenever the answer was not "yes".
					move = agent.getMove(output);
					System.out.println("output from agent: "+move);
				}
				
					
				// Put in the vector all arguments in their order
				params.clear();
				params.addElement(new Integer(id));
				params.addElement(move);

				// Performing the XML-RPC calling procedure
				if (gameType.equals("uis") || gameType.equals("is")) {
					reply = (String) server.execute("squirrel.submitMoveSearch", params);
				}
				if (gameType.equals("1P")) {
					reply = (String) server .execute("squirrel.submitMove1P", params);
				}
				if (gameType.equals("2P")) {
					reply = (String) server.execute("squirrel.submitMove2P", params);
				}





				System.out.println("Received response from server:");
				System.out.println("..............................");
				System.out.println(reply);
				System.out.println("..............................");


				// The reply becomes the agent's next input, so each move is computed from the
				// server's latest answer.
				output = reply;
			} while (!reply.startsWith("(Stop"));


			// Handling exceptions
		} catch (XmlRpcException e) {
			// XmlRpcException carries the server's fault code; other failures, such as I/O errors
			// or a reply without an "id" entry, reach the generic handler below.
			System.err.println("JavaClient: XML-RPC Fault #"
					+ Integer.toString(e.code) + ": " + e.toString());
		} catch (Exception e) {
			System.err.println("JavaClient: " + e.toString());
		}
	}
}
