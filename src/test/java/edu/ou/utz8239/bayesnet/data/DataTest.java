/*
 * Checks the data layer: generating and reading ARFF files, the access rules of each wrapping
 * source, counting of uncertain values, and a precondition of sampling. Small sources are built in
 * memory from two two-valued classes, A and B, so that expected counts can be worked out by hand.
 */
package edu.ou.utz8239.bayesnet.data;

import static edu.ou.utz8239.bayesnet.TestData.criteria;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ou.utz8239.bayesnet.TestData;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.AttributeHiddingSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.KeyFilteringSource;
import edu.ou.utz8239.bayesnet.data.sources.MemoryBasedInstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.MultiInstanceSource;
import edu.ou.utz8239.bayesnet.exceptions.UnableToGetValueException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;
import edu.ou.utz8239.bayesnet.probabilties.utils.SamplingUtils;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {

	private static final AttributeClass A = new AttributeClass("A", "a", "b");

	private static final AttributeClass B = new AttributeClass("B", "x", "y");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Attribute attr(InstanceSource source, String variable, String value) {
		AttributeClass clazz = AttributeClass.findAttributeClassByName(source.getProvidedClasses(), variable);
		return new Attribute(clazz, clazz.getValueId(value));
	}

	@Test
	public void generatesRowsThatFollowTheTables() throws Exception {
		// Samples 3000 rows of the storms network through the same command a user runs, then
		// checks the header lists CAPE's values in order.
		File arff = TestData.stormsData(folder.getRoot(), "storms.arff", 3000);
		assertTrue(TestData.lines(arff).contains("@ATTRIBUTE CAPE {low,high}"));

		ARFFSource data = new ARFFSource(arff);
		TIntArrayList keys = new TIntArrayList(data.getProvidedKeys().toArray());
		assertEquals(3000, keys.size());
		// About 60% of the rows should be dry; the 0.04 tolerance leaves room for sampling noise.
		assertEquals(0.6, data.count(keys, criteria(attr(data, "Moisture", "dry"))) / 3000, 0.04);
		double moist = data.count(keys, criteria(attr(data, "Moisture", "moist")));
		// Divides by the moist count to get the share of moist rows with high CAPE; the tolerance
		// is wider than above because this share rests on only the moist subset.
		assertEquals(0.7, data.count(keys, criteria(attr(data, "Moisture", "moist"), attr(data, "CAPE", "high"))) / moist, 0.05);
	}

	@Test
	public void readsValueListsWrittenWithSpaces() throws Exception {
		File arff = folder.newFile("spaced.arff");
		// Values are listed with a space after each comma, yet the test expects three values and a
		// match on "yes", so the names must come out without the spaces.
		FileUtils.writeStringToFile(arff, "@RELATION spaced\n\n@ATTRIBUTE Hail {no, maybe, yes}\n\n@data\nyes\nmaybe\n");
		ARFFSource data = new ARFFSource(arff);
		AttributeClass hail = data.getProvidedClasses().iterator().next();
		assertEquals(3, hail.getDegree());
		// Keys 1 and 2 are the two data rows, of which only the first is "yes".
		assertEquals(1.0, data.count(TestData.keys(1, 2), criteria(attr(data, "Hail", "yes"))), 0);
	}

	private static MemoryBasedInstanceSource source(int key, AttributeClass clazz, ProbabilityDistribution dist) throws Exception {
		MemoryBasedInstanceSource source = new MemoryBasedInstanceSource();
		source.setValue(key, clazz, dist);
		return source;
	}

	@Test
	public void sourcesKeepTheirRules() throws Exception {
		ProbabilityDistribution a = ProbabilityDistribution.createAbsoluteDistribution(A, 0);
		ProbabilityDistribution x = ProbabilityDistribution.createAbsoluteDistribution(B, 0);
		MemoryBasedInstanceSource both = source(1, A, a);
		both.setValue(1, B, x);
		// Key 1 holds A and B, key 2 holds only A; the wrappers below are tested against this
		// layout.
		both.setValue(2, A, a);

		try {
			new ARFFSource(TestData.stormsData(folder.getRoot(), "storms.arff", 5)).setValue(1, A, a);
			fail("ARFFSource refuses writes");
		} catch (UnsupportedOperationException expected) {
		}

		KeyFilteringSource filtered = new KeyFilteringSource(both, new TIntHashSet(new int[] {1}));
		// assertSame requires the filter to hand back the very stored object, not a copy.
		assertSame(a, filtered.getValue(1, A));
		try {
			filtered.getValue(2, A);
			fail("KeyFilteringSource refuses keys outside its set");
		} catch (IllegalArgumentException expected) {
		}

		AttributeHiddingSource hiding = new AttributeHiddingSource(both, B);
		assertFalse(hiding.getProvidedClasses().contains(B));
		assertSame(a, hiding.getValue(1, A));
		try {
			hiding.getValue(1, B);
			fail("AttributeHiddingSource hides its classes");
		} catch (UnableToGetValueException expected) {
		}

		// Each inner source holds one class for key 1, so a lookup must find the source that has
		// the class asked for.
		MultiInstanceSource multi = new MultiInstanceSource(source(1, A, a), source(1, B, x));
		assertSame(x, multi.getValue(1, B));
		try {
			multi.getValue(1, new AttributeClass("C", "c"));
			fail("no source holds C");
		} catch (UnableToGetValueException expected) {
		}
	}

	@Test
	public void countsUncertainValuesByTheirProbability() throws Exception {
		MemoryBasedInstanceSource source = source(1, A, new ProbabilityDistribution(A).setProbabilities(new double[] {0.3, 0.7}));
		source.setValue(2, A, ProbabilityDistribution.createAbsoluteDistribution(A, 0));
		source.setValue(1, B, new ProbabilityDistribution(B).setProbabilities(new double[] {0.5, 0.5}));
		source.setValue(2, B, ProbabilityDistribution.createAbsoluteDistribution(B, 0));
		TIntArrayList keys = TestData.keys(1, 2);
		// Key 1 counts 0.3 for A=a and key 2 counts 1, giving 1.3.
		assertEquals(1.3, source.count(keys, criteria(new Attribute(A, (byte) 0))), 1e-12);
		// For both values, key 1 adds 0.3 * 0.5 = 0.15 and key 2 adds 1 * 1, so each row's weight
		// is the product of its values' probabilities.
		assertEquals(0.15 + 1, source.count(keys, criteria(new Attribute(A, (byte) 0), new Attribute(B, (byte) 0))), 1e-12);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesToSampleMoreThanTheDataWithoutReplacement() {
		// Drawing four distinct items from three is impossible, so the call must throw.
		SamplingUtils.sampleWithoutReplacement(new int[] {1, 2, 3}, 4);
	}
}
