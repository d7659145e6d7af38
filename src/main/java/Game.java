import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

/**
 * Class running a squirrel game: the squirrels of one player (1P) or of two teams (2P) walk on the map
 * and collect nuts until no nut lies on the map or the round limit is reached.
 */
public class Game {

	//Players: in a 1-player game ids[1] is 0 and every squirrel is the player's,
	//in a 2-player game team 1 belongs to ids[0] and team 2 to ids[1]
	private int[] ids;
	private boolean onePlayer;
	private boolean gui;
	private MapWindow window = null;

	//Map data
	private int width = 0;
	private int height = 0;
	private int rounds = 0;
	private int round = 0;
	private Vector<Squirrel> squirrels = new Vector<Squirrel>();
	private Vector<Nut> nuts = new Vector<Nut>();
	private Vector<Nut> nutsOnMap = new Vector<Nut>();
	//Fields known to team 1 and team 2: known[team][x][y]
	private boolean[][][] known;


	/**
	 * Reads the map of a squirrel game.
	 * @param file map file with (size W H), (rounds N), (squirrel NAME X Y CAPACITY fast|slow TEAM) and (nut NAME X Y CAPACITY)
	 * @param ids ids of the players, ids[1] is 0 in a 1-player game
	 * @param gui if true, draw() also shows the map in a window
	 * @throws ParserException if the map file cannot be read or is malformed
	 */
	public Game(String file, int[] ids, boolean gui) throws ParserException{

		this.ids = ids;
		this.onePlayer = ids[1] == 0;
		this.gui = gui;

		for(Object expr : readFile(file)){

			String[] words = words(expr);
			String form = form(words);
			if(form.matches("size N N")){
				this.width = Integer.parseInt(words[1]);
				this.height = Integer.parseInt(words[2]);
			} else if(form.matches("rounds N")){
				this.rounds = Integer.parseInt(words[1]);
			} else if(form.matches("squirrel \\S+ N N N (fast|slow) N") && words[6].matches("[12]")){
				this.squirrels.add(new Squirrel(words[1], new Position(Integer.parseInt(words[2]), Integer.parseInt(words[3])),
						Integer.parseInt(words[4]), Squirrel.Type.valueOf(words[5].toUpperCase()), Integer.parseInt(words[6])));
			} else if(form.matches("nut \\S+ N N N")){
				this.nuts.add(new Nut(words[1], new Position(Integer.parseInt(words[2]), Integer.parseInt(words[3])),
						Integer.parseInt(words[4])));
			} else {
				throw new ParserException(file + ": Expected size, rounds, squirrel or nut instead of " + expr);
			}
		}

		if(this.rounds < 1)
			throw new ParserException(file + ": Number of rounds missing");
		Vector<MapObject> objects = new Vector<MapObject>(this.squirrels);
		objects.addAll(this.nuts);
		for(MapObject o : objects)
			if(!this.onMap(o.pos))
				throw new ParserException(file + ": " + o.getName() + " lies outside the map of size " + this.width + " " + this.height);
		this.nutsOnMap.addAll(this.nuts);

		//Each team knows the start fields of its squirrels
		this.known = new boolean[3][this.width + 1][this.height + 1];
		for(Squirrel s : this.squirrels)
			this.known[this.teamOf(s)][s.getPosition().x][s.getPosition().y] = true;
	}

	//The atoms of a list, or none if the expression is no list of atoms
	private static String[] words(Object expr){
		Vector<?> list = expr instanceof Vector ? (Vector<?>) expr : new Vector<Object>();
		for(Object o : list)
			if(!(o instanceof String))
				return new String[0];
		return list.toArray(new String[0]);
	}

	//The shape of a list of atoms with N for each number, e.g. "s1 go N N"
	private static String form(String[] words){
		String ret = "";
		for(String word : words)
			ret += " " + (word.matches("-?[0-9]{1,9}") ? "N" : word);
		return ret.trim();
	}


	/**
	 * Reads all expressions of a map file through the parser of the server.
	 * @param file path of the map file
	 * @return the expressions of the file
	 * @throws ParserException if the file cannot be read or its parentheses do not match
	 */
	static Vector<Object> readFile(String file) throws ParserException{
		try(Reader reader = new BufferedReader(new FileReader(file))){
			return read(reader);
		} catch(IOException e){
			throw new ParserException("Cannot read map file " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Reads all expressions of a move through the parser of the server.
	 * @param move the move of a player
	 * @return the expressions of the move
	 * @throws ParserException if the parentheses of the move do not match
	 */
	static Vector<Object> read(String move) throws ParserException{
		return read(new StringReader(move));
	}

	//The parser is shared by all games, which the server runs in parallel threads
	private static Vector<Object> read(Reader reader) throws ParserException{
		synchronized(Server.parser){
			Server.parser.reInit(reader);
			return Server.parser.parse();
		}
	}


	private boolean onMap(Position pos){
		return pos.x >= 1 && pos.y >= 1 && pos.x <= this.width && pos.y <= this.height;
	}

	//The team a squirrel plays for: in a 1-player game all squirrels play for the one player
	private int teamOf(Squirrel s){
		return this.onePlayer ? 1 : s.getTeamID();
	}

	//The team a player commands
	private int teamOf(int id){
		return id == this.ids[0] ? 1 : 2;
	}

	private Squirrel squirrel(String name){
		for(Squirrel s : this.squirrels)
			if(s.getName().equals(name))
				return s;
		return null;
	}

	private Nut nut(String name){
		for(Nut n : this.nuts)
			if(n.getName().equals(name))
				return n;
		return null;
	}

	//The load of a squirrel, e.g. (n1 n2)
	private String loadOf(Squirrel s){
		return "(" + s.getStringOfNuts().trim() + ")";
	}


	/**
	 * @param id id of one player
	 * @return id of the other player
	 */
	public int getOppID(int id){
		return id == this.ids[0] ? this.ids[1] : this.ids[0];
	}


	/**
	 * Draws the map as text: each field shows the names of the squirrels and nuts on it, or a dot.
	 * Prints it to the console and, in gui mode, shows it in a window.
	 */
	public void draw(){

		//Names on each field and the widest of them
		String[][] fields = new String[this.width + 1][this.height + 1];
		int wide = 1;
		for(int y = 1; y <= this.height; y++){
			for(int x = 1; x <= this.width; x++){
				Position pos = new Position(x, y);
				String names = "";
				for(Squirrel s : this.squirrels)
					if(s.getPosition().equals(pos))
						names += "," + s.getName();
				for(Nut n : this.nutsOnMap)
					if(n.pos.equals(pos))
						names += "," + n.getName();
				fields[x][y] = names.equals("") ? "." : names.substring(1);
				wide = Math.max(wide, fields[x][y].length());
			}
		}

		String drawing = (this.onePlayer ? "1-Player" : "2-Player") + " game of player " + this.ids[0]
				+ (this.onePlayer ? "" : " and " + this.ids[1]) + ", round " + this.round + " of " + this.rounds + "\n";
		for(int y = 1; y <= this.height; y++){
			for(int x = 1; x <= this.width; x++)
				drawing += String.format("%-" + (wide + 1) + "s", fields[x][y]);
			drawing += "\n";
		}
		System.out.println(drawing);
		if(this.gui){
			if(this.window == null)
				this.window = new MapWindow("Squirrel game of player " + this.ids[0]);
			this.window.show(drawing);
		}
	}


	/**
	 * @param id id of a player
	 * @return what the player's team knows: map size, round, its squirrels and the nuts on fields it knows,
	 * e.g. (size 5 4) (round 3 30) (s1 (2 1) fast 2 (n1)) (n2 (3 3) 1)
	 */
	private String infos(int id){
		int team = this.teamOf(id);
		String ret = "(size " + this.width + " " + this.height + ") (round " + this.round + " " + this.rounds + ")";
		for(Squirrel s : this.squirrels)
			if(this.teamOf(s) == team)
				ret += " (" + s.getName() + " " + s.getPositionString() + " " + s.getType().toString().toLowerCase()
						+ " " + s.getRemainingCapacity() + " " + this.loadOf(s) + ")";
		for(Nut n : this.nutsOnMap)
			if(this.known[team][n.pos.x][n.pos.y])
				ret += " (" + n.getName() + " (" + n.pos.x_s() + " " + n.pos.y_s() + ") " + n.getCapacity() + ")";
		return ret;
	}

	/**
	 * @return the starting infos of the player who started the game (ids[0])
	 */
	public String getStartingInfosFirst(){
		return this.infos(this.ids[0]);
	}


	/**
	 * Generates the infos at the end of the game.
	 * @param id id of the player the infos are for
	 * @return (Stop ...) with the load of each squirrel, the number of nuts each team carries and, in a 2-player game, whether the player won, lost or drew
	 */
	public String generateEndInfos(int id){

		int[] carried = new int[3];
		String loads = "";
		for(Squirrel s : this.squirrels){
			loads += " (" + s.getName() + " " + this.loadOf(s) + ")";
			for(Nut n : this.nuts)
				if(s.hasNut(n))
					carried[this.teamOf(s)]++;
		}

		if(this.onePlayer)
			return "(Stop \"Game over after " + this.round + " rounds\"" + loads + " (nuts " + carried[1] + "))";

		int mine = carried[this.teamOf(id)];
		int theirs = carried[3 - this.teamOf(id)];
		return "(Stop \"Game over after " + this.round + " rounds: you " + (mine > theirs ? "won" : mine < theirs ? "lost" : "drew")
				+ "\"" + loads + " (nuts " + carried[1] + " " + carried[2] + "))";
	}


	/**
	 * Carries out the move of a player: one command for one of the player's squirrels.
	 * @param id id of the moving player
	 * @param move the command, e.g. (s1 go 3 2), (s1 take n1), (s1 drop n1) or (s1 give n1 s2)
	 * @return the infos after the move: the mover's in a 1-player game, the opponent's in a 2-player game
	 * (the server forwards them), their end infos when the game is over, or (Error ...) with the game unchanged
	 */
	public String moveInput(int id, String move){

		//The move has to be one list of a squirrel, a command and its parameters
		Vector<Object> exprs;
		try {
			exprs = read(move);
		} catch(ParserException e){
			exprs = new Vector<Object>();
		}
		String[] words = words(exprs.size() == 1 ? exprs.get(0) : null);
		String form = form(words);
		if(!form.matches("\\S+ (go N N|take \\S+|drop \\S+|give \\S+ \\S+)"))
			return "(Error 40 \"A move is one command: (S go X Y), (S take N), (S drop N) or (S give N S2)\")";

		//Named squirrels must exist and belong to the mover, named nuts must exist
		Squirrel s = this.squirrel(words[0]);
		Squirrel other = words[1].equals("give") ? this.squirrel(words[3]) : s;
		Nut nut = words[1].equals("go") ? null : this.nut(words[2]);
		int team = this.teamOf(id);
		if(s == null || other == null || this.teamOf(s) != team || this.teamOf(other) != team)
			return "(Error 20 \"No squirrel of yours: " + words[0] + (other != s ? " or " + words[3] : "") + "\")";
		if(nut == null && !words[1].equals("go"))
			return "(Error 20 \"No such nut: " + words[2] + "\")";

		String error = null;
		if(words[1].equals("go")){
			Position to = new Position(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			int reach = s.getType() == Squirrel.Type.FAST ? 2 : 1;
			if(!this.onMap(to) || s.getPosition().distance(to) > reach){
				error = "Field not on the map or more than " + reach + " steps away";
			} else {
				s.setPosition(to, this.known[team][to.x][to.y]);
				this.known[team][to.x][to.y] = true;
			}
		} else if(words[1].equals("take")){
			if(!this.nutsOnMap.contains(nut) || !nut.pos.equals(s.getPosition()))
				error = "Nut " + nut.getName() + " does not lie on the field of " + s.getName();
			else if(!s.addLoad(nut))
				error = "Not enough room left for nut " + nut.getName();
			else
				this.nutsOnMap.remove(nut);
		} else if(words[1].equals("drop")){
			if(!s.removeLoad(nut)){
				error = s.getName() + " does not carry nut " + nut.getName();
			} else {
				nut.pos = new Position(s.getPosition());
				this.nutsOnMap.add(nut);
			}
		} else {
			if(other == s || !s.hasNut(nut) || s.getPosition().distance(other.getPosition()) > 1)
				error = s.getName() + " does not carry nut " + nut.getName() + " or " + other.getName() + " is no other squirrel at most 1 step away";
			else if(!other.addLoad(nut))
				error = "Not enough room left for nut " + nut.getName();
			else
				s.removeLoad(nut);
		}
		if(error != null)
			return "(Error 21 \"" + error + "\")";

		//The move passed and counts one round
		this.round++;
		if(this.gui)
			this.draw();
		int answerID = this.onePlayer ? id : this.getOppID(id);
		if(this.nutsOnMap.isEmpty() || this.round >= this.rounds)
			return this.generateEndInfos(answerID);
		return this.infos(answerID);
	}

}
