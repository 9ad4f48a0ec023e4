/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes;

import weka.classifiers.bayes.BayesNet;
import weka.core.Instances;

/**
 * A weka BayesNet over a set of instances, starting with no arcs.
 */
public class PowerBayesNet extends BayesNet {

	private static final long serialVersionUID = 1L;

	public PowerBayesNet(Instances instances) {
		m_Instances = instances;
		try {
			initStructure();
		} catch (Exception e) {
			throw new RuntimeException("Unable to create an empty structure", e);
		}
	}

	/**
	 * Fits the tables of the current structure on the given instances with weka's estimator.
	 */
	public void estimateCPTs(Instances instances) {
		m_Instances = instances;
		try {
			estimateCPTs();
		} catch (Exception e) {
			throw new RuntimeException("Unable to estimate the tables", e);
		}
	}

	/**
	 * @return the arcs as [parent][child]
	 */
	public boolean[][] getDag() {
		boolean[][] dag = new boolean[getNrOfNodes()][getNrOfNodes()];
		for (int child = 0; child < getNrOfNodes(); child++) {
			for (int i = 0; i < getNrOfParents(child); i++) {
				dag[getParent(child, i)][child] = true;
			}
		}
		return dag;
	}
}
