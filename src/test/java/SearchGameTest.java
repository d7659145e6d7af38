/*
 * Checks the search game through TestServer.client, by reading the text it prints, and by calling
 * GameSearch directly, where each assertion reads the answer to one move; the server is started
 * once for the whole class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchGameTest {

	@BeforeClass
	public static void startServer(){
		TestServer.start();
	}

	@Test
	public void agentPlaysUninformedSearchAlongTheCheapestPath(){
		String out = TestServer.client(new String[] {"uis"}, "", "No");
		// The uninformed agent needs 7 moves, and the last path it reports must be abcfhg with
		// cost 9.
		assertTrue(out, out.contains("(Stop \"Goal reached after 7 moves\")"));
		String last = out.substring(out.lastIndexOf("Current path with smallest cost: "));
		assertTrue(last, last.startsWith("Current path with smallest cost: abcfhg 9\n"));
	}

	@Test
	public void informedSearchPlayedByHand(){
		// b fails with Error 40 because informed positions are pairs, (9 9) fails with Error 20 as
		// no path uses it, and the first (5 4) fails with Error 21 because only the neighbours of
		// (1 1) and (3 1) are shown by then; the goal takes three jumps: (3 1), (3 3), (5 4).
		String out = TestServer.client(new String[] {"is"}, "", "yes", "(3 1)", "b", "(9 9)", "(5 4)", "(3 3)", "(5 4)");
		assertTrue(out, out.contains("(start (1 1)) (goal (5 4)) (posmoves ((3 1) 2) ((1 3) 2))"));
		assertTrue(out, out.contains("(posmoves ((1 1) 2) ((5 1) 2) ((3 3) 2))"));
		assertTrue(out, out.contains("(Error 40"));
		assertTrue(out, out.contains("(Error 20"));
		assertTrue(out, out.contains("(Error 21"));
		assertTrue(out, out.contains("(Stop \"Goal reached after 3 moves\")"));
	}

	@Test
	public void onlyShownPositionsCanBeReachedAndErrorsChangeNothing() throws ParserException{
		GameSearch game = new GameSearch("maps/uninformed.map", new int[] {1, 0}, "uninfs", false);
		game.getStartingInfosFirst();
		// bb is no single letter, (b c) is a list of two, and (b does not parse, so all three get
		// Error 40; z lies on no path, and e is not shown yet.
		assertTrue(game.moveInput(1, "bb").startsWith("(Error 40"));
		assertTrue(game.moveInput(1, "(b c)").startsWith("(Error 40"));
		assertTrue(game.moveInput(1, "(b").startsWith("(Error 40"));
		assertTrue(game.moveInput(1, "z").startsWith("(Error 20"));
		assertTrue(game.moveInput(1, "e").startsWith("(Error 21"));
		assertEquals("(posmoves (a 2) (c 2) (e 4))", game.moveInput(1, "(b)"));
		//A position shown earlier stays reachable from anywhere
		assertEquals("(posmoves (a 9) (g 3))", game.moveInput(1, "d"));
		assertEquals("(posmoves (b 4) (g 6))", game.moveInput(1, "e"));
		// Refused moves count nothing, so only the jumps to b, d, e and g are counted.
		assertEquals("(Stop \"Goal reached after 4 moves\")", game.moveInput(1, "g"));
	}

	@Test
	public void mapsThatDoNotFitTheGameTypeAreRefused() throws Exception{
		// Each map fails one check: letters read as pairs, pairs read as letters, an open
		// parenthesis, a missing goal, a cost that is no number, and a file that cannot be read.
		String[][] broken = {
			{"maps/informed.map", "uninfs"},
			{"maps/uninformed.map", "infs"},
			{TestServer.map("(start a) (goal b) (a b 3"), "uninfs"},
			{TestServer.map("(start a) (a b 3)"), "uninfs"},
			{TestServer.map("(start a) (goal b) (a b x)"), "uninfs"},
			{"maps/missing.map", "uninfs"}};
		for(String[] map : broken){
			try {
				new GameSearch(map[0], new int[] {1, 0}, map[1], false);
				fail(map[0] + " read as " + map[1]);
			} catch(ParserException e){ }
		}
	}

}
