package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import java.util.Set;

/**
 * Defines that the network structure must be passed
 * in via the arguments and the network must be returned as text.
 */
public interface BayesianNetworkBuilder {
	/**
	 * Learns a network and returns it as text
	 * @param name the name of the network
	 * @param inBag the ids of the instances to learn from
	 * @param outOfBag the ids of the instances left out of the bag
	 * @param classes the classes that make up the structure of this network
	 * @return the network as XMLBIF text
	 */
	public String build(String name,int[] inBag,int[] outOfBag, Set<AttributeClass> classes);
}
