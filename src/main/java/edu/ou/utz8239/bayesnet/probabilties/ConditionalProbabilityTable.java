/*
 * Interface for a table mapping each Criteria of conditional values to a distribution over one
 * variable, iterable over those criteria.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import java.util.List;

public interface ConditionalProbabilityTable extends Iterable<Criteria> {
	public int getSize();
	public List<AttributeClass> getConditionals();
	public AttributeClass getVariable();
	public int getDegree();
	public ProbabilityDistribution getDistribution(Criteria criteria);
	public void setDistribution(Criteria criteria, ProbabilityDistribution prob);
}
