import java.util.Hashtable;
import java.util.Vector;

/**
 * Class running an uninformed or informed search game: the player jumps from the start to the goal
 * over positions joined by paths with costs, learning the paths of each position it jumps to.
 * In uninformed search a position is one lower-case letter, in informed search a pair of coordinates (x y).
 */
public class GameSearch {

	//Game data
	private boolean informed;
	private boolean gui;
	private int id;
	private String start;
	private String goal;
	private int moves = 0;
	private MapWindow window = null;

	//Positions in the order of the map file and the paths leaving each of them as {neighbour, cost}
	private Vector<String> positions = new Vector<String>();
	private Hashtable<String,Vector<String[]>> paths = new Hashtable<String,Vector<String[]>>();

	//Positions shown to the player (the start and every position listed in a posmoves) and jumped to
	private Vector<String> shown = new Vector<String>();
	private Vector<String> visited = new Vector<String>();


	/**
	 * Reads the map of a search game.
	 * @param file map file with (start P) (goal P) and one (P Q cost) per path
	 * @param ids ids[0] is the id of the player
	 * @param type "uninfs" for uninformed search, "infs" for informed search
	 * @param gui if true, draw() also shows the map in a window
	 * @throws ParserException if the map file cannot be read or does not fit the game type
	 */
	public GameSearch(String file, int[] ids, String type, boolean gui) throws ParserException{

		this.informed = type.equals("infs");
		this.gui = gui;
		this.id = ids[0];

		for(Object expr : Game.readFile(file)){

			Vector<?> list = expr instanceof Vector ? (Vector<?>) expr : new Vector<Object>();
			if(list.size() == 2 && list.get(0).equals("start")){
				this.start = this.mapPosition(list.get(1));
			} else if(list.size() == 2 && list.get(0).equals("goal")){
				this.goal = this.mapPosition(list.get(1));
			} else if(list.size() == 3 && list.get(2) instanceof String && ((String) list.get(2)).matches("[0-9]+")){
				//Paths are walkable both ways
				String from = this.mapPosition(list.get(0));
				String to = this.mapPosition(list.get(1));
				this.paths.get(from).add(new String[] {to, (String) list.get(2)});
				this.paths.get(to).add(new String[] {from, (String) list.get(2)});
			} else {
				throw new ParserException(file + ": Expected (start P), (goal P) or (P Q cost) instead of " + expr);
			}
		}

		if(this.start == null || this.goal == null)
			throw new ParserException(file + ": Start or goal missing");
		this.shown.add(this.start);
		this.visited.add(this.start);
	}


	/**
	 * @param expr a position as the parser returns it
	 * @return the position as it is written in the infos, or null if it does not fit the game type
	 */
	private String position(Object expr){
		if(!this.informed)
			return expr instanceof String && ((String) expr).matches("[a-z]") ? (String) expr : null;
		if(!(expr instanceof Vector) || ((Vector<?>) expr).size() != 2)
			return null;
		Object x = ((Vector<?>) expr).get(0);
		Object y = ((Vector<?>) expr).get(1);
		if(!(x instanceof String && y instanceof String && (x + " " + y).matches("[0-9]+ [0-9]+")))
			return null;
		return "(" + x + " " + y + ")";
	}

	//Reads a position of the map file and adds it to the positions of the map
	private String mapPosition(Object expr) throws ParserException{
		String pos = this.position(expr);
		if(pos == null)
			throw new ParserException("Position " + expr + " does not fit the game type " + (this.informed ? "infs" : "uninfs"));
		if(!this.paths.containsKey(pos)){
			this.positions.add(pos);
			this.paths.put(pos, new Vector<String[]>());
		}
		return pos;
	}

	//Lists the paths leaving a position, e.g. " (b 2) (c 5)"
	private String pathsOf(String pos){
		String ret = "";
		for(String[] path : this.paths.get(pos))
			ret += " (" + path[0] + " " + path[1] + ")";
		return ret;
	}

	//Lists the paths leaving a position as possible moves and shows their ends to the player
	private String posmoves(String pos){
		for(String[] path : this.paths.get(pos))
			if(!this.shown.contains(path[0]))
				this.shown.add(path[0]);
		return "(posmoves" + this.pathsOf(pos) + ")";
	}


	/**
	 * Draws the map as text: each position with its paths, marking start, goal and visited positions.
	 * Prints it to the console and, in gui mode, shows it in a window.
	 */
	public void draw(){
		String drawing = (this.informed ? "Informed" : "Uninformed") + " search game of player " + this.id
				+ " after " + this.moves + " moves\n";
		for(String pos : this.positions){
			drawing += pos + (pos.equals(this.start) ? " start" : "") + (pos.equals(this.goal) ? " goal" : "")
					+ (this.visited.contains(pos) ? " visited" : "") + ":" + this.pathsOf(pos) + "\n";
		}
		System.out.println(drawing);
		if(this.gui){
			if(this.window == null)
				this.window = new MapWindow("Search game of player " + this.id);
			this.window.show(drawing);
		}
	}


	/**
	 * @return the starting infos, e.g. (start a) (goal g) (posmoves (b 2) (c 5))
	 */
	public String getStartingInfosFirst(){
		return "(start " + this.start + ") (goal " + this.goal + ") " + this.posmoves(this.start);
	}


	/**
	 * Lets the player jump to a position it has been shown.
	 * @param id id of the player
	 * @param move the position, e.g. (u) or u in uninformed search, (2 5) in informed search
	 * @return the possible moves from the new position, (Stop ...) when the goal is reached, or (Error ...) with the game unchanged
	 */
	public String moveInput(int id, String move){

		Vector<Object> exprs;
		try {
			exprs = Game.read(move);
		} catch(ParserException e){
			exprs = new Vector<Object>();
		}

		//The move may stand in parentheses or without them, e.g. (u) or u
		Object expr = exprs.size() == 1 ? exprs.get(0) : exprs;
		if(!this.informed && expr instanceof Vector && ((Vector<?>) expr).size() == 1)
			expr = ((Vector<?>) expr).get(0);
		String pos = this.position(expr);

		if(pos == null)
			return "(Error 40 \"A move is one position, e.g. " + (this.informed ? "(2 5)" : "(u)") + "\")";
		if(!this.paths.containsKey(pos))
			return "(Error 20 \"No such position: " + pos + "\")";
		if(!this.shown.contains(pos))
			return "(Error 21 \"Position not shown yet: " + pos + "\")";

		//Jump to the position
		this.moves++;
		if(!this.visited.contains(pos))
			this.visited.add(pos);
		if(this.gui)
			this.draw();

		if(pos.equals(this.goal))
			return "(Stop \"Goal reached after " + this.moves + " moves\")";
		return this.posmoves(pos);
	}

}
