/*
 * Learns a network with the kdl PowerBayesNet hill-climber from bootstrap ids and returns its
 * graph text. It also serves as a command-line entry point. build converts the in-bag ids into
 * weka Instances with one nominal attribute per chosen class, runs HillClimb with restarts, and
 * then fits conditional tables on the same instances before export. main parses options and wraps
 * this builder in a WebBuilder with ten restarts to build one component.
 */
package edu.ou.utz8239.bayesnet.web;

import edu.ou.utz8239.bayesnet.BayesianNetworkBuilder;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.KeyFilteringSource;
import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import gnu.trove.TIntHashSet;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import kdl.bayes.PowerBayesNet;
import kdl.bayes.search.BNSearchProblem;
import kdl.bayes.search.BNSearchState;
import kdl.bayes.search.HillClimb;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class PBNHillClimbingBuilder implements BayesianNetworkBuilder  {

	private static Logger logger = Logger.getLogger(PBNHillClimbingBuilder.class);
	
	/**
	 * main reads these options, each of which takes an argument and is looked up by its short
	 * letter.
	 */
	public static Options opts = null;
    
    static {
    	opts = new Options();
		opts.addOption("w","workspace",true,"Workspace for web")
			.addOption("p","variable",true,"Var to predict")
			.addOption("n","name",true,"Name")
			.addOption("v","vars",true,"number of vars")
			.addOption("l","class",true,"Class of var to predict")
			.addOption("f","arff",true,"Path to arff file");
    }

	
	private final InstanceSource source;
	private final int restarts;
	/**
	 * toInstances looks up the weka class attribute by this attribute's variable name.
	 */
	private final Attribute classAttr;
	
	public PBNHillClimbingBuilder(InstanceSource source, int restarts, Attribute classAttr) {
		this.source = source;
		this.restarts = restarts;
		this.classAttr = classAttr;
	}
	
	@Override
	public String build(String name, int[] inBag, int[] outOfBag, Set<AttributeClass> classes) {
		logger.info("Will learn a network on " + classes + " for " + inBag);
		
		KeyFilteringSource inBagSource = new KeyFilteringSource(source, new TIntHashSet(inBag));
		
		Instances instances;
		try {
			instances = toInstances(name, inBagSource, inBag, classes);
		} catch (DataTableException e) {
			throw new RuntimeException("Unable to convert InstanceSource into weka Instances", e);
		}
		
		BNSearchProblem sp = new BNSearchProblem(new PowerBayesNet(instances));
		// The search returns a generic state, which is cast to BNSearchState to reach its network.
		BNSearchState bnFinalState = (BNSearchState) HillClimb.searchWithRestarts(sp, restarts);
		PowerBayesNet builtNet = bnFinalState.getBayesNet();
		// Tables are estimated after the search from the same instances, so they match the final
		// structure.
		builtNet.estimateCPTs(instances);
		
		try {
			// graph declares a broad Exception, which is rethrown unchecked to keep the interface
			// signature.
			return builtNet.graph();
		} catch (Exception e) {
			throw new RuntimeException("Unable to export graph to xml", e);
		}
	}

	private Instances toInstances(String name, InstanceSource insts, int[] ids, Set<AttributeClass> classes) throws DataTableException {
		FastVector attributes = new FastVector();
		for (AttributeClass clazz : classes) {
			attributes.addElement(toWekaAttribute(clazz));
		}
		
		// ids.length is only an initial capacity. An id repeated by bootstrap sampling is added as
		// a separate row each time.
		Instances instances = new Instances(name, attributes, ids.length);
		
		for (int id : ids) {
			addWekaInstance(instances, id, classes);
		}
		
		// The predicted variable's name must match one of the attribute names added above for the
		// lookup to find it.
		instances.setClass(instances.attribute(classAttr.getVariable().getName()));
		
		return instances;
	}
	
	private void addWekaInstance(Instances insts, int id, Set<AttributeClass> classes) throws DataTableException {
		Instance inst = new Instance(classes.size());
		// The instance is tied to the dataset first so that its attributes can be looked up by
		// name below.
		inst.setDataset(insts);
		for (AttributeClass clazz : classes) {
			// Each cell takes the value index of the most likely attribute that the source reports
			// for this id and class, so every entry becomes a single nominal value.
			inst.setValue(insts.attribute(clazz.getName()), source.getValue(id, clazz).getMostLikelyAttribute().getValue());
		}
		insts.add(inst);
	}
	
	private weka.core.Attribute toWekaAttribute(AttributeClass clazz) {
		FastVector values = new FastVector();
		// Labels are added in id order from 0 up to degree minus one, so a value's weka index
		// equals its id. For example, degree 3 gives labels for ids 0, 1 and 2.
		for (int i = 0; i < clazz.getDegree(); ++i) {
			values.addElement(clazz.getValueString((byte) i));
		}
		return new weka.core.Attribute(clazz.getName(), values);
	}
	
	
	
	
	
	public static void main(String[] args) throws Exception {
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse( opts, args );
		} catch( ParseException e ) {
			logger.error("Error parsing arguments");
			logger.error(e);
			// On a parse failure the process exits with status 1 before cmd is read.
			System.exit(1);
		}
		
		File scratch = new File(cmd.getOptionValue("w"));
		InstanceSource source = new ARFFSource(new File(cmd.getOptionValue("f")));
		AttributeClass clazz = AttributeClass.findAttributeClassByName(source.getProvidedClasses(), cmd.getOptionValue("p"));
		// -p names the variable to predict, and -l names its target value, which is turned into a
		// value id.
		Attribute toPredict = new Attribute(clazz, clazz.getValueId(cmd.getOptionValue("l")));
		WebBuilder builder = new WebBuilder(scratch, source, new PBNHillClimbingBuilder(source, 10, toPredict), toPredict);
		
		// Only the predicted variable is required; -v gives the number of further classes that
		// WebBuilder samples at random.
		builder.buildComponent(cmd.getOptionValue("n"), Collections.singleton(clazz), Integer.parseInt(cmd.getOptionValue("v")));
	}
	
}
