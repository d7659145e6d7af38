/*
 * Parses nested lists with one Simple3, then reuses it through reInit on three unbalanced inputs,
 * an unclosed (, a stray ), and ) before (, each of which must throw ParserException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class Simple3Test {

	@Test
	public void readsNestedListsAndRefusesUnbalancedParentheses() throws ParserException{
		Simple3 parser = new Simple3(new StringReader("(a (b 12)) c ()"));
		assertEquals("[[a, [b, 12]], c, []]", parser.parse().toString());
		for(String text : new String[] {"(a (b)", "a)", ") ("}){
			parser.reInit(new StringReader(text));
			try {
				parser.parse();
				fail(text);
			} catch(ParserException e){ }
		}
	}

}
