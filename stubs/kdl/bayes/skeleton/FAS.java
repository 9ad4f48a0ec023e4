/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6 and commons-math 2.2.
 */
package kdl.bayes.skeleton;

import java.util.ArrayList;
import java.util.List;

import kdl.bayes.skeleton.util.DefaultThreshold;

import weka.core.Instance;
import weka.core.Instances;

/**
 * The PC algorithm's adjacency search: from the complete graph, X-Y is removed when X and Y test
 * independent (G-squared) given some subset of X's other neighbours, the subset size growing from 0.
 */
public class FAS {

	private final Instances instances;

	private final DefaultThreshold threshold;

	private boolean[][] skeleton;

	public FAS(Instances instances, DefaultThreshold threshold) {
		this.instances = instances;
		this.threshold = threshold;
	}

	public void computeNeighbors() {
		int nodes = instances.numAttributes();
		skeleton = new boolean[nodes][nodes];
		for (int x = 0; x < nodes; x++) {
			for (int y = 0; y < nodes; y++) {
				skeleton[x][y] = x != y;
			}
		}
		// Ordered pairs, so both X's and Y's neighbours serve as conditioning sets
		for (int depth = 0; depth < nodes - 1; depth++) {
			for (int x = 0; x < nodes; x++) {
				for (int y = 0; y < nodes; y++) {
					if (!skeleton[x][y]) {
						continue;
					}
					List<Integer> others = new ArrayList<Integer>();
					for (int z = 0; z < nodes; z++) {
						if (skeleton[x][z] && z != y) {
							others.add(z);
						}
					}
					if (independentGivenSubset(x, y, others, new int[depth], 0, 0)) {
						skeleton[x][y] = false;
						skeleton[y][x] = false;
					}
				}
			}
		}
	}

	/**
	 * Tries every subset of others of the given size, filled from position filled on.
	 */
	private boolean independentGivenSubset(int x, int y, List<Integer> others, int[] given, int filled, int from) {
		if (filled == given.length) {
			return !dependent(x, y, given);
		}
		for (int i = from; i < others.size(); i++) {
			given[filled] = others.get(i);
			if (independentGivenSubset(x, y, others, given, filled + 1, i + 1)) {
				return true;
			}
		}
		return false;
	}

	private boolean dependent(int x, int y, int[] given) {
		int xValues = instances.attribute(x).numValues();
		int yValues = instances.attribute(y).numValues();
		int configurations = 1;
		for (int z : given) {
			configurations *= instances.attribute(z).numValues();
		}
		double[][][] counts = new double[configurations][xValues][yValues];
		for (int i = 0; i < instances.numInstances(); i++) {
			Instance instance = instances.instance(i);
			int configuration = 0;
			for (int z : given) {
				configuration = configuration * instances.attribute(z).numValues() + (int) instance.value(z);
			}
			counts[configuration][(int) instance.value(x)][(int) instance.value(y)] += instance.weight();
		}

		double gSquare = 0;
		for (double[][] table : counts) {
			double[] xTotals = new double[xValues];
			double[] yTotals = new double[yValues];
			double total = 0;
			for (int a = 0; a < xValues; a++) {
				for (int b = 0; b < yValues; b++) {
					xTotals[a] += table[a][b];
					yTotals[b] += table[a][b];
					total += table[a][b];
				}
			}
			for (int a = 0; a < xValues; a++) {
				for (int b = 0; b < yValues; b++) {
					if (table[a][b] > 0) {
						gSquare += 2 * table[a][b] * Math.log(table[a][b] * total / (xTotals[a] * yTotals[b]));
					}
				}
			}
		}
		return threshold.isDependent(gSquare, (xValues - 1) * (yValues - 1) * configurations);
	}

	/**
	 * @return the undirected skeleton, symmetric
	 */
	public boolean[][] getSkeleton() {
		return skeleton;
	}
}
