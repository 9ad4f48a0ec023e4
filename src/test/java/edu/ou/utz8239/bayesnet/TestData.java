package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.data.DataSetGenerator;
import edu.ou.utz8239.bayesnet.data.InstanceGenerator;
import edu.ou.utz8239.bayesnet.data.sources.MemoryBasedInstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.TIntArrayList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;

/**
 * Shared inputs of the tests: the storms network kept with the test data, samples of it, and
 * what a command prints.
 */
public class TestData {

	public static final File STORMS = new File("src/test/resources/storms.xml");

	private static PrintStream out;

	private static ByteArrayOutputStream captured;

	public static BayesianNetwork storms() throws Exception {
		return BayesianNetworkFactory.createBayesianNetwork(STORMS);
	}

	/**
	 * Writes n rows sampled from the storms network as ARFF, as a user runs DataSetGenerator.
	 */
	public static File stormsData(File folder, String name, int n) throws Exception {
		File arff = new File(folder, name);
		DataSetGenerator.main(new String[] {"-i", STORMS.getPath(), "-n", Integer.toString(n), "-o", arff.getPath()});
		return arff;
	}

	/**
	 * Samples n rows of a network into memory, keyed 1 to n.
	 */
	public static MemoryBasedInstanceSource sample(BayesianNetwork network, int n) throws Exception {
		MemoryBasedInstanceSource source = new MemoryBasedInstanceSource();
		InstanceGenerator generator = new InstanceGenerator(network);
		for (int id = 1; id <= n; id++) {
			for (Attribute attr : generator.generateInstance()) {
				source.setValue(id, attr.getVariable(), ProbabilityDistribution.createAbsoluteDistribution(attr.getVariable(), attr.getValue()));
			}
		}
		return source;
	}

	/**
	 * Writes a network file whose variables take the values lo and hi; tables are given row by row
	 * as the probability of hi, the first parent varying slowest.
	 */
	public static File network(File file, String[] variables, String[][] parents, double[][] hiProbabilities) throws Exception {
		StringBuilder xml = new StringBuilder("<BIF VERSION=\"0.3\"><NETWORK><NAME>" + file.getName() + "</NAME>\n");
		for (String variable : variables) {
			xml.append("<VARIABLE TYPE=\"nature\"><NAME>" + variable + "</NAME><OUTCOME>lo</OUTCOME><OUTCOME>hi</OUTCOME></VARIABLE>\n");
		}
		for (int i = 0; i < variables.length; i++) {
			xml.append("<DEFINITION><FOR>" + variables[i] + "</FOR>");
			for (String parent : parents[i]) {
				xml.append("<GIVEN>" + parent + "</GIVEN>");
			}
			xml.append("<TABLE>");
			for (double hi : hiProbabilities[i]) {
				xml.append((1 - hi) + " " + hi + " ");
			}
			xml.append("</TABLE></DEFINITION>\n");
		}
		FileUtils.writeStringToFile(file, xml.append("</NETWORK></BIF>\n").toString());
		return file;
	}

	public static Attribute attr(BayesianNetwork network, String variable, String value) {
		AttributeClass clazz = AttributeClass.findAttributeClassByName(network.getVariables(), variable);
		return new Attribute(clazz, clazz.getValueId(value));
	}

	public static Criteria criteria(Attribute... attrs) {
		HashSet<Attribute> set = new HashSet<Attribute>();
		for (Attribute attr : attrs) {
			set.add(attr);
		}
		return Criteria.createFromAttributes(set);
	}

	public static TIntArrayList keys(int from, int to) {
		TIntArrayList keys = new TIntArrayList();
		for (int key = from; key <= to; key++) {
			keys.add(key);
		}
		return keys;
	}

	public static void startCapture() {
		out = System.out;
		captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
	}

	public static String endCapture() {
		System.out.flush();
		System.setOut(out);
		return captured.toString();
	}

	/**
	 * The distribution of one node's table row, as an array.
	 */
	public static double[] row(BayesianNetwork network, String variable, Criteria criteria) {
		AttributeClass clazz = AttributeClass.findAttributeClassByName(network.getVariables(), variable);
		ProbabilityDistribution dist = network.getNode(clazz).getCPT().getDistribution(criteria);
		double[] values = new double[clazz.getDegree()];
		for (int i = 0; i < values.length; i++) {
			values[i] = dist.getProbability(i);
		}
		return values;
	}

	/**
	 * Every row of every table is a distribution.
	 */
	public static void assertTablesSumToOne(BayesianNetwork network) {
		for (BayesNode node : network.getNodes()) {
			Iterator<Criteria> rows = node.getCPT().iterator();
			while (rows.hasNext()) {
				ProbabilityDistribution dist = node.getCPT().getDistribution(rows.next());
				double sum = 0;
				for (int i = 0; i < node.getProbabilityClass().getDegree(); i++) {
					sum += dist.getProbability(i);
				}
				Assert.assertEquals(1.0, sum, 1e-9);
			}
		}
	}

	public static List<String> lines(File file) throws Exception {
		return FileUtils.readLines(file);
	}
}
