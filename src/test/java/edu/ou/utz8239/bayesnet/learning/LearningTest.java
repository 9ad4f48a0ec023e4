/*
 * Checks that building a network from a structure graph, an in-memory instance source and a key
 * list fills each table with counts from the listed rows only. Every test builds the same four
 * rows of two binary classes with fourRows and wires one parent to its children with structure.
 * Each then reads tables back through TestData.row and compares them with frequencies counted by
 * hand. The third test adds a parent class that no row sets.
 */
package edu.ou.utz8239.bayesnet.learning;

import static edu.ou.utz8239.bayesnet.TestData.criteria;
import static edu.ou.utz8239.bayesnet.TestData.keys;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.TestData;
import edu.ou.utz8239.bayesnet.data.sources.MemoryBasedInstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.junit.Test;

public class LearningTest {

	/**
	 * A and B each have two values, so every distribution row compared below has two entries, in
	 * the value order given here.
	 */
	private static final AttributeClass A = new AttributeClass("A", "a", "b");

	private static final AttributeClass B = new AttributeClass("B", "x", "y");

	/**
	 * Rows 1 to 4: (a,x), (a,x), (a,y), (b,y).
	 */
	private static MemoryBasedInstanceSource fourRows() throws Exception {
		MemoryBasedInstanceSource source = new MemoryBasedInstanceSource();
		String[][] rows = {{"a", "x"}, {"a", "x"}, {"a", "y"}, {"b", "y"}};
		for (int i = 0; i < rows.length; i++) {
			// Keys start at 1, matching the key lists the tests pass, and each row sets both
			// classes, so no value is left out of the counts.
			source.setValue(i + 1, A, ProbabilityDistribution.createAbsoluteDistribution(A, A.getValueId(rows[i][0])));
			source.setValue(i + 1, B, ProbabilityDistribution.createAbsoluteDistribution(B, B.getValueId(rows[i][1])));
		}
		return source;
	}

	/**
	 * Only the parent has outgoing edges: each child gets one arc from it, and with no children
	 * the graph is the lone parent vertex.
	 */
	private static DirectedGraph<AttributeClass, DefaultEdge> structure(AttributeClass parent, AttributeClass... children) {
		DirectedGraph<AttributeClass, DefaultEdge> structure = new DefaultDirectedGraph<AttributeClass, DefaultEdge>(DefaultEdge.class);
		structure.addVertex(parent);
		for (AttributeClass child : children) {
			structure.addVertex(child);
			structure.addEdge(parent, child);
		}
		return structure;
	}

	private static double[] bGiven(BayesianNetwork network, String a) {
		return TestData.row(network, "B", criteria(new Attribute(A, A.getValueId(a))));
	}

	@Test
	public void learnsRelativeFrequencies() throws Exception {
		// keys(1, 4) covers all four rows: A is a in three of them, giving 3/4 and 1/4; the three
		// a rows have x, x, y, giving 2/3 and 1/3; the one b row has y, giving 0 and 1.
		BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(structure(A, B), "AB", fourRows(), keys(1, 4));
		assertArrayEquals(new double[] {0.75, 0.25}, TestData.row(network, "A", Criteria.EMPTY), 1e-12);
		assertArrayEquals(new double[] {2.0 / 3, 1.0 / 3}, bGiven(network, "a"), 1e-12);
		assertArrayEquals(new double[] {0, 1}, bGiven(network, "b"), 1e-12);
	}

	@Test
	public void keepsTheCountsOfTwoKeyListsApart() throws Exception {
		// Both networks read the same source object, so any count that carried over from the first
		// into the second would change the second's rows.
		MemoryBasedInstanceSource source = fourRows();
		BayesianNetwork first = BayesianNetworkFactory.createBayesianNetwork(structure(A, B), "first", source, keys(1, 2));
		BayesianNetwork second = BayesianNetworkFactory.createBayesianNetwork(structure(A, B), "second", source, keys(2, 4));
		// Rows 1 and 2 are both (a, x), so B given a is all x; rows 2 to 4 hold a twice, with x
		// once and y once, hence 0.5 each and A at 2/3 and 1/3.
		assertArrayEquals(new double[] {1, 0}, bGiven(first, "a"), 1e-12);
		assertArrayEquals(new double[] {0.5, 0.5}, bGiven(second, "a"), 1e-12);
		assertArrayEquals(new double[] {2.0 / 3, 1.0 / 3}, TestData.row(second, "A", Criteria.EMPTY), 1e-12);
	}

	@Test
	public void learnsAHiddenVariableByExpectationMaximisation() throws Exception {
		AttributeClass hidden = new AttributeClass("H", "h0", "h1");
		// H is the parent of both A and B, yet fourRows never sets H, so its table has to come
		// from the data on A and B alone.
		BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(structure(hidden, A, B), "hidden", fourRows(), keys(1, 4));
		double[] prior = TestData.row(network, "H", Criteria.EMPTY);
		// Only the sum is checked here, not the split between h0 and h1.
		assertEquals(1.0, prior[0] + prior[1], 1e-9);
		// The last M-step counts what the last E-step wrote: a hidden root is inferred from its own
		// table, the same for every row, so A's rows are A's relative frequencies
		for (String h : new String[] {"h0", "h1"}) {
			assertArrayEquals(new double[] {0.75, 0.25}, TestData.row(network, "A", criteria(new Attribute(hidden, hidden.getValueId(h)))), 1e-9);
		}
	}
}
