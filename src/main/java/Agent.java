/*
 * Chooses moves by uniform-cost search over positions named by single characters. getMove parses
 * the server text into start, goal and possible moves, extends the cheapest stored path with each
 * unvisited move, drops that path, then returns the end of the next cheapest path whose end is
 * unvisited. pathlist and cost are parallel vectors holding the search frontier, and they persist
 * with alreadyVisited and round across calls, so one Agent follows one game.
 */
import java.util.TreeSet;
import java.util.Vector;

public class Agent {
	private int round, indexOfSmallestElement;
	private String startPos, goalPos;
	private Vector<String> pathlist;
	private Vector<Integer> cost;
	private TreeSet<String> alreadyVisited;
	private String last;

	public Agent() {
		round = 0;
		pathlist = new Vector<String>();
		cost = new Vector<Integer>();
		alreadyVisited = new TreeSet<String>();
		last = "";
	}

	public String getMove(String input) {
		try {
			Thread.sleep(1000);  // 1 second
		} catch (Exception e) 	{ }
		String[] data = input.split("\\)|posmoves");
		String[][] source = new String[data.length][];
		int i = 1;
		String pop;

		for (int j = 0; j < data.length; j++){
			// Strips leading parentheses and spaces, then splits into tokens, so a move piece
			// holds its position at [0] and its step cost at [1].
			source[j] = (data[j].replaceFirst("[( ]+", "")).split("[( )]+");
		}
		
		if (round == 0) {
			startPos = source[0][1];
			goalPos = source[1][1];
			// On the first call pieces 0 and 1 carry start and goal, so the moves begin at piece
			// 3.
			i = i + 2;

			pathlist.add(startPos);
			cost.add(new Integer(0));
			alreadyVisited.add(startPos);
		}

		indexOfSmallestElement = indexOfSmallestElement();

		// FOR ALL AKTUELL POSSIBLE MOVES
		for (; i < source.length; i++) {

			// Only extend path if not visited before
			if (!alreadyVisited.contains(source[i][0])) {
				pathlist.add(pathlist.elementAt(indexOfSmallestElement) + source[i][0]);
				cost.add(new Integer(source[i][1]) + cost.elementAt(indexOfSmallestElement));
			}
		}

		pathlist.removeElementAt(indexOfSmallestElement);
		cost.removeElementAt(indexOfSmallestElement);

		// Detect loops
		while (true) {

			indexOfSmallestElement = indexOfSmallestElement();
			pop = pathlist.elementAt(indexOfSmallestElement);
			// Paths are concatenated position names, so the last character is the position the
			// path reaches.
			last = pop.substring(pop.length() - 1, pop.length());

			if (!alreadyVisited.contains(last))
				break;

			// prune paths which contains already visited squares
			pathlist.removeElementAt(indexOfSmallestElement);
			cost.removeElementAt(indexOfSmallestElement);
		}

		alreadyVisited.add(last);
		round++;
		System.out.println("Current path with smallest cost: "
						+ pathlist.elementAt(indexOfSmallestElement) + " "
						+ cost.elementAt(indexOfSmallestElement));
		return last;
	}

	private int indexOfSmallestElement() {
		int index = 0, smallestCost;
		// Needs a non-empty cost vector; ties keep the earliest index, e.g. costs [5,3,3] give 1.
		smallestCost = cost.elementAt(0);
		for (int i = 0; i < cost.size(); i++) {
			if (cost.elementAt(i) < smallestCost) {
				index = i;
				smallestCost = cost.elementAt(index);
			}
		}
		return index;
	}

}
