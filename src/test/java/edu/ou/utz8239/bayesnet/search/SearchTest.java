/*
 * Runs the structure searches and the web component builder as commands on generated storms data
 * in a temporary folder, then reads their XML output back as networks. Each test checks the shape
 * of what a command wrote. The links helper turns a network's arcs into undirected pairs, so a
 * test can ask for an adjacency whatever direction the search chose. Some tests also parse what a
 * command prints to standard output, captured through TestData.
 */
package edu.ou.utz8239.bayesnet.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.TestData;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.evaluation.BayesNetPredicter;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.web.HillSearchBuilder;
import edu.ou.utz8239.bayesnet.web.WebBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.graph.DefaultEdge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchTest {

	/**
	 * The rule gives each test a fresh folder and deletes it afterwards, so the tests share no
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The network's edges without their direction, each as "A-B" in name order.
	 */
	private static Set<String> links(File file) throws Exception {
		BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(file);
		Set<String> links = new HashSet<String>();
		for (DefaultEdge edge : network.getNetworkStructure().edgeSet()) {
			String source = network.getNetworkStructure().getEdgeSource(edge).toString();
			String target = network.getNetworkStructure().getEdgeTarget(edge).toString();
			// Putting the name that sorts first in front makes an arc from Hail to PlainsFcst and
			// one from PlainsFcst to Hail both come out as "Hail-PlainsFcst".
			links.add(source.compareTo(target) < 0 ? source + "-" + target : target + "-" + source);
		}
		return links;
	}

	@Test
	public void networkSearchLearnsAStructureAndItsTables() throws Exception {
		File data = TestData.stormsData(folder.getRoot(), "storms.arff", 300);
		File learned = new File(folder.getRoot(), "learned.xml");
		NetworkSearch.main(new String[] {"-f", data.getPath(), "-o", learned.getPath()});

		BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(learned);
		// The learned file must keep every variable of the storms network, and the search must
		// have linked Hail and PlainsFcst in one direction or the other.
		assertEquals(TestData.storms().getVariables(), network.getVariables());
		assertTrue(links(learned).contains("Hail-PlainsFcst"));

		File scores = new File(folder.getRoot(), "scores.txt");
		TestData.startCapture();
		// The predicter's printing is captured and dropped; only its scores file is checked, one
		// line for each of the 300 rows asked of stormsData.
		BayesNetPredicter.main(new String[] {"-n", learned.getPath(), "-f", data.getPath(), "-v", "Hail", "-c", "yes", "-o", scores.getPath()});
		TestData.endCapture();
		assertEquals(300, TestData.lines(scores).size());
	}

	@Test
	public void hillSearchBuilderWritesAWebComponent() throws Exception {
		InstanceSource source = new ARFFSource(TestData.stormsData(folder.getRoot(), "storms.arff", 150));
		AttributeClass fcst = AttributeClass.findAttributeClassByName(source.getProvidedClasses(), "PlainsFcst");
		File web = folder.newFolder("web");
		// The component is named network1 and built around PlainsFcst; the network it writes must
		// hold three variables, PlainsFcst among them.
		new WebBuilder(web, source, new HillSearchBuilder(source, 1), null).buildComponent("network1", Collections.singleton(fcst), 2);

		File component = new File(web, "network1");
		// The first line of inBag.txt must open with a brace, while outOfBag.txt only has to
		// exist.
		assertTrue(TestData.lines(new File(component, "inBag.txt")).get(0).startsWith("{"));
		assertTrue(new File(component, "outOfBag.txt").isFile());
		BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(new File(component, "network1.xml"));
		assertEquals("network1", network.getName());
		assertEquals(3, network.getVariables().size());
		assertTrue(network.getVariables().contains(fcst));
	}

	@Test
	public void kdlHillClimbingPrintsTheDagAndScore() throws Exception {
		File data = TestData.stormsData(folder.getRoot(), "storms.arff", 1000);
		File out = new File(folder.getRoot(), "out.xml");
		TestData.startCapture();
		HillClimbingSearch.main(new String[] {"-i", data.getPath(), "-o", out.getPath(), "-r", "3"});
		String[] printed = TestData.endCapture().split("\n");

		// The first printed line names the five variables and the next five lines are the arc
		// matrix, so each "true" cell there is one arc, and their count must equal the arcs in the
		// written file.
		assertEquals(5, printed[0].trim().split(" ").length);
		int arcs = 0;
		for (int row = 1; row <= 5; row++) {
			for (String cell : printed[row].trim().split("\\s+")) {
				arcs += cell.equals("true") ? 1 : 0;
			}
		}
		assertEquals(arcs, BayesianNetworkFactory.createBayesianNetwork(out).getNetworkStructure().edgeSet().size());
		assertTrue(links(out).contains("Hail-PlainsFcst"));
		// The score is read from the eighth printed line, after the names, the five matrix rows
		// and one line between them.
		assertTrue(Double.parseDouble(printed[7]) < 0);
	}

	@Test
	public void skeletonSearchesFindTheStrongEdges() throws Exception {
		// Both skeleton searches run on the same 1000 rows; each result must link the four listed
		// pairs and must not link Moisture with Shear.
		File data = TestData.stormsData(folder.getRoot(), "storms.arff", 1000);
		File edgeOpt = new File(folder.getRoot(), "edgeOpt.xml");
		File powerCV = new File(folder.getRoot(), "powerCV.xml");
		EdgeOptSearch.main(new String[] {"-i", data.getPath(), "-o", edgeOpt.getPath()});
		PowerCVSearch.main(new String[] {"-i", data.getPath(), "-o", powerCV.getPath()});
		for (File out : new File[] {edgeOpt, powerCV}) {
			Set<String> links = links(out);
			// The failure message carries the file and its whole link set, so a miss shows what
			// was found instead.
			assertTrue(out + " " + links, links.containsAll(Arrays.asList("CAPE-Moisture", "CAPE-PlainsFcst", "PlainsFcst-Shear", "Hail-PlainsFcst")));
			assertFalse(links.contains("Moisture-Shear"));
		}
	}
}
