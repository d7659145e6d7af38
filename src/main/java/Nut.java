/**
 * A nut on the map or in the load of a squirrel
 */
public class Nut extends MapObject {

	private int capacity;

	public Nut(String name, Position pos, int capacity){
		super(name, pos);
		this.capacity = capacity;
	}

	/**
	 * @return the room the nut takes in the load of a squirrel
	 */
	public int getCapacity(){
		return this.capacity;
	}

}
