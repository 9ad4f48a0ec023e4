package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;

import gnu.trove.TIntArrayList;

/**
 * Represents an object whose specific purpose is to score a given network
 * over some number of training examples.
 */
public interface ScoreProvider
{
    /**
     * Scores a bayesian network over all of a given set of training examples.
     * Note the keys parameter here is provided so that the inference scoring
     * object knows which instances belong to the set of training examples
     * possibly because future evaluation will want to reserve some instances
     * for test purposes. So the scoring object should use all instances in the
     * list provided.
     * @param network the network to score
     * @param allTraining the training set
     * @param keys the keys to filter
     * @return the overall score
     */
    double score(BayesianNetwork network, InstanceSource allTraining, TIntArrayList keys);
}
