/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6 and commons-math 2.2.
 */
package kdl.bayes.skeleton.util;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.ChiSquaredDistributionImpl;

/**
 * When an independence test shows dependence: a G-squared statistic whose chi-square p-value is
 * below 0.05, on data with at least 5 instances per degree of freedom.
 */
public class DefaultThreshold {

	private static final double ALPHA = 0.05;

	private static final int INSTANCES_PER_DEGREE = 5;

	private final int numInstances;

	public DefaultThreshold(int numInstances) {
		this.numInstances = numInstances;
	}

	/**
	 * Fewer instances than the test needs cannot show dependence, so the pair counts as
	 * independent.
	 */
	public boolean isDependent(double gSquare, int degreesOfFreedom) {
		if (degreesOfFreedom < 1 || numInstances < INSTANCES_PER_DEGREE * degreesOfFreedom) {
			return false;
		}
		try {
			return 1 - new ChiSquaredDistributionImpl(degreesOfFreedom).cumulativeProbability(gSquare) < ALPHA;
		} catch (MathException e) {
			throw new RuntimeException("Unable to compute the p-value of " + gSquare, e);
		}
	}
}
