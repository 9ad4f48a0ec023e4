/*
 * Pairs a predicted probability distribution with the one actually observed; both are final
 * references set once by the constructor, returned as-is by the getters and never checked for
 * null.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TTestImpl;

/**
 * Represents a prediction and the actual that occurred.
 */
public class Prediction
{
    private final ProbabilityDistribution predicted;
    private final ProbabilityDistribution actual;

    public Prediction(ProbabilityDistribution predicted, ProbabilityDistribution actual)
    {
        this.predicted = predicted;
        this.actual = actual;
    }

    public ProbabilityDistribution getPredicted()
    {
        return predicted;
    }

    public ProbabilityDistribution getActual()
    {
        return actual;
    }

    /**
     * Runs the Commons Math two-sample t-test on the two fixed ten-value arrays and prints the
     * two-sided p-value; it never builds or reads a Prediction.
     */
    public static void main(String[] args) throws IllegalArgumentException, MathException {
        TTestImpl ttest = new TTestImpl();
        double in1[] = {.75, .46, .92, .79, .71, .6, .52, .75, .81, .78};
        double in2[] = {.65, .65, .96, .92, .85, .81, .62, .62, .75, .83};
        System.out.println(ttest.tTest(in1, in2));
    }
}
