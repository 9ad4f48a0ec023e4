/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.search;

import kdl.bayes.PowerBayesNet;

import weka.classifiers.bayes.net.search.local.LocalScoreSearchAlgorithm;

/**
 * The net a search left, scored by weka's Bayes score.
 */
public class BNSearchState {

	private final PowerBayesNet bayesNet;

	public BNSearchState(PowerBayesNet bayesNet) {
		this.bayesNet = bayesNet;
	}

	public PowerBayesNet getBayesNet() {
		return bayesNet;
	}

	/**
	 * @return the sum of the nodes' local Bayes scores on the net's instances
	 */
	public double getScore() {
		LocalScoreSearchAlgorithm scorer = new LocalScoreSearchAlgorithm(bayesNet, bayesNet.m_Instances);
		double score = 0;
		for (int node = 0; node < bayesNet.getNrOfNodes(); node++) {
			score += scorer.calcNodeScore(node);
		}
		return score;
	}
}
