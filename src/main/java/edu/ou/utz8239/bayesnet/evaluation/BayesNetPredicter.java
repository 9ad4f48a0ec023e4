/*
 * Command-line tool that loads a network and an ARFF data set and infers, for each instance, the
 * probability of one chosen value of one variable. It writes one line per instance with that
 * probability and the instance's actual value truncated to an int. These tab-separated lines are
 * the format AUCCalculator.getAUC(File) reads.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

public class BayesNetPredicter {
  
  private static Logger logger = Logger.getLogger(BayesNetPredicter.class);
  
  /**
   * main reads -n, -f, -v and -c without checking that they are present; -o alone is treated as
   * optional.
   */
  public static Options opts = null;
  
  static {
    opts = new Options();
    opts.addOption("n", "network", true, "Path to network")
        .addOption("v", "variable", true, "Var to predict")
        .addOption("c", "class", true, "Class of var to predict")
        .addOption("o", "output", true, "Output file")
        .addOption("f", "arff", true, "Path to arff file");
  }
  
  private final BayesianNetwork network;
  
  public BayesNetPredicter(BayesianNetwork network) {
    this.network = network;
  }
  
  /**
   * Conditions on every value the source provides for instance id and returns the inferred
   * probability of toPredict's value.
   */
  public double predict(InstanceSource source, int id, Attribute toPredict) throws DataTableException{
    
    ProbabilityDistribution dist = network.inferProbability(toPredict.getVariable(), Criteria.createFromAttributes(Attribute.getAttributes(source.getValues(id, source.getProvidedClasses()))));
    
    return dist.getProbability(toPredict.getValue());
  }
  
  public static void main(String[] args) throws Exception {
    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try {
      cmd = parser.parse(opts, args);
    } catch (ParseException e1) {
      logger.error("Error parsing arguments");
      logger.error(e1);
      System.exit(1);
    }
    
    BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(new File(cmd.getOptionValue("n")));
    InstanceSource arffSource = new ARFFSource(new File(cmd.getOptionValue("f")));
    
    BayesNetPredicter predicter = new BayesNetPredicter(network);

    // The variable is found by its -v name among the ARFF's classes, and the value by its -c name
    // within that variable.
    AttributeClass clazz = AttributeClass.findAttributeClassByName(arffSource.getProvidedClasses(), cmd.getOptionValue("v"));
    Attribute toPredict = new Attribute(clazz, clazz.getValueId(cmd.getOptionValue("c")));
    
    // Logged, so that standard output holds only the prediction lines when -o is absent.
    logger.info(Arrays.toString(arffSource.getProvidedKeys().toArray()));

    String out = cmd.getOptionValue("o");
    
    Writer writer;
    
    // Without -o the lines go to standard output, which the finally block then closes along with
    // the writer.
    if(out == null || out.isEmpty()){
      writer = new OutputStreamWriter(System.out);
    } else {
      writer = new FileWriter(new File(out));
    }
    
    try {
      // Instance ids run from 1 to getSize inclusive.
      for(int id = 1; id <= arffSource.getSize(); id++){
        double predicted = predicter.predict(arffSource, id, toPredict);
        double actual = arffSource.getValue(id, toPredict.getVariable()).getProbability(toPredict.getValue());
        
        // The actual value's probability is cast to int, so 1.0 prints 1 and anything from 0 up to
        // just below 1 prints 0.
        writer.write(predicted + "\t" + (int)actual + "\n");
      }
    } finally {
      writer.flush();
      writer.close();
    }
  }
}
