/**
 * An object with a name and a position on the map
 */
public class MapObject {

	private String name;
	protected Position pos;

	public MapObject(String name, Position pos){
		this.name = name;
		this.pos = pos;
	}

	/**
	 * @return the name the map file gives the object
	 */
	public String getName(){
		return this.name;
	}

}
