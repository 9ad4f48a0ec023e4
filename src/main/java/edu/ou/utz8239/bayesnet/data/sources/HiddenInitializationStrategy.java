package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

/**
 * Strategy for initializing a hidden value
 * 
 * 
 */
public interface HiddenInitializationStrategy {

    /**
     * Initialize the value of the variable
     * 
     * @param id The ID of the element to initialize
     * @param variable The variable to initialize
     * @return The probability distribution to give
     */
    public ProbabilityDistribution initialize(int id, AttributeClass variable);
}
