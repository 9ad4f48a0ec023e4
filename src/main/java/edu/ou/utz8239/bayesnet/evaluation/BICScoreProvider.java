/*
 * Scores a network as its log-likelihood minus a structure penalty equal to log2 of the data set's
 * size times its total number of parent links, through one lazily created shared instance.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;

import gnu.trove.TIntArrayList;

import org.apache.log4j.Logger;

public class BICScoreProvider implements ScoreProvider {
  
  private static Logger logger = Logger.getLogger(BICScoreProvider.class);
  
  private static final double LOG_BASE2 = Math.log(2.0);
  
  private static BICScoreProvider provider;
  
  private BICScoreProvider(){

  }
  
  public static BICScoreProvider getBICScoreProvider(){
    if(provider == null){
      provider = new BICScoreProvider();
    }
    return provider;
  }
  
  @Override
  public double score(BayesianNetwork network, InstanceSource dataSet, TIntArrayList keys) {
    
    double likelihood = LogLikelihoodProvider.getLogLikelihoodProvider().score(network, dataSet, keys);
    
    // N is the count of all keys the data set provides, not the size of the keys argument.
    // Example: 1024 keys and 3 parent links give 10 / 2 * 3 = 15, doubled to 30 below.
    double structurePenalty = ((logBaseTwo(dataSet.getProvidedKeys().size()) / 2)  * parentsAtEachNode(network)) ;
    
    logger.info("Score consists of " + likelihood + " - " + (structurePenalty * 2));

    return likelihood - (structurePenalty * 2);
  }
  
  private double logBaseTwo(double x){
    return Math.log(x) / LOG_BASE2;
  }
  
  private int parentsAtEachNode(BayesianNetwork network) {
    int total = 0;
    for(BayesNode node : network.getNodes()){
      total += node.getParents().size();
    }
    return total;
  }
}
