/*
 * Checks inference, reading and writing of the XMLBIF format and drawing to DOT, all on the storms
 * network that TestData loads. The round trip and the Weka test compare table rows cell by cell,
 * so they also pin down the order of GIVENs and of table rows. Each test gets its own temporary
 * folder from the rule.
 */
package edu.ou.utz8239.bayesnet;

import static edu.ou.utz8239.bayesnet.TestData.attr;
import static edu.ou.utz8239.bayesnet.TestData.criteria;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.utils.BayesianNetworkToDOT;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.jgrapht.graph.DefaultEdge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.local.HillClimber;
import weka.core.Instances;

public class BayesianNetworkTest {

	/**
	 * JUnit makes a new folder before each test and deletes it after, so files written by one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void infersFromAllSomeOrNoParents() throws Exception {
		BayesianNetwork storms = TestData.storms();
		AttributeClass fcst = attr(storms, "PlainsFcst", "SIG").getVariable();
		int sig = attr(storms, "PlainsFcst", "SIG").getValue();

		assertEquals(0.9, storms.inferProbability(fcst, criteria(attr(storms, "CAPE", "high"), attr(storms, "Shear", "strong"))).getProbability(sig), 1e-9);
		// P(CAPE=high) = 0.6 * 0.2 + 0.4 * 0.7 = 0.4, through Moisture
		assertEquals(0.4 * 0.9 + 0.6 * 0.2, storms.inferProbability(fcst, criteria(attr(storms, "Shear", "strong"))).getProbability(sig), 1e-9);
		// With no evidence both parents are summed out, so four rows of PlainsFcst's table are
		// mixed; 0.6 and 0.4 are the chances of CAPE low and high from the comment above.
		assertEquals(0.6 * 0.5 * (0.05 + 0.2) + 0.4 * 0.5 * (0.4 + 0.9), storms.inferProbability(fcst, Criteria.EMPTY).getProbability(sig), 1e-9);
		try {
			// The variable is built here and is not one of the network's, so the call must throw
			// before any result; reaching the next line fails the test.
			storms.inferProbability(new AttributeClass("Tornado", "no", "yes"), null);
			assertTrue("an unknown variable is refused", false);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void writesAndReadsBackTheSameNetwork() throws Exception {
		BayesianNetwork storms = TestData.storms();
		StringWriter xml = new StringWriter();
		new BIFXMLParser().toXML(storms, xml);
		// Parses exactly the text just written, so any mismatch between how toXML orders GIVENs
		// and rows and how fromXML reads them shows up below.
		BayesianNetwork read = new BIFXMLParser().fromXML(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));

		assertEquals(storms.getVariables(), read.getVariables());
		// Edges are compared as "source->target" text, so the two separately built networks need
		// not share node objects.
		assertEquals(edges(storms), edges(read));
		for (BayesNode node : storms.getNodes()) {
			Iterator<Criteria> rows = node.getCPT().iterator();
			while (rows.hasNext()) {
				Criteria row = rows.next();
				String name = node.getProbabilityClass().getName();
				// A tolerance of zero works because a double written with StringBuilder.append and
				// read back with Double.parseDouble returns the identical value.
				assertArrayEquals(TestData.row(storms, name, row), TestData.row(read, name, row), 0);
			}
		}
		// PlainsFcst keeps its two parents in order
		assertEquals(0.9, TestData.row(read, "PlainsFcst", criteria(attr(read, "CAPE", "high"), attr(read, "Shear", "strong")))[1], 0);
	}

	@Test
	public void readsTheTablesWekaWrites() throws Exception {
		// Five hundred sampled rows give Weka's HillClimber, capped at three parents per node,
		// data to learn a structure from; weka.graph() then yields that network as XMLBIF text.
		Instances instances = new Instances(new FileReader(TestData.stormsData(folder.getRoot(), "storms.arff", 500)));
		instances.setClassIndex(instances.attribute("PlainsFcst").index());
		BayesNet weka = new BayesNet();
		HillClimber search = new HillClimber();
		search.setMaxNrOfParents(3);
		weka.setSearchAlgorithm(search);
		weka.buildClassifier(instances);

		BayesianNetwork read = new BIFXMLParser().fromXML(new ByteArrayInputStream(weka.graph().getBytes("UTF-8")));
		for (int node = 0; node < weka.getNrOfNodes(); node++) {
			for (int config = 0; config < weka.getParentCardinality(node); config++) {
				// Decode weka's row index: the last parent varies fastest
				Set<Attribute> givens = new HashSet<Attribute>();
				int rest = config;
				// Walks the parents from last to first, taking the remainder as that parent's
				// value and dividing it out. For two binary parents and config 2, the last parent
				// gets 2 % 2 = 0, rest becomes 1, and the first parent gets 1.
				for (int p = weka.getNrOfParents(node) - 1; p >= 0; p--) {
					int parent = weka.getParent(node, p);
					givens.add(attr(read, weka.getNodeName(parent), weka.getNodeValue(parent, rest % weka.getCardinality(parent))));
					rest /= weka.getCardinality(parent);
				}
				// The decoded parent values pick the row of the parsed table that must match
				// Weka's row config exactly.
				double[] row = TestData.row(read, weka.getNodeName(node), Criteria.createFromAttributes(givens));
				for (int value = 0; value < row.length; value++) {
					assertEquals(weka.getProbability(node, config, value), row[value], 0);
				}
			}
		}
	}

	@Test
	public void readsAGzippedNetwork() throws Exception {
		File gz = folder.newFile("storms.xml.gz");
		OutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
		FileUtils.copyFile(TestData.STORMS, out);
		out.close();
		// The factory is handed the compressed file directly and must still yield the same edges
		// as the plain storms file.
		BayesianNetwork read = BayesianNetworkFactory.createBayesianNetwork(gz);
		assertEquals(edges(TestData.storms()), edges(read));
	}

	@Test
	public void drawsOneDotEdgePerNetworkEdge() throws Exception {
		String dot = BayesianNetworkToDOT.toDOT(TestData.storms());
		// A limit of -1 keeps trailing empty pieces, so the number of pieces minus one counts
		// every "->" even when the text ends with one.
		assertEquals(4, dot.split("->", -1).length - 1);
	}

	private static Set<String> edges(BayesianNetwork network) {
		Set<String> edges = new HashSet<String>();
		for (DefaultEdge edge : network.getNetworkStructure().edgeSet()) {
			edges.add(network.getNetworkStructure().getEdgeSource(edge) + "->" + network.getNetworkStructure().getEdgeTarget(edge));
		}
		return edges;
	}
}
