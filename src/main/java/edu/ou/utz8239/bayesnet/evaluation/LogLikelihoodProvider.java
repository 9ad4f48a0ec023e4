/*
 * Scores a network by summing, over the given instance ids, the natural log of the inferred
 * probability of each variable's actual value, given all of that instance's provided values. A
 * Trove procedure walks the ids and accumulates the total, and one lazily created instance is
 * shared.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.utils.MathUtils;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntProcedure;

import java.util.HashSet;

import org.apache.log4j.Logger;

public class LogLikelihoodProvider implements ScoreProvider {
  
  private static Logger logger = Logger.getLogger(LogLikelihoodProvider.class);
  
  private static LogLikelihoodProvider provider;
  
  private LogLikelihoodProvider(){
  }
  
  public static LogLikelihoodProvider getLogLikelihoodProvider(){
    if(provider == null){
      provider = new LogLikelihoodProvider();
    }
    return provider;
  }
  
  @Override
  public double score(BayesianNetwork network, InstanceSource dataSet, TIntArrayList ids) {
    LLScoreProcedure proc = new LLScoreProcedure(network, dataSet);
    // forEach calls execute once per id in list order, so a duplicate id is counted twice.
    ids.forEach(proc);
    return proc.getResult();
  }
  
  private double logLikelihoodForInstance(InstanceSource source, int id, BayesianNetwork network) throws Exception {
    double prob = 0.0;
    
    // Network variables the source does not provide are skipped, not penalised. A probability of 0
    // makes the total negative infinity.
    for(AttributeClass clazz : network.getVariables()){
      
      if(source.getProvidedClasses().contains(clazz)){
        prob += Math.log(logLikelihoodForInstanceAndAttribute(source, id, network, clazz));
      }
    }
    return prob;
  }
  
  /**
   * Returns a plain probability, and the caller takes its log. The actual value is the instance's
   * most likely value for clazz. Example: a NaN result for a variable of degree 4 falls back to
   * 0.25, which adds about -1.386.
   */
  private double logLikelihoodForInstanceAndAttribute(InstanceSource source, int id, BayesianNetwork network,
      AttributeClass clazz) throws Exception {
    
    Attribute actualForNode = source.getValue(id, clazz).getMostLikelyAttribute();
    
    Criteria givens = Criteria.createFromDistributions(new HashSet<>(source.getValues(id, source.getProvidedClasses()).values()));

    // Falls back to a uniform probability when inference yields NaN
    return MathUtils.shieldNaN(network.inferProbability(clazz, givens).getProbability(actualForNode.getValue()), 1.0 / clazz.getDegree());
  }


  private class LLScoreProcedure implements TIntProcedure {
    private double result = 0;

    private final BayesianNetwork network;
    private final InstanceSource dataSet;

    public LLScoreProcedure(BayesianNetwork network, InstanceSource dataSet) {
      this.network = network;
      this.dataSet = dataSet;
    }

    /**
     * Returns true so iteration goes on; any exception from inference is wrapped because this
     * method declares no checked exceptions.
     */
    @Override
    public boolean execute(int id) {
      try {
        double instProb = logLikelihoodForInstance(dataSet, id, network);
        
        result += instProb;
        return true;
      } catch (Exception ex) {
        throw new RuntimeException("Error calculating score for " + id, ex);
      }
    }
    
    public double getResult(){
      return result;
    }
  }
}
