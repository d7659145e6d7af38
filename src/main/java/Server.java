import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.xmlrpc.WebServer;

/**
 * 
 *Description: Class running the rpc2 server, receiving the calls from the mapClient
 */
public class Server {
		
	//Server initialization variables
	private static String conf = "server.conf";
	private static String paragraph = "[Enabled Game Types]";
	private static int port = 8080;
	
	//Game initialization variables
	private static String file1P = null;
	private static String file2P = null;
	private static String fileInfS = null;
	private static String fileUninfS = null;
	private static boolean allowed1P = false;
	private static boolean allowed2P = false;
	private static boolean allowedInfS = false;
	private static boolean allowedUninfS = false;
	
	//Client gui variable
	private static boolean gui = false;
	
	//Game data storage
	private static Logger log = Logger.getLogger(Server.class);
	public static Simple3 parser = new Simple3(new BufferedReader(new StringReader("()")));
	private Hashtable<Integer,Game> runningGames = new Hashtable<Integer,Game>();
	private Hashtable<Integer,GameSearch> runningSearchGames = new Hashtable<Integer,GameSearch>();
	private Vector<Integer> occupiedIDs = new Vector<Integer>();
	private Vector<Integer> waitingPlayers = new Vector<Integer>();
	private Hashtable<Integer,String> readyToMove = new Hashtable<Integer,String>();
	private final SecureRandom generator = new SecureRandom();
	
	//Help variables
	private String searchHelp = "(\"In Uninformed and Informed Search games there exists one type of commands. "
			+ "In Uninformed Search the command consists of the letter of the position you want to jump to, e.g. (u). "
			+ "In Informed Search the command consists of the X- and Y-coordinates of the position you want to jump to, e.g. (2 5) \")"; 
	private String squirrelHelp =  "(\"In this version exist four types of commands. "
			+ "In every command you have to submit the name of the squirrel you want to command, "
			+ "the command it should perform and the parameters:\n\n"
			+ "- Go: Moves the squirrel to a field. Example: (s1 go 3 2)\n"
			+ "- Take: Let the squirrel take a nut. Example: (s2 take n1)\n"
			+ "- Drop: Let the squirrel drop a nut. Example: (s2 drop n2)\n"
			+ "- Give: Let the squirrel give a nut to a squirral at an adjacent field. Example: (s2 give n1 s1)\")";
		
	
	public Server(){
		
		//Start Logger
		startLogger();
		
	}
	
	
	/**
	 * Method called before main to start the logger
	 */
	private void startLogger(){
		
		PatternLayout layout = new PatternLayout("%m\n");
		FileAppender appender = null;
		
		try {
			log.addAppender(new ConsoleAppender(layout));
			appender = new FileAppender(layout, "logs/server.log");
		} catch (Exception e) {
			System.out.println("Exception: " + e);
		}
		
		log.addAppender(appender);
		log.setLevel(Level.ALL);
		
	}
	
	
	/**
	 * Registers a player at the server.
	 * Especially by creating a new game or connecting to an existing one.
	 * Every registration starts here.
	 * @return Hashtable containing the assigned id (or 0 if error) and the start infos in "output". In case of an internal server error the output looks like this: "(Stop Internal server error. Please restart the game!)".
	 */
	public Hashtable regSearch(String gameType){
	
		int freeID;
		String startingInfos;
		GameSearch gameSearch = null;
		Hashtable<String,Object> ret = new Hashtable<String,Object>();
		
		//If informed or uninformed search game types are disabled directly show Stop message with id 0
		if(!allowedUninfS && gameType.equals("uis")) {
			ret.put("id",new Integer(0));
			ret.put("output","(Stop \"uninformed search game not enabled\")");
			return ret;
		}
		if(!allowedInfS && gameType.equals("is")) {
			ret.put("id",new Integer(0));
			ret.put("output","(Stop \"informed search game not enabled\")");
			return ret;
		}
		
		//Get free ID for registering Player
		freeID = this.getFreeID();
		log.info(freeID + ": New player registered for informed/uninformed search game");
		int[] ids = new int[] {freeID,0};
		
		try {
			
			if (gameType.equals("is")) {
				//Create searchgame
				log.info(freeID + ": Creating informed search game");
				gameSearch = new GameSearch(this.fileInfS, ids, "infs", this.gui);
			} else if(gameType.equals("uis")) {
				//Create searchgame
				log.info(freeID + ": Creating uninformed search game");
				gameSearch = new GameSearch(this.fileUninfS, ids, "uninfs", this.gui);
			} else {
				//Wrong game type error
				this.occupiedIDs.removeElement(freeID);
				log.error(freeID + ": No such gametype: " + gameType);
				ret.put("id", freeID);
				ret.put("output",  "(Stop \"No such gametype\")");
				return ret;
			}
			//Generate startingPositions and draw
			gameSearch.draw();
			// Get starting infos
			startingInfos = gameSearch.getStartingInfosFirst();
			
			//Print hashtable infos to server
			ret.put("id", new Integer(freeID));
			ret.put("output", startingInfos);
			
			//Add game to runningSearchGames
			if(this.runningSearchGames.containsKey(freeID)){
				log.error(freeID + ": Id already existing in runningiSearchGames");
				ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
			} else {
				this.runningSearchGames.put(freeID, gameSearch);
			}
			
		}catch (ParserException e) {
			System.out.println(freeID + "PARSER ERROR: " + e);
			ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
			this.occupiedIDs.removeElement(freeID);
			return ret;
		}
						
		
		//Return back id and starting positions
		log.info(freeID + ": Sending register response to player");
		return ret;
		
	}
	
	
	/**
	 * Registers a player at the server.
	 * Especially by creating a new 1-player game or connecting to an existing one.
	 * Every registration starts here.
	 * @return Hashtable containing the assigned id (or 0 if error) and the start infos in "output". In case of an internal server error the output looks like this: "(Stop Internal server error. Please restart the game!)".
	 */
	public Hashtable reg1P(){
		
		System.out.println("REG BEGINN");
		
		int freeID;
		String startingInfos;
		Game game;
		Hashtable<String,Object> ret = new Hashtable<String,Object>();
		
		if(!allowed1P){
			ret.put("id", new Integer(0));
			ret.put("output", "(Stop \"1-Player game not enabled\")");
			return ret;
		}
		
		//Get free ID for registering Player
		freeID = this.getFreeID();
		log.info(freeID + ": New player registered for 1-Player game");
		int[] ids = new int[] {freeID,0};
		
		try {
			//Create new game for the player
			log.info(freeID + ": Creating 1-Player game");
			game = new Game(this.file1P,ids,this.gui);
			
			//Draw game
			game.draw();
			
			//Get starting infos
			startingInfos = game.getStartingInfosFirst();
			
			//Print hashtable infos to server
			ret.put("id", new Integer(freeID));
			ret.put("output", startingInfos);
			
			//Add player to basket and game to runningGames
			if(this.runningGames.containsKey(freeID)){
				log.error(freeID + ": Id already existing in runningGames");
				ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
			} else {
				this.runningGames.put(freeID, game);
			}
		}catch (ParserException e) {
			//Return error if parsing errors occured
			ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
			System.out.println(freeID + "PARSER ERROR: " + e);
			this.occupiedIDs.removeElement(freeID);
		}
		
		//Return back id and starting positions
		log.error(freeID + ": Sending register response to player");
		
		return ret;
		
	}
	
	/**
	 * Registers a player at the server.
	 * Every registration starts here.
	 * @param create if true, creates a 2-Player game waiting for a player which joins (create), else joins an existing one (join).
	 * @return Hashtable containing the assigned id (or 0 if error) and the start infos in "output". 
	 * In case of a no opponent found or in case of an timeout this looks like this: "(Stop Reconnect)". 
	 * In case of an internal server error the output looks like this: "(Stop Internal server error. Please restart the game!)".
	 */
	public Hashtable reg2P(boolean create){
		
		int freeID;
		int oppID;
		String startingInfos;
		Hashtable<String,Object> ret = new Hashtable<String,Object>();
		
		if(!allowed2P){
			ret.put("id", new Integer(0));
			ret.put("output", "(Stop \"2-Player game not enabled\")");
			return ret;
		}
		
		//Get free ID for registering Player
		freeID = this.getFreeID();
		log.info(freeID + ": New player registered ");
		
		//If this is the first player (creating the game)
		if(create){
			
			//Add player to waiting pool
			log.info(freeID + ": Player wants to create game - Joining waiting list");
			this.waitingPlayers.add(freeID);
			
			//Wait for opponent
			int tries = 0;
			while(!this.runningGames.containsKey(freeID)){
				try {
					//Wait for another player
					tries++;
					if(tries == 10)
						break;
					else
						Thread.sleep(1000);
					continue;
				} catch(Exception e){
					System.out.println("error "+e);
				}
			}
			
			//If player waited too long for an opponent, remove him
			if(tries == 10){
				ret.put("id", new Integer(freeID));
				ret.put("output", "(Stop Reconnect)");
				this.occupiedIDs.removeElement(freeID);
				this.waitingPlayers.removeElement(freeID);
				//Send reconnect to connected player
				log.debug(freeID + ": No opponent found -> Sending \"Reconnect\" to player (Checks if player is still connected)");
				return ret;
				}
			
			//If opponent joined draw map and send infos
			log.info(freeID + ": Found opponent");
			Game game = this.runningGames.get(freeID);
			game.draw();
			startingInfos = game.getStartingInfosFirst();
			
			log.info(freeID + ": Getting starting infos for player");
			//Print hashtable infos to server
			ret.put("id", new Integer(freeID));
			ret.put("output", startingInfos);
			
			//Return back id and starting positions
			log.info(freeID + ": Sending starting infos to player");
			return ret;
		} 
		
		// If this is the second player (wants to join a game)
		else {
			
			log.info(freeID + ": Waiting for opponent");
			//Wait for an opponent
			int tries = 0;
			while(this.waitingPlayers.isEmpty()){
				try {
					//Wait for another player joining
					tries++;
					if(tries == 10)
						break;
					Thread.sleep(1000);
					continue;
				} catch(Exception e){
					System.out.println("error "+e);
				}
			}
			
			//If the player waited too long for an opponent, remove him
			if(tries == 10){
				ret.put("id", new Integer(freeID));
				ret.put("output", "(Stop Reconnect)");
				//Send reconnect to connected players
				this.occupiedIDs.removeElement(freeID);
				this.waitingPlayers.removeElement(freeID);
				log.debug(freeID + ": No opponent found -> Sending \"Reconnect\" to player (Checks if player is still connected)");
				return ret;
				}
			
			//If there is an opponent in the waitingPlayers vector
			if(!this.waitingPlayers.isEmpty()){
				
				//Get the opponent id from the waiting players
				oppID = this.waitingPlayers.remove(0);
				log.info(freeID + ": Opponent found: " + oppID);
				int[] ids = new int[] {oppID,freeID};
				
				try {
					
					//Create new game for the player
					log.info(freeID + ": Creating game with " + oppID);
					Game game = new Game(this.file2P,ids,this.gui);
					log.info(freeID + ": Notifying " + oppID);
					
					//Add game both to runningGames (one time for each id with the same game)
					if(this.runningGames.containsKey(freeID) || this.runningGames.containsKey(oppID)){
						log.error("id " + oppID + " or " + freeID + " already exist in runningGames (concurrency issue?)");
						this.occupiedIDs.removeElement(freeID);
						this.occupiedIDs.removeElement(oppID);
						ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
						return ret;
					} else {
						this.runningGames.put(freeID, game);
						this.runningGames.put(oppID, game);
					}
					
				}catch (ParserException e) {
					//! Not used, server.conf is checked before launching server !
					//Return error if parsing errors occured
					ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
					System.out.println(freeID + "PARSER ERROR: " + e);
					this.occupiedIDs.removeElement(freeID);
					this.occupiedIDs.removeElement(oppID);
					return ret;
				}
				
				this.readyToMove.put(freeID, "");
				this.readyToMove.put(oppID, "");
					
				//Wait for oppID making his first move, because on each move the player gets the response to his move
				log.info(freeID + ": Waiting for " + oppID + " making his first move");
				tries = 0;
				while(this.readyToMove.get(freeID).equals("")){
					try {
						Thread.sleep(1000);
						tries++;
						//If no second move was made with the given time
						if(tries == 60){
							ret.put("id", new Integer(freeID));
							ret.put("output", "(Stop Reconnect \"Opponent disconnected or timeout\")");
							this.occupiedIDs.removeElement(freeID);
							this.occupiedIDs.removeElement(oppID);
							this.runningGames.remove(freeID);
							this.runningGames.remove(oppID);
							return ret;
							}
						continue;
					} catch(Exception e){
						System.out.println("error "+e);
					}
				}
				
				ret.put("id", new Integer(freeID));
				ret.put("output", this.readyToMove.get(freeID));
				
				//Reset readyToMove for the next time
				this.readyToMove.put(freeID, "");
				
				//Send starting positions to player
				log.info(freeID + ": Sending response to player ");	
				return ret;
				
			} else {
				//If there was no opponent id in the waitingPlayers vector
				log.error(freeID + ": Wanted oppid not present in waitingPlayers anymore (concurrency?)");
				this.occupiedIDs.removeElement(freeID);	
				ret.put("output", "(Stop \"Internal server error. Please restart the game!\")");
				return ret;
			}//end if/else
		}//end if/else
	}
	
	
	/** 
	 * Receives the move command for the search games from the client
	 * @param id
	 * @param move
	 * @return a string containing the game infos
	 */
	
	public String submitMoveSearch(int id, String move){
		String output;
		log.info(id + ": Move from player");
		if(!this.runningSearchGames.containsKey(id)){
			log.info(id + " No match for id existing");
			return "(Stop \"No such game available\")";
		}
		
		if(move.toLowerCase().startsWith("(help)")) return this.searchHelp;
		
		output = this.runningSearchGames.get(id).moveInput(id, move.toLowerCase());
		
		//If player ended the game
		if(output.startsWith("(Stop")){
			this.runningSearchGames.remove(id);
			this.occupiedIDs.removeElement(id);
		}
			
		log.info(id + ": Sending response to player");
		return output;
		
	}
	
	
	/** 
	 * Receives the move command for the 1P game from the client
	 * @param id
	 * @param move
	 * @return a string containing the game infos
	 */
	
	public String submitMove1P(int id, String move){
		
		String output;
		log.info(id + ": Move from player");
		if(!this.runningGames.containsKey(id)){
			log.info(id + " No match for id existing");
			return "(Stop \"No such game available\")";
		}
		
		if(move.toLowerCase().startsWith("(help)")) return this.squirrelHelp;
		
		output = this.runningGames.get(id).moveInput(id, move.toLowerCase());
		
		//If player ended the game
		if(output.startsWith("(Stop")){
			log.info(id + ": Removing game and making id available");
			this.runningGames.remove(id);
			this.occupiedIDs.removeElement(id);
		}
			
		log.info(id + ": Sending response to player");
		return output;
		
	}
	
	/** 
	 * Receives the move command for the 2P game from the client
	 * @param id
	 * @param move
	 * @return a string containing the game infos
	 */
	public String submitMove2P(int id, String move){
		
		String output;
		log.info(id + ": Move from player");
		int oppID;
		if(!this.runningGames.containsKey(id)){
			log.info(id + " No match for id existing");
			return "(Stop \"No such game available\")";
		}
		
		if(move.toLowerCase().startsWith("(help)")) return this.squirrelHelp;
		
		Game game = this.runningGames.get(id);
		output = game.moveInput(id, move.toLowerCase());
		oppID = game.getOppID(id);
		
		if(output.startsWith("(Error 4")){
			
			return output;
			
		} else if (output.startsWith("(Error 20") || output.startsWith("(Error 21")){
			
			log.info(id + ": Soft error occured, rerequesting move");
			return output;
			
		} else if(output.startsWith("(Stop")){
			
			//If player ended the game, create endInfos and remove players and running game
			String endInfos = game.generateEndInfos(id);
			this.occupiedIDs.removeElement(id);
			this.occupiedIDs.removeElement(oppID);
			this.runningGames.remove(id);
			this.runningGames.remove(oppID);
			this.readyToMove.put(oppID, output);
			return endInfos;
			
		} else { //No game end, just send response to opponent
			
			
			//Forward move to other player
			log.info(oppID + ": Sending response to player");
			this.readyToMove.put(oppID, output);
			log.info(id + ": Waiting for answer from Server");
			int tries = 0;
			
			//Wait for the opponent to make an move, could produce heavy server load
			while(this.readyToMove.get(id).equals("")){
				try {
					Thread.sleep(1000);
					tries++;
					
					//If oppID took too much time for answering, kill the game
					if(tries == 100){
						this.occupiedIDs.removeElement(id);
						this.occupiedIDs.removeElement(oppID);
						this.runningGames.remove(id);
						this.runningGames.remove(oppID);
						return "(Stop \"Opponent disconnected or timeout\")";
					}
					continue;
				} catch(Exception e){
					System.out.println("error "+e);
				}
			}
			
			
			//Get the response of the opponent and forward it to #id
			output = this.readyToMove.get(id);
			this.readyToMove.put(id, "");
			log.info(id + ": Sending response to player");
			return output;
			
		}//end if else
		
	}//end of submitMove2P
	
	
	/**
	 * Generates a random free (not already used) ID between 0 and 999 for the player.
	 * @return free ID
	 */
	private synchronized int getFreeID(){
		int freeID;
		
		//Try new IDs until one is free
		while (true){
			freeID = generator.nextInt()%1000;
			if(freeID < 0)
				freeID = -freeID;
			if(this.occupiedIDs.indexOf(freeID) == -1)
				break;
		}
		
		//Add the Id to the vector Of occupied IDs (IDs will be removed after finishing the game) and return it
		this.occupiedIDs.add(freeID);
		return freeID;
	}
	

	/**
	 * Parses the configuration file and sets the variables for game types and files.
	 * @throws ParserException
	 */
	private static void parseConf() throws ParserException{
		
		//Open file
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(conf)));
	
			String line = "";
			
			while((line = br.readLine()) != null){
				
				//Remove whitespaces at start and end of string
				line = line.trim();
				
				//Skip empty lines and comments
				if(line.equals("") || line.startsWith("//"))
					continue;
				
				//Check for new paragraph
				if(line.startsWith("[Files]")){ 
					paragraph = "[Files]";
				}
				
				//Check for paragraph new paragraph, but skip other lines in same paragraph
				if(line.startsWith("["))
					continue;
				
				//Parse game types
				if(paragraph.equals("[Enabled Game Types]"))
					parseGameTypes(line);
				
				//Parse definition of maps
				if(paragraph.equals("[Files]")){	
					parseFiles(line);
				}
				
			}
			br.close();
			
		} catch (FileNotFoundException e) {
			throw new ParserException("\nError: " + e);
		} catch (IOException e) {
			throw new ParserException("\nError: " + e);
		}
		
		//Test if all files are present
		if(allowedUninfS && fileUninfS == null)
			throw new ParserException("\nError: No file for enabled uninformed search game specified");
		else if(allowedInfS && fileInfS == null)
			throw new ParserException("\nError: No file for enabled informed search game specified");
		else if(allowed1P && file1P == null)
			throw new ParserException("\nError: No file for enabled 1-Player game specified");
		else if(allowed2P && file2P == null)
			throw new ParserException("\nError: No file for enabled 2-Player game specified");
		
	}
	
	/**
	 * Parses the paragraph [Enabled Game Types] in the configuration file.
	 * @param line String of the actual line
	 * @throws ParserException
	 */
	private static void parseGameTypes(String line) throws ParserException{
		String currentWords[] = line.split("[ \\s]+");
		
		//Tooo many or too few arguments
		if(currentWords.length != 2)
			throw new ParserException("\nLine: " + line + "\nError: Too much or too few arguments");
					
		//Uninformed Search Definition
		if (currentWords[0].equals("UninformedSearch")){
			if(currentWords[1].equals("true"))
				allowedUninfS = true;
			else if (currentWords[1].equals("false"))
				allowedUninfS = false;
			else
				throw new ParserException("\nLine: " + line + "\nError: Value must be true or false");
		}
		
		//Informed Search Definition
		if (currentWords[0].equals("InformedSearch")){
			if(currentWords[1].equals("true"))
				allowedInfS = true;
			else if (currentWords[1].equals("false"))
				allowedInfS = false;
			else
				throw new ParserException("\nLine: " + line + "\nError: Value must be true or false");
		}
		
		//One Player Definition
		if (currentWords[0].equals("OnePlayer")){
			if(currentWords[1].equals("true"))
				allowed1P = true;
			else if (currentWords[1].equals("false"))
				allowed1P = false;
			else
				throw new ParserException("\nLine: " + line + "\nError: Value must be true or false");
		}
		
		//Two Player Definition					
		if (currentWords[0].equals("TwoPlayer")){
			if(currentWords[1].equals("true"))
				allowed2P = true;
			else if (currentWords[1].equals("false"))
				allowed2P = false;
			else
				throw new ParserException("\nLine: " + line + "\nError: Value must be true or false");
		}
		
		
	}
	
	/**
	 * Parses the paragraph [Files] in the configuration file.
	 * @param line String of the actual line
	 * @throws ParserException
	 */
	private static void parseFiles(String line) throws ParserException{
		String currentWords[] = line.split("[ \\s]+");

		//Tooo many or too few arguments
		if(currentWords.length != 2)
			throw new ParserException("\nLine: " + line + "\nError: Too much or too few arguments");
		
		//Define uninformed search game file
		if (currentWords[0].equals("UninformedSearch"))
			fileUninfS = currentWords[1];
		
		//Define informed search game file
		if (currentWords[0].equals("InformedSearch"))
			fileInfS = currentWords[1];
		
		//Define 1-player game file
		if (currentWords[0].equals("OnePlayer"))
			file1P = currentWords[1];
		
		//Define 2-player game file
		if (currentWords[0].equals("TwoPlayer"))
			file2P = currentWords[1];
		
		//Define Server Port
		if (currentWords[0].equals("Port") && currentWords[1].matches("[1-9][0-9]*"))
			port = new Integer(currentWords[1]);
	}
	

	/**
	 * Parses and tests the configuration, then starts the XML-RPC server.
	 * @param args optional "gui" to enable the client gui mode
	 */
	public static void main(String[] args) {
		
		//Test for client gui mode
		if(args.length==1) {
			if(args[0].equals("gui")) gui=true;
			else {
				System.out.println("Unknown Argument");
				return;
			}
		}
		
		//Parse configuration file
		try {
			
			//Parse
			System.out.print("Parsing server.conf...");
			parseConf();
			System.out.println("OK");
			
			int[] ids = {12345,0};
			int[] ids2 = {12345,54321};
			
			//Test if every game type is parsable
			System.out.println("Testing enabled games");
			
			if(allowed1P) {
				System.out.print("Testing 1-Player game...");
				new Game(file1P,ids, gui);
				System.out.println("OK");
			}
			
			if(allowed2P) {
				System.out.print("Testing 2-Player game...");
				new Game(file2P,ids2, gui);
				System.out.println("OK");
			}
			
			if(allowedInfS) {
				System.out.print("Testing informed search game...");
				new GameSearch(fileInfS,ids,"infs", gui);
				System.out.println("OK");
			}
			
			if(allowedUninfS) {
				System.out.print("Testing uninformed search game...");
				new GameSearch(fileUninfS,ids,"uninfs", gui);
				System.out.println("OK");
			}
			
			System.out.println("All tests ok!");
			
		} catch(ParserException e){
			System.out.println("PARSER ERRROR: " + e);
			return;
		}
		
        WebServer server = new WebServer(port);
        server.addHandler("squirrel", new Server());
        System.out.print("Starte Server..." );
        server.start();
		System.out.print("gestartet\n");
		
	}

}
