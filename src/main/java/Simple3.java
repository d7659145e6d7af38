import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reader for S-expressions, as they stand in the map files and in the moves of the players.
 * An atom is a run of characters other than white space and parentheses, a list is written in parentheses.
 * One parser is shared by all games (Server.parser): hold its lock while giving it input and parsing.
 */
public class Simple3 {

	private Reader input;

	public Simple3(Reader input){
		this.input = input;
	}

	/**
	 * Lets the parser read from another input
	 * @param input the reader to parse next
	 */
	public void reInit(Reader input){
		this.input = input;
	}

	/**
	 * Reads the whole input.
	 * @return the expressions of the input in their order: an atom as a String, a list as a Vector of expressions
	 * @throws ParserException if the input cannot be read or its parentheses do not match
	 */
	public Vector<Object> parse() throws ParserException {

		//Lists opened but not closed yet, the outermost level at the bottom
		Vector<Vector<Object>> open = new Vector<Vector<Object>>();
		open.add(new Vector<Object>());
		StringBuilder atom = new StringBuilder();

		try {
			int c;
			while((c = this.input.read()) != -1){

				//Every other character than white space and parentheses belongs to an atom
				if(c != '(' && c != ')' && !Character.isWhitespace(c)){
					atom.append((char) c);
					continue;
				}
				if(atom.length() > 0){
					open.lastElement().add(atom.toString());
					atom.setLength(0);
				}

				if(c == '('){
					Vector<Object> list = new Vector<Object>();
					open.lastElement().add(list);
					open.add(list);
				} else if(c == ')'){
					if(open.size() == 1)
						throw new ParserException("Unbalanced parentheses: ) without (");
					open.removeElementAt(open.size() - 1);
				}
			}
		} catch(IOException e){
			throw new ParserException("Cannot read input: " + e.getMessage());
		}

		if(atom.length() > 0)
			open.lastElement().add(atom.toString());
		if(open.size() > 1)
			throw new ParserException("Unbalanced parentheses: ( without )");
		return open.firstElement();
	}

}
