/**
 * A field on the map, given by its X- and Y-coordinates
 */
public class Position {

	public int x;
	public int y;

	public Position(int x, int y){
		this.x = x;
		this.y = y;
	}

	public Position(Position pos){
		this(pos.x, pos.y);
	}

	/**
	 * @return the X-coordinate as a string
	 */
	public String x_s(){
		return Integer.toString(this.x);
	}

	/**
	 * @return the Y-coordinate as a string
	 */
	public String y_s(){
		return Integer.toString(this.y);
	}

	/**
	 * Moves this position onto another one
	 * @param pos the new coordinates
	 */
	public void setPos(Position pos){
		this.x = pos.x;
		this.y = pos.y;
	}

	/**
	 * @param pos another position
	 * @return the number of steps along rows and columns between the two positions
	 */
	public int distance(Position pos){
		return Math.abs(this.x - pos.x) + Math.abs(this.y - pos.y);
	}

	/**
	 * @return true if both positions name the same field
	 */
	public boolean equals(Object o){
		return o instanceof Position && ((Position) o).x == this.x && ((Position) o).y == this.y;
	}

	public int hashCode(){
		return 31 * this.x + this.y;
	}

}
