import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class containing one or multiple squirrel(s) as moveable object(s) on the map
 */

public class Squirrel extends MapObject{
	
	//Data
	private int teamID;
	private int capacity;
	private Type type;
	private int remainingCapacity;
	private Vector<Nut> load;
	private Position lastPos;
	private boolean accessedPosBefore;
	
	//Squirrel types
	public static enum Type {FAST, SLOW};
	//Logger
	Logger log = Logger.getLogger(Game.class);
			
	
	//Constructor
	Squirrel(String name, Position pos, int capacity, Type type, int teamID){
		
		//Get data from MapObject constructor
		super(name,pos);
		
		//Get other data
		this.teamID = teamID;
		this.capacity = capacity;
		this.remainingCapacity = this.capacity;
		this.load = new Vector<Nut>();
		this.type = type;
		this.lastPos = new Position(pos);
		this.accessedPosBefore = true;
	}
	
	
	//Getter Methods
	public int getTeamID(){
		return this.teamID;
	}
	
	public Type getType(){
		return this.type;
	}
	
	public int getCapacity(){
		return this.capacity;
	}
	
	public int getRemainingCapacity(){
		return this.remainingCapacity;
	}
	
	public String getPositionString(){
		return "(" + this.pos.x_s() + " " + this.pos.y_s() + ")";
	}
	
	public Position getPosition(){
		return this.pos;
	}
	
	public Position getLastPos(){
		return this.lastPos;
	}
	
	public boolean accessedBefore(){
		return this.accessedPosBefore;
	}
	
	//Setter Methods
	
	//Move squirrel to a new position
	public void setPosition(Position newPos, boolean accessedBefore){
		
		//Update position information
		this.lastPos = new Position(this.pos);
		this.pos.setPos(newPos);
		//Update variable in case of transition between uninitialized field and initialized field
		this.accessedPosBefore = accessedBefore;
		
	}
	
	//Method for adding a nut to the load
	public boolean addLoad(Nut nut){
		
		//Check if enough capacity is left for the nut
		if(nut.getCapacity() > this.remainingCapacity) {
			log.error("Remaining capacity smaller than capacity of nut");
			return false;
		}

		//Insert nut in vector of loaded nuts
		System.out.println("before take: " + this.remainingCapacity);
		this.load.add(nut);
		this.remainingCapacity -= nut.getCapacity();
		System.out.println("after take: " + this.remainingCapacity);
		return true;
	}
	
	//Method for removing a nut from the load
	public boolean removeLoad(Nut nut){
		
		//Remove nut if possible
		if (this.load.remove(nut)){
			System.out.println("before remove: " + this.remainingCapacity);
			this.remainingCapacity += nut.getCapacity();
			System.out.println("after remove: " + this.remainingCapacity);
			return true;
		} else {
			log.error("Nut does not exist");
			return false;
		}
	}
	
	//Method for checking if the squirrel has a nut of type nut
	public boolean hasNut(Nut nut){	
		return this.load.contains(nut);
	}
	
	//Method for checking if the squirrel carries a nut with the given name
	public boolean hasNutType(String name){	
		
		boolean ret = false;
		//Search for nut
		for(Nut i : this.load){
			if(i.getName().equals(name))
				ret = true;
		}
		
		return ret;
	}
	
	//Get nut with name name from squirrel
	public Nut getNutWithType(String name){
		for(Nut i : this.load)
			if (i.getName().equals(name))
				return i;
		return null;
	}
	
	//Return the names of all nuts the squirrel is carrying (e.g. to print load at end of game)
	public String getStringOfNuts(){
		String ret = "";
		for(Nut i : this.load)
			ret += i.getName() + " ";
		return ret;
	}

}
