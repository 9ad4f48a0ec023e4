package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import java.util.Set;

/**
 * Defines that the network structure must be passed
 * in via the arguments and the network name must be returned.
 */
public interface BayesianNetworkBuilder {
	/**
	 * Returns the name of this network
	 * @param domain the network domain
	 * @param firstFixedNodes the first set of fixed nodes
	 * @param secondFixedNodes the second set of fixed nodes
	 * @param constraints the constraints tht define the structure of this network
	 * @return the name of the network
	 */
	public String build(String domain,int[] firstFixedNodes,int[] secondFixedNodes, Set<AttributeClass> constraints);
}
