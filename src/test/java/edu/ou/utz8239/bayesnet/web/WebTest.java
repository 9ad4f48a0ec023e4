/*
 * Runs the three component builders and the web scorer as commands on generated storms data in a
 * temporary folder. Each builder writes a folder named after its component, holding the bag files
 * and the network XML. The scorer is pointed at a web folder holding two such components and
 * writes one curve line per test row.
 */
package edu.ou.utz8239.bayesnet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.TestData;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every builder gets the same flags, and only the web folder, data file and component name
	 * differ, so the three components differ by builder alone.
	 */
	private static String[] args(File web, File data, String name) {
		return new String[] {"-w", web.getPath(), "-f", data.getPath(), "-p", "PlainsFcst", "-l", "SIG", "-n", name, "-v", "2"};
	}

	@Test
	public void eachBuilderWritesAComponent() throws Exception {
		File data = TestData.stormsData(folder.getRoot(), "storms.arff", 400);
		File web = folder.newFolder("web");
		PBNHillClimbingBuilder.main(args(web, data, "network1"));
		EdgeOptBayesBuilder.main(args(web, data, "network2"));
		PowerCVBayesBuilder.main(args(web, data, "network3"));

		for (String name : new String[] {"network1", "network2", "network3"}) {
			File component = new File(web, name);
			List<String> inBag = TestData.lines(new File(component, "inBag.txt"));
			assertEquals(1, inBag.size());
			// The single in-bag line has one comma-separated entry per data row, 400 here.
			assertEquals(400, inBag.get(0).split(",").length);
			assertTrue(new File(component, "outOfBag.txt").isFile());

			BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(new File(component, name + ".xml"));
			assertEquals(3, network.getVariables().size());
			assertTrue(network.getVariables().contains(new AttributeClass("PlainsFcst")));
			TestData.assertTablesSumToOne(network);
		}
	}

	@Test
	public void webScorerAveragesTheComponents() throws Exception {
		File data = TestData.stormsData(folder.getRoot(), "storms.arff", 300);
		File test = TestData.stormsData(folder.getRoot(), "test.arff", 50);
		File web = folder.newFolder("web");
		// Two components come from the same builder and data, so the scorer's -n 2 has two folders
		// to average.
		PBNHillClimbingBuilder.main(args(web, data, "network1"));
		PBNHillClimbingBuilder.main(args(web, data, "network2"));

		File curve = new File(folder.getRoot(), "curve.txt");
		ARFFWebScorer.main(new String[] {"-t", test.getPath(), "-d", web.getPath(), "-n", "2", "-p", "PlainsFcst", "-l", "SIG", "-c", curve.getPath()});
		List<String> lines = TestData.lines(curve);
		// There is one curve line per row of the 50-row test file: a score from 0 to 1, a tab,
		// then a 0 or 1 label.
		assertEquals(50, lines.size());
		for (String line : lines) {
			String[] parts = line.split("\t");
			double score = Double.parseDouble(parts[0]);
			assertTrue(line, score >= 0 && score <= 1);
			assertTrue(line, parts[1].equals("0") || parts[1].equals("1"));
		}
	}
}
