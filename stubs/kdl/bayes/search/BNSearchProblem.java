/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.search;

import kdl.bayes.PowerBayesNet;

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
}
