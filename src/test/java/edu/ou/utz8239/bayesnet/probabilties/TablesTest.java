package edu.ou.utz8239.bayesnet.probabilties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.ou.utz8239.bayesnet.TestData;
import edu.ou.utz8239.bayesnet.probabilties.utils.MathUtils;

import java.util.Collections;

import org.junit.Test;

public class TablesTest {

	@Test
	public void printsOneLinePerRow() {
		AttributeClass given = new AttributeClass("G", "x", "y");
		AttributeClass variable = new AttributeClass("V", "a", "b", "c");
		DefaultConditionalProbabilityTable table = new DefaultConditionalProbabilityTable(variable, given);
		table.setDistribution(new ProbabilityDistribution(variable).setProbabilities(new double[] {0.2, 0.3, 0.5}),
				Criteria.createFromAttributes(Collections.singleton(new Attribute(given, (byte) 0))));
		table.setDistribution(new ProbabilityDistribution(variable).setProbabilities(new double[] {1, 0, 0}),
				Criteria.createFromAttributes(Collections.singleton(new Attribute(given, (byte) 1))));

		String[] lines = table.toString().split("\n");
		assertEquals(2, lines.length);
		assertEquals("V=[0.2, 0.3, 0.5]\t[G=x]", lines[0]);
		assertEquals("V=[1.0, 0.0, 0.0]\t[G=y]", lines[1]);

		// a row keyed by another class of the same degree is missing, not a crash of the ordering
		try {
			table.getDistribution(Criteria.createFromAttributes(Collections.singleton(new Attribute(variable, (byte) 0))));
			fail("V is no conditional of the table");
		} catch (IllegalArgumentException expected) {
		}

		// one conditional of one value: a single row, still printed with its key
		DefaultConditionalProbabilityTable single = new DefaultConditionalProbabilityTable(variable, new AttributeClass("H", "only"));
		assertEquals("V=[NaN, NaN, NaN]\t[H=only]\n", single.toString());
	}

	@Test
	public void demoCommandsPrint() throws Exception {
		TestData.startCapture();
		DefaultConditionalProbabilityTable.main(new String[0]);
		String table = TestData.endCapture();
		// 3 x 3 rows over test1 and test3
		assertEquals(9, table.trim().split("\n").length);

		TestData.startCapture();
		MathUtils.main(new String[0]);
		String[] frequencies = TestData.endCapture().split("\n");
		double total = 0;
		double mean = 0;
		for (int i = 1; i < frequencies.length; i++) {
			String[] frequency = frequencies[i].split(" ");
			total += Double.parseDouble(frequency[1]);
			mean += Integer.parseInt(frequency[0]) * Double.parseDouble(frequency[1]);
		}
		assertEquals(1.0, total, 1e-9);
		// 132 failures on average before 132 successes at p = 0.5
		assertEquals(132, mean, 3);
		// two failures before one success at q = 0.5: C(2, 2) * 0.5 * 0.5^2
		assertEquals(0.125, MathUtils.negativeBinomialDistribution(2, 1, 0.5), 1e-12);
	}
}
