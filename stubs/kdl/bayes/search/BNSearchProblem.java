/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.search;

import kdl.bayes.PowerBayesNet;

import weka.classifiers.bayes.net.search.local.HillClimber;

/**
 * A structure search over the given net, which any arc may join.
 */
public class BNSearchProblem {

	private final PowerBayesNet bayesNet;

	public BNSearchProblem(PowerBayesNet bayesNet) {
		this.bayesNet = bayesNet;
	}

	public PowerBayesNet getBayesNet() {
		return bayesNet;
	}

	/**
	 * @return whether the search may put an arc from parent to child
	 */
	public boolean arcAllowed(int parent, int child) {
		return true;
	}

	/**
	 * Runs a weka search from the net as it stands, not as naive Bayes, with no cap on parents,
	 * and leaves the structure it finds in the net.
	 */
	BNSearchState search(HillClimber algorithm) {
		algorithm.setInitAsNaiveBayes(false);
		algorithm.setMaxNrOfParents(bayesNet.getNrOfNodes());
		try {
			algorithm.buildStructure(bayesNet, bayesNet.m_Instances);
		} catch (Exception e) {
			throw new RuntimeException("The structure search failed", e);
		}
		return new BNSearchState(bayesNet);
	}
}
