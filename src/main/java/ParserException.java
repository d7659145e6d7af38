/**
 * Thrown when server.conf, a map file or a move cannot be parsed.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what could not be parsed and why
	 */
	public ParserException(String message){
		super(message);
	}

}
