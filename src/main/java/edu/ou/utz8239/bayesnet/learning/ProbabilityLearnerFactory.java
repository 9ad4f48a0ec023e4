package edu.ou.utz8239.bayesnet.learning;

import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one learner per InstanceSource, looked up by the source's equals and hashCode.
 */
public class ProbabilityLearnerFactory {
	
	/**
	 * Entries are never removed, and the map is not synchronized.
	 */
	private static final Map<InstanceSource, NetworkProbabilityLearner> cache = 
		new HashMap<InstanceSource, NetworkProbabilityLearner>();
	
	private ProbabilityLearnerFactory() { }

	/**
	 * Create a probability learner for the given source, reusing a cached one if present.
	 */
	public static NetworkProbabilityLearner createProbabilityLearner(InstanceSource source) {
		NetworkProbabilityLearner learner = cache.get(source);
		
		if (learner == null) {
			learner = new CachingNetworkProbabilityLearner(source);
			cache.put(source,learner);
		}
		
		return learner;
	}
}
