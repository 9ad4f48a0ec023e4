/*
 * Checks the evaluation tools: the BDeu score, against sampled data and against a hand-worked
 * example, the prediction and AUC commands, composite graphs built from several network files, and
 * permutation-based variable importance. Networks are written on the fly by TestData.network into
 * the test's temporary folder, with every variable taking the values lo and hi. Commands are run
 * through their main methods with standard output captured, so their printed lines can be compared
 * with files and with direct calls.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import static edu.ou.utz8239.bayesnet.TestData.attr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.TestData;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.MemoryBasedInstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jgrapht.WeightedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluationTest {

	/**
	 * A variable with this parent list has a one-row table.
	 */
	private static final String[] NONE = {};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * With the edge, B is hi with chance 0.1 when A is lo and 0.9 when A is hi; without it, B is
	 * hi half the time whatever A is.
	 */
	private BayesianNetwork aToB(boolean edge, String name) throws Exception {
		return BayesianNetworkFactory.createBayesianNetwork(TestData.network(folder.newFile(name), new String[] {"A", "B"},
				new String[][] {NONE, edge ? new String[] {"A"} : NONE}, new double[][] {{0.5}, edge ? new double[] {0.1, 0.9} : new double[] {0.5}}));
	}

	@Test
	public void bdeuPrefersTheEdgeTheDataHold() throws Exception {
		BayesianNetwork withEdge = aToB(true, "edge.xml");
		InstanceSource data = TestData.sample(withEdge, 200);
		LogBDeuProvider bdeu = new LogBDeuProvider();
		// The data are drawn from the network with the edge, so its score must come out higher
		// than that of the network without it.
		assertTrue(bdeu.score(withEdge, data, TestData.keys(1, 200)) > bdeu.score(aToB(false, "none.xml"), data, TestData.keys(1, 200)));
	}

	@Test
	public void bdeuOfFourRowsIsWorkedOutByHand() throws Exception {
		BayesianNetwork network = aToB(true, "edge.xml");
		AttributeClass a = attr(network, "A", "lo").getVariable();
		AttributeClass b = attr(network, "B", "lo").getVariable();
		MemoryBasedInstanceSource data = new MemoryBasedInstanceSource();
		// Value 0 is lo and 1 is hi, so A is lo in three rows and hi in one, and B follows in the
		// counts worked out below.
		int[][] rows = {{0, 0}, {0, 0}, {0, 1}, {1, 1}};
		for (int i = 0; i < rows.length; i++) {
			data.setValue(i + 1, a, ProbabilityDistribution.createAbsoluteDistribution(a, rows[i][0]));
			data.setValue(i + 1, b, ProbabilityDistribution.createAbsoluteDistribution(b, rows[i][1]));
		}
		// A (q=1, r=2; counts 3, 1): G(1)/G(5) * G(3.5)/G(0.5) * G(1.5)/G(0.5) = 1/24 * 1.875 * 0.5
		// B given A=lo (q=2; counts 2, 1): G(0.5)/G(3.5) * G(2.25)/G(0.25) * G(1.25)/G(0.25) = 0.3125 * 0.25 / 1.875
		// B given A=hi (counts 0, 1): G(0.5)/G(1.5) * G(1.25)/G(0.25) = 2 * 0.25
		double expected = Math.log(1.875 * 0.5 / 24) + Math.log(0.3125 * 0.25 / 1.875) + Math.log(2 * 0.25);
		// The gammas above correspond to an equivalent sample size of one, split evenly over
		// parent rows and then over values, which the provider must match.
		assertEquals(expected, new LogBDeuProvider().score(network, data, TestData.keys(1, 4)), 1e-9);
	}

	@Test
	public void predictedScoresHaveAHighRocArea() throws Exception {
		File test = TestData.stormsData(folder.getRoot(), "test.arff", 400);
		File scores = new File(folder.getRoot(), "scores.txt");
		TestData.startCapture();
		// Writes one score per test row to the file given with -o; the AUC command then reads that
		// file.
		BayesNetPredicter.main(new String[] {"-n", TestData.STORMS.getPath(), "-f", test.getPath(), "-v", "PlainsFcst", "-c", "SIG", "-o", scores.getPath()});
		AUCCalculator.main(new String[] {scores.getPath()});
		String[] printed = TestData.endCapture().trim().split("\n");
		assertEquals(400, TestData.lines(scores).size());

		// without -o the same lines, and only they, go to standard output
		TestData.startCapture();
		BayesNetPredicter.main(new String[] {"-n", TestData.STORMS.getPath(), "-f", test.getPath(), "-v", "PlainsFcst", "-c", "SIG"});
		assertEquals(FileUtils.readFileToString(scores), TestData.endCapture());
		// The area is taken from the last line printed during the first capture.
		double area = Double.parseDouble(printed[printed.length - 1]);
		assertTrue("area " + area, area > 0.75);

		InstanceSource source = new ARFFSource(test);
		double direct = AUCCalculator.getAUC(TestData.storms(), source, attr(TestData.storms(), "PlainsFcst", "SIG"));
		// The area from the printed command and the one computed directly on the same data must
		// agree to within 0.05.
		assertEquals(area, direct, 0.05);
	}

	private File[] compositeNetworks() throws Exception {
		String[] abc = {"A", "B", "C"};
		// The chain links A to B and B to C, the pair links A to B, and the other network links C
		// to A.
		File chain = TestData.network(folder.newFile("chain.xml"), abc, new String[][] {NONE, {"A"}, {"B"}}, new double[][] {{0.5}, {0.5, 0.5}, {0.5, 0.5}});
		File pair = TestData.network(folder.newFile("pair.xml"), new String[] {"A", "B"}, new String[][] {NONE, {"A"}}, new double[][] {{0.5}, {0.5, 0.5}});
		File other = TestData.network(folder.newFile("other.xml"), abc, new String[][] {{"C"}, NONE, NONE}, new double[][] {{0.5, 0.5}, {0.5}, {0.5}});
		return new File[] {chain, pair, other};
	}

	private static double weight(WeightedGraph<AttributeClass, DefaultEdge> graph, String from, String to) {
		DefaultEdge edge = graph.getEdge(new AttributeClass(from), new AttributeClass(to));
		return edge == null ? 0 : graph.getEdgeWeight(edge);
	}

	@Test
	public void compositeWeighsEdgesByTheShareOfNetworksThatLinkThem() throws Exception {
		File[] networks = compositeNetworks();
		WeightedGraph<AttributeClass, DefaultEdge> composite = new CompositeGraphProducer().createComposite(networks, 0);
		// A and B appear in all three networks and two link them, giving 2/3. B and C appear
		// together in the chain and the other network, and one of those links them, giving 0.5; C
		// and A give 0.5 the same way.
		assertEquals(2.0 / 3, weight(composite, "A", "B"), 1e-12);
		assertEquals(0.5, weight(composite, "B", "C"), 1e-12);
		assertEquals(0.5, weight(composite, "C", "A"), 1e-12);

		composite = new CompositeGraphProducer().createComposite(networks, 0.6);
		// At a threshold of 0.6, only A to B, weighing 2/3, remains.
		assertEquals(1, composite.edgeSet().size());

		// The old producer counts networks and keeps pairs linked in at least 200 of them
		File[] many = new File[201];
		Arrays.fill(many, networks[1]);
		many[200] = networks[2];
		composite = new CompositeGraphProducerOld().createComposite(many);
		assertEquals(200.0, weight(composite, "A", "B"), 0);
		// A to B is counted in the 200 copies of the pair, while C to A appears in one file only
		// and is dropped, so a single edge is left.
		assertEquals(1, composite.edgeSet().size());
	}

	@Test
	public void permutingADriverOfTheTargetCostsVotes() throws Exception {
		// T is SIG mostly when A and B are both hi; B follows A, so shuffling A breaks the pair
		File web = folder.newFolder("web");
		String[] variables = {"A", "B", "C", "T"};
		File network = TestData.network(new File(web, "network.xml"), variables, new String[][] {NONE, {"A"}, NONE, {"A", "B"}},
				new double[][] {{0.5}, {0.1, 0.9}, {0.5}, {0.1, 0.1, 0.1, 0.9}});
		BayesianNetwork truth = BayesianNetworkFactory.createBayesianNetwork(network);
		InstanceSource training = TestData.sample(truth, 600);
		for (int component = 0; component < 3; component++) {
			File componentFolder = new File(web, "component" + component);
			FileUtils.copyFileToDirectory(network, componentFolder);
			// The three components get the disjoint key ranges 1 to 200, 201 to 400 and 401 to
			// 600, written as the list's text.
			FileUtils.writeStringToFile(new File(componentFolder, "outOfBag.txt"), TestData.keys(component * 200 + 1, component * 200 + 200).toString());
		}
		// After the copies are made, only the component folders are left in the web folder.
		network.delete();
		Attribute sig = new Attribute(attr(truth, "T", "hi").getVariable(), (byte) 1);
		VariableImportanceCalculator calculator = new VariableImportanceCalculator(web, 3, training, sig);

		assertTrue(calculator.getImportanceScore(attr(truth, "A", "hi").getVariable()).getZScore() > 2);
		// C is not a parent of T in this network, and the test expects permuting it to give a NaN
		// z-score.
		assertTrue(Double.isNaN(calculator.getImportanceScore(attr(truth, "C", "hi").getVariable()).getZScore()));

		List<VariableImportanceCalculator> webs = new ArrayList<VariableImportanceCalculator>(Arrays.asList(calculator, calculator));
		// The same calculator is passed as two webs, so A's score across both webs is expected to
		// lie just below or at two, and the target itself scores zero.
		Map<AttributeClass, Double> scores = new VariableImportanceForWebsCalculator().getImportanceForWebs(webs,
				new HashSet<AttributeClass>(Arrays.asList(sig.getVariable(), attr(truth, "A", "hi").getVariable())), 0.05);
		assertEquals(0.0, scores.get(sig.getVariable()), 0);
		double a = scores.get(attr(truth, "A", "hi").getVariable());
		assertTrue("A scores " + a, a > 1.9 && a <= 2.0);
	}

	@Test
	public void demoCommandsPrint() throws Exception {
		TestData.startCapture();
		Prediction.main(new String[0]);
		VariableImportanceForWebsCalculator.main(new String[0]);
		String[] printed = TestData.endCapture().trim().split("\n");
		// The first printed line must be a p-value strictly between 0 and 1, and the second is
		// checked to four decimal places.
		double pValue = Double.parseDouble(printed[0]);
		assertFalse(pValue <= 0 || pValue >= 1);
		assertEquals(0.5832, Double.parseDouble(printed[1]), 1e-4);
	}
}
