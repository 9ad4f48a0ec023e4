/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.edge.csp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kdl.bayes.PowerBayesNet;
import kdl.bayes.search.BNSearchState;
import kdl.bayes.skeleton.FAS;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.local.LocalScoreSearchAlgorithm;
import weka.core.Instances;

/**
 * Orients a skeleton greedily: the edges are taken in a random order, each in the direction that
 * raises weka's local Bayes score more without closing a cycle. Of several random orders, the
 * best-scoring net is kept. The stand-in does not use the double and the two flags.
 */
public class CSPRandomizedGreedy extends CSPEdgeOrientation {

	private final Instances instances;

	private final FAS skeletonSearch;

	private final int orders;

	private final Random random = new Random();

	public CSPRandomizedGreedy(Instances instances, FAS skeletonSearch, double weight, int orders,
			boolean firstFlag, boolean secondFlag) {
		this.instances = instances;
		this.skeletonSearch = skeletonSearch;
		this.orders = orders;
	}

	@Override
	public PowerBayesNet orientEdges() {
		boolean[][] skeleton = skeletonSearch.getSkeleton();
		List<int[]> edges = new ArrayList<int[]>();
		for (int x = 0; x < skeleton.length; x++) {
			for (int y = x + 1; y < skeleton.length; y++) {
				if (skeleton[x][y]) {
					edges.add(new int[] {x, y});
				}
			}
		}

		PowerBayesNet best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		for (int order = 0; order < Math.max(orders, 1); order++) {
			Collections.shuffle(edges, random);
			PowerBayesNet bayesNet = new PowerBayesNet(instances);
			Scorer scorer = new Scorer(bayesNet);
			for (int[] edge : edges) {
				scorer.addBetterArc(edge[0], edge[1]);
			}
			double score = new BNSearchState(bayesNet).getScore();
			if (score > bestScore) {
				best = bayesNet;
				bestScore = score;
			}
		}
		return best;
	}

	/**
	 * Weka's local scores and cycle check on one net.
	 */
	private class Scorer extends LocalScoreSearchAlgorithm {

		private static final long serialVersionUID = 1L;

		private final BayesNet bayesNet;

		Scorer(BayesNet bayesNet) {
			super(bayesNet, instances);
			this.bayesNet = bayesNet;
		}

		/**
		 * One of the two directions always leaves the net acyclic.
		 */
		void addBetterArc(int x, int y) {
			double xToY = calcScoreWithExtraParent(y, x) - calcNodeScore(y);
			double yToX = calcScoreWithExtraParent(x, y) - calcNodeScore(x);
			boolean xToYAllowed = addArcMakesSense(bayesNet, instances, y, x);
			if (xToYAllowed && (xToY >= yToX || !addArcMakesSense(bayesNet, instances, x, y))) {
				bayesNet.getParentSet(y).addParent(x, instances);
			} else {
				bayesNet.getParentSet(x).addParent(y, instances);
			}
		}
	}
}
