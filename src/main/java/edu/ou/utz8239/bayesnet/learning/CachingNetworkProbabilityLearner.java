package edu.ou.utz8239.bayesnet.learning;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;

import gnu.trove.TIntArrayList;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers each count per key list and criteria, so the states of a search that recount the same
 * rows are answered from memory. Updating a hidden node rewrites the source, so every remembered
 * count is forgotten then.
 */
public class CachingNetworkProbabilityLearner extends NetworkProbabilityLearner {

	/**
	 * Counts by key list (compared by content), then by criteria.
	 */
	private final Map<TIntArrayList, Map<Criteria, Double>> counts = 
		new HashMap<TIntArrayList, Map<Criteria, Double>>();

	public CachingNetworkProbabilityLearner(InstanceSource source) {
		super(source);
	}

	@Override
	protected double fuzzyCount(TIntArrayList ids, 
								Criteria criteria)
			throws DataTableException {
		
		Map<Criteria, Double> countsForIds = counts.get(ids);
		
		if (countsForIds == null) {
			countsForIds = new HashMap<Criteria, Double>();
			// A copy, so a caller changing its list later cannot change the key
			counts.put((TIntArrayList) ids.clone(),countsForIds);
		}
		
		Double count = countsForIds.get(criteria);
		
		if (count == null) {
			count = super.fuzzyCount(ids,criteria);
			countsForIds.put(criteria,count);
		}
		
		return count;
	}

	@Override
	protected void updateHiddenNode(final TIntArrayList ids, 
									final BayesianNetwork network,
									final BayesNode node)
										throws Exception {
		
		super.updateHiddenNode(ids,network,node);
		counts.clear();
	}
}
