/*
 * Computes the area under an ROC curve by sweeping a threshold upward from 0 in steps of 0.01,
 * counting true and false positives at each step, and passing both count arrays to getROCArea.
 * Scores come either from live network inference over a test set or from a file of score/label
 * pairs like the lines BayesNetPredicter writes.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class AUCCalculator {
  /**
   * An instance is positive when its most likely value equals clazz. Its score is the inferred
   * probability of clazz's value given the instance's provided values, and this inference is rerun
   * at every threshold.
   */
  public static double getAUC(BayesianNetwork network, InstanceSource testSet, Attribute clazz) throws Exception{
    
    double[] tpVals = new double[100];
    double[] fpVals = new double[100];
    
    int i = 0;
    // Slot i holds threshold about i * 0.01. At threshold 0 every non-negative score passes, so
    // slot 0 holds the totals of positives and negatives.
    for(double split = 0; split <= 1.0; split+=0.01){
      int truePositive = 0;
      int falsePositive = 0;
      for(int testKey : testSet.getProvidedKeys().toArray()){
        
        ProbabilityDistribution actual = testSet.getValue(testKey, clazz.getVariable());
        
        boolean actualPositive = actual.getMostLikelyAttribute().equals(clazz);
        
        ProbabilityDistribution predict = network.inferProbability(clazz.getVariable(), Criteria.createFromAttributes(Attribute.getAttributes(testSet.getValues(testKey, testSet.getProvidedClasses()))));
        
        boolean predictPositive = predict.getProbability(clazz.getValue()) >= split;
        
        if(actualPositive && predictPositive){
          truePositive++;
        } else if (predictPositive && !actualPositive){
          falsePositive++;
        } 
      }
      tpVals[i] = truePositive;
      fpVals[i] = falsePositive;
      i++;
    }
    
    return getROCArea(tpVals, fpVals);
  }
  
  // Trapezoidal area under the ROC curve built from the per-threshold TP/FP counts
  private static double getROCArea(double[] tpVals, double[] fpVals){
    int n = tpVals.length;
    
    double area = 0;
    
    // cip and cin count the positives and negatives whose scores lie between thresholds i and i+1.
    // Each such positive beats the cumNeg negatives already dropped and ties half with the cin
    // dropped alongside it. Example: tp {2,1,0,...} and fp {2,0,...} give 1*(0+1) + 1*(2+0) = 3,
    // and 3 / (2*2) = 0.75.
    double cumNeg = 0;
    double totalPos = tpVals[0];
    double totalNeg = fpVals[0];
    
    for(int i = 0; i < n; i++){
      double cip, cin;
      
      if(i < n - 1){
        cip = tpVals[i] - tpVals[i + 1];
        cin = fpVals[i] - fpVals[i + 1];
      } else {
        cip = tpVals[n - 1];
        cin = fpVals[n - 1];
      }
      
      area = area + (cip * (cumNeg + 0.5 * cin));
      cumNeg += cin;
    }
    
    // With no positives or no negatives the divisor is zero and the result is NaN.
    area /= (totalNeg * totalPos);
    
    return area;
  }
  
  public static double getAUC(File f) throws Exception{
    List<Double> actuals = new ArrayList<Double>();
    List<Double> predicts = new ArrayList<Double>();
    
    // Each line is a score, whitespace, then a label; only a label parsing to exactly 1.0 counts
    // as positive.
    for(String line : FileUtils.readLines(f)){
      String[] parts = line.split("\\s");
      predicts.add(Double.parseDouble(parts[0]));
      actuals.add(Double.parseDouble(parts[1]));
    }
    
    double[] tpVals = new double[100];
    double[] fpVals = new double[100];
    
    int i = 0;
    for(double split = 0; split <= 1.0; split+=0.01){
      int truePositive = 0;
      int falsePositive = 0;
      for(int x = 0; x < actuals.size(); x++){
        
        if(actuals.get(x) == 1.0 && predicts.get(x) >= split) {
          truePositive++;
        } else if (predicts.get(x) >= split && actuals.get(x) != 1.0){
          falsePositive++;
        } 
      }
      tpVals[i] = truePositive;
      fpVals[i] = falsePositive;
      i++;
    }
    
    return getROCArea(tpVals, fpVals);
  }
  
  public static void main(String[] args) throws Exception {
    
    File network = new File(args[0]);
    System.out.println(AUCCalculator.getAUC(network));
  }
}
