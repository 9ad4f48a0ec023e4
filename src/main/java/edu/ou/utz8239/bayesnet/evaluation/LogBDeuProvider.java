package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import gnu.trove.TIntArrayList;

public class LogBDeuProvider implements ScoreProvider {

  @Override
  public double score(BayesianNetwork network, InstanceSource dataSet, TIntArrayList ids) {
    double score = 0;

    for (AttributeClass ac : network.getVariables()) {
    }
    return score;
  }
}
