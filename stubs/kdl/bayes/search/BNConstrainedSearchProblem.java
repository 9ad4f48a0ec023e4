/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.search;

import kdl.bayes.PowerBayesNet;

/**
 * A structure search that allows an arc only between nodes the skeleton links.
 */
public class BNConstrainedSearchProblem extends BNSearchProblem {

	private final boolean[][] skeleton;

	public BNConstrainedSearchProblem(PowerBayesNet bayesNet, boolean[][] skeleton) {
		super(bayesNet);
		this.skeleton = skeleton;
	}

	@Override
	public boolean arcAllowed(int parent, int child) {
		return skeleton[parent][child];
	}
}
