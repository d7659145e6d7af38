/*
 * Tests the squirrel game through the client, through XML-RPC calls to the server, and by driving
 * Game directly on maps built from short strings. RULES makes a 4 by 3 map with 20 rounds: team 1
 * has f (fast, room 2) and s (slow, room 1), team 2 has e (fast, room 2), and nuts a, b, c, d lie
 * on (1 1), (1 1), (4 3) and (3 1). A refused move changes nothing, so each assertion follows from
 * the moves before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.BeforeClass;
import org.junit.Test;

public class SquirrelGameTest {

	private static final String RULES = "(size 4 3) (rounds 20)\n(squirrel f 1 1 2 fast 1) (squirrel s 2 1 1 slow 1)"
			+ " (squirrel e 4 3 2 fast 2)\n(nut a 1 1 1) (nut b 1 1 2) (nut c 4 3 1) (nut d 3 1 1)";

	@BeforeClass
	public static void startServer(){
		TestServer.start();
	}

	//Calls the server as the client does
	private static Object call(String method, Object... params) throws Exception{
		// Packs the arguments into the Vector of parameters that XmlRpcClient.execute takes.
		Vector<Object> args = new Vector<Object>();
		for(Object param : params)
			args.add(param);
		return new XmlRpcClient("http://localhost:8888/RPC2").execute(method, args);
	}

	@Test
	public void onePlayerGamePlayedByHand(){
		String out = TestServer.client(new String[] {"1P"}, "", "yes", "(s2 take n1)", "(s1 go 3 1)", "(s1 go 3 2)",
				"(s1 take n2)", "(s1 go 4 3)", "(s1 go 5 4)", "(s1 take n3)");
		assertTrue(out, out.contains("(size 5 4) (round 0 30) (s1 (1 1) fast 3 ()) (s2 (2 1) slow 2 ()) (n1 (2 1) 1)"));
		assertTrue(out, out.contains("(size 5 4) (round 3 30) (s1 (3 2) fast 3 ()) (s2 (2 1) slow 1 (n1)) (n2 (3 2) 2)"));
		// The game stops at round 7 of 30, so it ended because no nut was left on the map.
		assertTrue(out, out.contains("(Stop \"Game over after 7 rounds\" (s1 (n2 n3)) (s2 (n1)) (nuts 3))"));
	}

	@Test
	public void twoPlayerGameMovesInTurns() throws Exception{
		ExecutorService pool = Executors.newCachedThreadPool();
		// Calls whose answer may wait for the other player are submitted to the pool and read
		// later through their futures.
		Future<Object> created = pool.submit(() -> call("squirrel.reg2P", true));
		Future<Object> joined = pool.submit(() -> call("squirrel.reg2P", false));
		Hashtable<?,?> first = (Hashtable<?,?>) created.get();
		int idFirst = (Integer) first.get("id");
		assertEquals("(size 5 4) (round 0 30) (s1 (1 1) fast 3 ()) (s2 (1 2) slow 2 ())", first.get("output"));

		//A refused move comes back to the mover, who moves again
		assertTrue(((String) call("squirrel.submitMove2P", idFirst, "(s1 go 3 3)")).startsWith("(Error 21"));
		Future<Object> firstMove = pool.submit(() -> call("squirrel.submitMove2P", idFirst, "(s1 go 3 1)"));

		//The joining player receives the answer to the first move as its registration answer
		Hashtable<?,?> second = (Hashtable<?,?>) joined.get();
		int idSecond = (Integer) second.get("id");
		assertEquals("(size 5 4) (round 1 30) (s3 (5 4) fast 3 ()) (s4 (5 3) slow 2 ())", second.get("output"));
		// s1 belongs to the first player, so the second player gets Error 20 for it.
		assertTrue(((String) call("squirrel.submitMove2P", idSecond, "(s1 go 1 2)")).startsWith("(Error 20"));
		pool.submit(() -> call("squirrel.submitMove2P", idSecond, "(s4 go 5 2)"));
		// The first mover's answer comes only after the second player's move, with round 2 and the
		// first player's own squirrels.
		assertEquals("(size 5 4) (round 2 30) (s1 (3 1) fast 3 ()) (s2 (1 2) slow 2 ())", firstMove.get());
	}

	@Test
	public void goReachesOneStepSlowAndTwoStepsFastOnTheMap() throws Exception{
		Game game = new Game(TestServer.map(RULES), new int[] {1, 0}, false);
		// s is slow and (3 2) is two steps from (2 1); f is fast, but (2 3) is three steps from (1
		// 1); (0 1) lies off the map.
		assertTrue(game.moveInput(1, "(s go 3 2)").startsWith("(Error 21"));
		assertTrue(game.moveInput(1, "(f go 2 3)").startsWith("(Error 21"));
		assertTrue(game.moveInput(1, "(f go 0 1)").startsWith("(Error 21"));
		assertTrue(game.moveInput(1, "(s go 2 2)").contains("(round 1 20) (f (1 1) fast 2 ()) (s (2 2) slow 1 ())"));
		assertTrue(game.moveInput(1, "(f go 1 3)").contains("(round 2 20) (f (1 3) fast 2 ())"));
	}

	@Test
	public void takeDropAndGiveNeedTheNutTheRoomAndANeighbour() throws Exception{
		Game game = new Game(TestServer.map(RULES), new int[] {1, 0}, false);
		// c lies on (4 3), not on f's field (1 1); after taking b of size 2, f has no room left
		// for a.
		assertTrue(game.moveInput(1, "(f take c)").startsWith("(Error 21"));
		assertTrue(game.moveInput(1, "(f take b)").contains("(f (1 1) fast 0 (b))"));
		assertTrue(game.moveInput(1, "(f take a)").startsWith("(Error 21"));
		// s has room 1, too little for b of size 2.
		assertTrue(game.moveInput(1, "(f give b s)").startsWith("(Error 21"));
		assertTrue(game.moveInput(1, "(s drop b)").startsWith("(Error 21"));
		// In a 1-player game e plays for the one team as well, so c on e's start field is known, d
		// on (3 1) stays hidden, and the dropped b is listed last.
		assertTrue(game.moveInput(1, "(f drop b)").contains("(f (1 1) fast 2 ()) (s (2 1) slow 1 ()) (e (4 3) fast 2 ()) (a (1 1) 1)"
				+ " (c (4 3) 1) (b (1 1) 2)"));
		game.moveInput(1, "(f take a)");
		game.moveInput(1, "(f go 1 3)");
		// (1 3) is three steps from s on (2 1); later, giving to f itself is refused as well.
		assertTrue(game.moveInput(1, "(f give a s)").startsWith("(Error 21"));
		game.moveInput(1, "(f go 2 2)");
		assertTrue(game.moveInput(1, "(f give a f)").startsWith("(Error 21"));
		assertTrue(game.moveInput(1, "(f give a s)").contains("(f (2 2) fast 2 ()) (s (2 1) slow 0 (a))"));
	}

	@Test
	public void movesNameOwnSquirrelsAndKnownCommands() throws Exception{
		Game game = new Game(TestServer.map(RULES), new int[] {1, 2}, false);
		// Player 1 commands team 1, so e is foreign, and x and zz name nothing.
		for(String move : new String[] {"(e go 4 2)", "(f give a e)", "(x go 1 1)", "(f take zz)"})
			assertTrue(move, game.moveInput(1, move).startsWith("(Error 20"));
		// Words outside a list, a missing number, an open parenthesis and a nested list all fail
		// the check of the move's form.
		for(String move : new String[] {"(f jump 1 1)", "f go 1 1", "(f go 1)", "(f go 1 1", "(f go (1 1))"})
			assertTrue(move, game.moveInput(1, move).startsWith("(Error 40"));
	}

	@Test
	public void eachTeamSeesNutsOnlyOnFieldsItKnows() throws Exception{
		Game game = new Game(TestServer.map(RULES), new int[] {1, 2}, false);
		assertEquals("(size 4 3) (round 0 20) (f (1 1) fast 2 ()) (s (2 1) slow 1 ()) (a (1 1) 1) (b (1 1) 2)",
				game.getStartingInfosFirst());
		//Each player gets the infos of the other, who moves next
		assertEquals("(size 4 3) (round 1 20) (e (4 3) fast 2 ()) (c (4 3) 1)", game.moveInput(1, "(f go 3 1)"));
		// Team 2 knows only e's field (4 3) and so sees only c; once f stands on (3 1), team 1
		// sees d as well.
		assertTrue(game.moveInput(2, "(e go 4 2)").endsWith("(a (1 1) 1) (b (1 1) 2) (d (3 1) 1)"));
	}

	@Test
	public void gameEndsWhenNoNutIsLeft() throws Exception{
		Game game = new Game(TestServer.map("(size 2 1) (rounds 9) (squirrel f 1 1 2 fast 1) (squirrel e 2 1 1 slow 2)"
				+ " (nut a 1 1 1) (nut b 2 1 1) (nut c 1 1 1)"), new int[] {1, 2}, false);
		game.moveInput(1, "(f take a)");
		assertFalse(game.moveInput(2, "(e take b)").startsWith("(Stop"));
		// Taking c empties the map at round 3; the answer goes to player 2, whose team holds 1 nut
		// against 2, so it lost, while player 1 won.
		assertEquals("(Stop \"Game over after 3 rounds: you lost\" (f (a c)) (e (b)) (nuts 2 1))", game.moveInput(1, "(f take c)"));
		assertEquals("(Stop \"Game over after 3 rounds: you won\" (f (a c)) (e (b)) (nuts 2 1))", game.generateEndInfos(1));
	}

	@Test
	public void gameEndsAtTheRoundLimit() throws Exception{
		Game game = new Game(TestServer.map(RULES.replace("rounds 20", "rounds 2")), new int[] {1, 0}, false);
		game.moveInput(1, "(f take b)");
		// (4 3) is five steps away; the refused move counts no round, so the next move reaches
		// round 2 and ends the game.
		assertTrue(game.moveInput(1, "(f go 4 3)").startsWith("(Error 21"));
		assertEquals("(Stop \"Game over after 2 rounds\" (f (b)) (s ()) (e ()) (nuts 1))", game.moveInput(1, "(f go 1 2)"));
	}

	@Test
	public void brokenMapsAreRefused() throws Exception{
		// Each map fails one check: an open parenthesis, no rounds, a squirrel off the 2 by 2 map,
		// a speed other than fast or slow, team 3, a nut without capacity, and an unknown kind of
		// object.
		String[] broken = {"(size 4 3) (rounds 5", "(size 4 3)", "(size 2 2) (rounds 3) (squirrel f 3 1 2 fast 1)",
				"(size 2 2) (rounds 3) (squirrel f 1 1 2 quick 1)", "(size 2 2) (rounds 3) (squirrel f 1 1 2 fast 3)",
				"(size 2 2) (rounds 3) (nut n 1 1)", "(size 2 2) (rounds 3) (tree t 1 1)"};
		for(String map : broken){
			try {
				new Game(TestServer.map(map), new int[] {1, 0}, false);
				fail(map);
			} catch(ParserException e){ }
		}
	}

}
